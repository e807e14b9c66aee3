package com.application.xeropan.utils;

import org.androidannotations.annotations.EBean;

/**
 * Popups of the expression list. The expression list screen holds one; it shows none of its own
 * yet.
 */
@EBean
public class ExpressionPopupHelper {
}
