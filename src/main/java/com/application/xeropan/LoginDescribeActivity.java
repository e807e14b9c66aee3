package com.application.xeropan;

import com.application.xeropan.core.XActivity;

/**
 * Base of the screens that explain why to log in. They are shown before the user has logged in,
 * so the title bar does not refresh the coin count on them.
 */
public abstract class LoginDescribeActivity extends XActivity {
}
