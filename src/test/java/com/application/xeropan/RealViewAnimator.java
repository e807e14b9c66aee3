package com.application.xeropan;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own ViewAnimator run (@Config(shadows = RealViewAnimator.class)).
 * Robolectric's ShadowViewAnimator keeps the shown child apart from the field that
 * ViewSwitcher.getNextView reads, so TextSwitcher.setText writes a hidden child every other time.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
