/*
 * Shows an evaluation screen: after views are injected, it sets up the progress bar and title bar,
 * then adds the fragment class named by the fragment extra into the evaluation container.
 */
package com.application.xeropan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.views.ProgressBar.ProgressBarView;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_evaluation)
public class EvaluationActivity extends XActivity {

    @ViewById LinearLayout root;
    @ViewById ProgressBarView progressBar;
    @Extra String fragment;
    @FragmentById TitleBar titleBar;

    @AfterViews
    void afterViews() {
        progressBar.addSteps(5, Arrays.asList(2, 4, 5, 6), 4, 4);
        titleBar.init(this, "Eval");


        try {
            // The second space-separated token is the class name, e.g. "class a.b.QuizFragment"
            // gives "a.b.QuizFragment"; the class needs a public no-argument constructor and must
            // be a support Fragment.
            Class fragmentClass = Class.forName(fragment.split(" ")[1]);
            Fragment frag = (Fragment)fragmentClass.newInstance();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.evaluationFragmentContainer, frag);
            // Adding to the back stack means Back first removes this fragment before leaving the
            // activity.
            ft.addToBackStack((String)null);
            ft.commit();

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }
}
