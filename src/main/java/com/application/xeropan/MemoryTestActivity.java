/*
 * Screen whose only content, once views are bound, is a TestType12New_ fragment put into the root
 * container.
 */
package com.application.xeropan;

import android.support.v4.app.FragmentTransaction;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.tests.fragments.TestType12New_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_memory_test)
public class MemoryTestActivity extends XActivity {

	@AfterViews
	void init() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace clears any fragment already in root, so re-running init never stacks test
		// fragments.
		transaction.replace(R.id.root, TestType12New_.builder().build());
		transaction.commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
