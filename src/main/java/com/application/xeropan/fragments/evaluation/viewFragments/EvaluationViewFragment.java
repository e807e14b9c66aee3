/*
 * Base for evaluation child fragments, holding the isSetupComplete flag that subclasses set once
 * their UI is filled, plus a null-view helper.
 */
package com.application.xeropan.fragments.evaluation.viewFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class EvaluationViewFragment extends Fragment {

    boolean isSetupComplete = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns true at the first null view; an empty argument list gives false.
     */
    public boolean nullCheck(View... views) {
        boolean isNull = false;
        for (View v : views) {
            if (v == null) {
                isNull = true;
                break;
            }

        }
        return isNull;
    }
}
