package com.application.xeropan;

import com.application.xeropan.core.XActivity;

/**
 * A screen that only shows loading. The island screens keep a reference of this type.
 */
public abstract class LoadingActivity extends XActivity {
}
