package com.application.xeropan.presentation;

import android.content.Context;

/**
 * Reports taps on the survey's option rows: a press, its release, and a completed single tap.
 */
public class SurveyRecycleItemClickListener extends RecyclerItemClickListener {

    public SurveyRecycleItemClickListener(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
