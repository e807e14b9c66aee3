package com.application.xeropan.tests.fragments;

import com.application.xeropan.R;

import org.androidannotations.annotations.EFragment;

/**
 * Listen and choose: the test's audio plays whenever the page comes into view, can be replayed,
 * and the user chooses among the options what was heard.
 */
@EFragment(R.layout.test_type_9_layout)
public class TestType8 extends TestType9 {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager reports the first page before its view exists; the lesson reports it again
        // once the page is shown.
        if (isVisibleToUser && getView() != null && !isSolved()) {
            getAudioManager().play(test.getAudio(), null);
        }
    }
}
