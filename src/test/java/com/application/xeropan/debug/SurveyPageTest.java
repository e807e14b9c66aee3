/*
 * Robolectric test of one survey page, hosted in a plain FragmentActivity whose only content is a
 * ViewPager. SurveyPagerAdapter builds the pages from an ordered map of questions. The test
 * answers the first question by option and then by a written comment. After each answer it pages
 * away and back, so that the rebuilt page shows the stored answer. Helper methods find the first
 * page by its title and read its rows and check marks from the RecyclerView.
 */
package com.application.xeropan.debug;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.application.xeropan.AppRun;
import com.application.xeropan.R;
import com.application.xeropan.adapters.SurveyPagerAdapter;
import com.application.xeropan.fragments.survey.SurveyPageFragment;
import com.application.xeropan.models.enums.SurveyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The survey page (SurveyPageFragment in SurveyPagerAdapter's pager). Nothing in the app starts a
 * survey pager, so the test hosts one in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyPageTest {

    private FragmentActivity host;
    private ViewPager pager;

    @Test
    public void aQuestionIsAnsweredByOptionOrCommentAndItsAnswerRestored() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pager = new ViewPager(host);
        // A ViewPager filled with fragments needs a view id so the fragment manager can attach the
        // pages to it.
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        // Each list holds the title first and then the options; LinkedHashMap keeps the pages in
        // insertion order, and an empty option is shown as the free-text row.
        LinkedHashMap<String, List<String>> questions = new LinkedHashMap<>();
        questions.put("source", new ArrayList<>(asList("Where did you hear about us?", "Friends", "Ads", "")));
        questions.put("level", new ArrayList<>(asList("How good is your English?", "Beginner", "Advanced")));
        questions.put("more", new ArrayList<>(asList("Anything else?")));
        SurveyPagerAdapter adapter = new SurveyPagerAdapter(host.getSupportFragmentManager(), host, questions, true);
        pager.setAdapter(adapter);
        AppRun.settle(200);
        // The empty option of the first question appears as "Other (write your answer)".
        assertEquals(asList("Friends", "Ads", "Other (write your answer)"), rows());

        AppRun.tap(row(1));
        AppRun.settle(100);
        // Row 1, "Ads", is the only checked row, and the adapter stores option index 1 for the
        // "source" key.
        assertEquals(asList("Ads ✓"), checked());
        assertEquals(1, adapter.getCheckedOption("source").getOption());
        leaveAndComeBack();
        // The check mark survives the page being rebuilt, so the answer comes from the adapter and
        // not from the old views.
        assertEquals(asList("Ads ✓"), checked());

        AppRun.tap(row(2));
        AppRun.settle(100);
        // The free-text row opens a dialog with an input field and an OK button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("From my teacher");
        dialog.findViewById(R.id.okButton).performClick();
        AppRun.settle(100);
        // The typed comment replaces the free-text row's label and takes the check from "Ads".
        assertEquals(asList("From my teacher ✓"), checked());
        // The stored answer for "source" becomes a comment.
        assertEquals(SurveyType.COMMENT, adapter.getCheckedOption("source").getType());
        leaveAndComeBack();
        assertEquals(asList("Friends", "Ads", "From my teacher"), rows());
        assertEquals(asList("From my teacher ✓"), checked());
    }

    /** Pages two away, so the pager drops the first page, and back to a new one. */
    private void leaveAndComeBack() {
        // The pages change without smooth scrolling, so the move takes effect before the settle.
        pager.setCurrentItem(2, false);
        AppRun.settle(200);
        pager.setCurrentItem(0, false);
        AppRun.settle(200);
    }

    private RecyclerView list() {
        for (android.support.v4.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
            // The first page is found by its title, because getFragments can also return the other
            // attached pages.
            if (page instanceof SurveyPageFragment && "Where did you hear about us?".equals(((SurveyPageFragment) page).getTitleText())) {
                return page.getView().findViewById(R.id.surveyRecyclerView);
            }
        }
        throw new AssertionError("the first page is not shown");
    }

    private View row(int position) {
        return list().getChildAt(position);
    }

    private List<String> rows() {
        return AppRun.texts(list());
    }

    /** The rows that show their check mark, with a ✓. */
    private List<String> checked() {
        List<String> checked = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.checkIcon).getVisibility() == View.VISIBLE) {
                // A row counts as checked when its check icon is VISIBLE; the row's first text is
                // reported with " ✓" appended.
                checked.add(AppRun.texts(list.getChildAt(i)).get(0) + " ✓");
            }
        }
        return checked;
    }
}
