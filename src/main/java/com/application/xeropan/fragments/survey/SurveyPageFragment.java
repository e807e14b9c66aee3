/*
 * Shows one survey question as a vertical list of answer rows and reports the chosen answer to the
 * pager adapter that owns the survey. The caller must run bind before the views are injected,
 * because init reads everything bind stored. bind takes the first string as the question title and
 * turns the rest into rows. init then builds the rows and sizes the RecyclerView to fit them. It
 * also restores any answer the pager adapter already holds under this page's key, and wires taps
 * so the result goes back under the same key as either an option index or a typed comment.
 */
package com.application.xeropan.fragments.survey;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.adapters.SurveyItemRecyclerAdapter;
import com.application.xeropan.adapters.SurveyItemRecyclerAdapter_;
import com.application.xeropan.adapters.SurveyPagerAdapter;
import com.application.xeropan.models.SurveyOptionContainer;
import com.application.xeropan.models.dto.SurveyOptionDTO;
import com.application.xeropan.models.enums.SurveyType;
import com.application.xeropan.presentation.DividerItemDecoration;
import com.application.xeropan.presentation.SurveyRecycleItemClickListener;
import com.application.xeropan.utils.InputPopupHelper;
import com.application.xeropan.views.SurveyOptionListItemView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(value = R.layout.fragment_survey_page)
public class SurveyPageFragment extends Fragment {

    @ViewById
    RecyclerView surveyRecyclerView;

    /**
     * Holds the list given to bind after its first entry has been removed; each remaining string
     * becomes one unchecked row with an empty comment.
     */
    private List<String> surveyQuestions;
    private String key;
    private PagerAdapter pagerAdapter;
    private boolean isAvailableEdit;
    SurveyItemRecyclerAdapter adapter;
    private Context context;
    private String titleText;

    InputPopupHelper inputPopupHelper;

    /**
     * Must run before init, and surveyQuestions must hold at least one string, or remove(0) throws
     * IndexOutOfBoundsException. pagerAdapter must actually be a SurveyPagerAdapter, because init
     * casts it.
     */
    public Fragment bind(Context context, List<String> surveyQuestions, String key ,boolean isAvailableEdit, PagerAdapter pagerAdapter) {
        this.context = context;
        this.surveyQuestions = surveyQuestions;
        this.key = key;
        this.isAvailableEdit = isAvailableEdit;
        this.pagerAdapter = pagerAdapter;
        // Removes from the caller's own list, so ["Title", "A", "B"] leaves that list as ["A",
        // "B"] and sets titleText to "Title".
        this.titleText = this.surveyQuestions.remove(0);
        return this;
    }

    @AfterViews
    public void init() {
        inputPopupHelper = new InputPopupHelper();
        adapter = SurveyItemRecyclerAdapter_.getInstance_(getActivity());
        List<SurveyOptionContainer> list = new ArrayList<>();
        for (String q : surveyQuestions) {
            list.add(new SurveyOptionContainer(q, false, ""));
        }
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        adapter.setIsAvailableEdit(isAvailableEdit);
        // A question with only a title still gets one blank row, so the list always has at least
        // one tappable item.
        if (surveyQuestions.size() == 0) {
            adapter.add(new SurveyOptionContainer("", false, ""));
            adapter.notifyDataSetChanged();
        }

        LinearLayoutManager elayoutManager = new LinearLayoutManager(getActivity());
        elayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        surveyRecyclerView.addItemDecoration(
                new DividerItemDecoration(context, 1));
        surveyRecyclerView.setLayoutManager(elayoutManager);
        surveyRecyclerView.setAdapter(adapter);

        surveyRecyclerView.addOnItemTouchListener(new SurveyRecycleItemClickListener(context, new SurveyRecycleItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view,final int position) {
                // Clears every row's check before handling the tap, so only the row chosen by this
                // tap can end up shown as checked.
                adapter.setAllFalse();
                if (((SurveyOptionListItemView)view).isEditable()) {
                    inputPopupHelper.showWordInfoDialog(
                            context, titleText,
                            adapter.getItem(position).getComment(),
                            new InputPopupHelper.PopupCallback() {
                                @Override
                                public void ok(String comment) {
                                    // A blank or whitespace-only comment is ignored. The row stays
                                    // unchecked, nothing is reported, and the dialog stays open
                                    // because closeDialogs runs only inside this branch.
                                    if (!comment.trim().equals("")) {
                                        adapter.getItem(position).setComment(comment);
                                        adapter.getItem(position).setIsChecked(true);
                                        adapter.notifyDataSetChanged();
                                        ((SurveyPagerAdapter) pagerAdapter)
                                                .check(key, new SurveyOptionDTO(key, SurveyType.COMMENT, comment));
                                        inputPopupHelper.closeDialogs();

                                    }
                                }

                                @Override
                                public void cancel() {
                                    inputPopupHelper.closeDialogs();
                                }
                            }
                    );
                } else {
                    // A plain row is reported by its position, so option indexes match the order
                    // of the strings that followed the title.
                    adapter.getItem(position).setIsChecked(true);
                    adapter.notifyDataSetChanged();
                    ((SurveyPagerAdapter) pagerAdapter).check(key, new SurveyOptionDTO(key, SurveyType.OPTION,position));
                }


            }

            @Override
            public void onItemTapped(View view, int position) {
            }

            @Override
            public void onItemReleased(View view, int position) {
            }
        }));

int[] attrs = new int[] { android.R.attr.listDivider };
TypedArray a = getActivity().obtainStyledAttributes(attrs);
Drawable divider = a.getDrawable(0);
int divH = divider.getIntrinsicHeight();
a.recycle();

ViewGroup.LayoutParams lp = surveyRecyclerView.getLayoutParams();
// Height is row height times (rows + 1) plus one divider per row. With a 48px row, 3 rows and a
// 2px divider: 48 × 4 + 2 × 3 = 198px.
int resultHeight = getResources().getDimensionPixelSize(R.dimen.survey_lit_item_height) * (adapter.getItemCount()+1);
lp.height = resultHeight +  divH * (adapter.getItemCount());
surveyRecyclerView.requestLayout();

        // Restores an earlier answer for this key. An OPTION checks the row at the stored index,
        // so that index must still be within the current rows.
        if (((SurveyPagerAdapter) pagerAdapter).getCheckedOption(key) != null) {
            if (((SurveyPagerAdapter) pagerAdapter).getCheckedOption(key).getType() == SurveyType.OPTION) {
                adapter.getItem(((SurveyPagerAdapter) pagerAdapter).getCheckedOption(key).getOption()).setIsChecked(true);
            } else if (((SurveyPagerAdapter) pagerAdapter).getCheckedOption(key).getType() == SurveyType.COMMENT) {
                // A stored comment always goes back onto the last row, so the editable comment row
                // is expected to be last in the list.
                adapter.getItem(adapter.getItemCount() - 1).setIsChecked(true);
                adapter.getItem(adapter.getItemCount() - 1).setComment(((SurveyPagerAdapter) pagerAdapter).getCheckedOption(key).getComment());
            }
            adapter.notifyDataSetChanged();
        }
    }

    public String getTitleText() {
        return titleText;
    }
}
