package com.application.xeropan.tests.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.xeropan.R;
import com.application.xeropan.models.tests.TestOptionsDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A word's slot in the pool of the build-the-sentence exercise. The slot keeps its place while the
 * word tile in it is hidden (the word is in the sentence row).
 */
@EViewGroup(R.layout.view_test_type_4_container)
public class TestType4ViewContainer extends LinearLayout {

    @ViewById
    FrameLayout itemHolder;

    private final TestOptionsDTO testOptionsDTO;
    private final OnTouchListener onTouchListener;
    private TestType4ItemView testType4ItemView;

    public TestType4ViewContainer(Context context, TestOptionsDTO testOptionsDTO, OnTouchListener onTouchListener) {
        super(context);
        this.testOptionsDTO = testOptionsDTO;
        this.onTouchListener = onTouchListener;
    }

    @AfterViews
    void init() {
        testType4ItemView = TestType4ItemView_.build(getContext(), testOptionsDTO.getText());
        testType4ItemView.setOnTouchListener(onTouchListener);
        itemHolder.addView(testType4ItemView);
    }

    public TestOptionsDTO getTestOptionsDTO() {
        return testOptionsDTO;
    }

    public TestType4ItemView getTestType4ItemView() {
        return testType4ItemView;
    }

    public void setItemVisibility(int visibility) {
        testType4ItemView.setVisibility(visibility);
    }
}
