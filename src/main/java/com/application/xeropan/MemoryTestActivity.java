package com.application.xeropan;

import android.support.v4.app.r;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.tests.fragments.TestType12New_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Hosts one TestType12New_ fragment in R.id.root. It is placed once the views exist.
 */
@EActivity(R.layout.activity_memory_test)
public class MemoryTestActivity extends XActivity {

	@AfterViews
	void init() {
		r transaction = getSupportFragmentManager().a();
		transaction.b(R.id.root, TestType12New_.builder().build());
		transaction.c();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
