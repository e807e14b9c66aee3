package com.application.xeropan.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.application.xeropan.fragments.survey.SurveyPageFragment_;
import com.application.xeropan.models.dto.SurveyOptionDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One SurveyPageFragment per question. Each question is stored under its key as a list whose first
 * entry is the title and whose other entries are the options. The answers are kept here by key,
 * so a page shown again restores its answer.
 */
public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<String> keys;
    private LinkedHashMap<String, List<String>> questions;
    private boolean isAvailableEdit;
    private Map<String, SurveyOptionDTO> checkedOptions = new HashMap<>();

    public SurveyPagerAdapter(FragmentManager fragmentManager, Context context, LinkedHashMap<String, List<String>> questions, boolean isAvailableEdit) {
        super(fragmentManager);
        this.context = context;
        this.questions = questions;
        this.keys = new ArrayList<>(questions.keySet());
        this.isAvailableEdit = isAvailableEdit;
    }

    @Override
    public Fragment getItem(int position) {
        String key = keys.get(position);
        // The page takes the title out of the list it gets, so it gets a copy.
        return SurveyPageFragment_.builder().build().bind(context, new ArrayList<>(questions.get(key)), key, isAvailableEdit, this);
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    public void check(String key, SurveyOptionDTO option) {
        checkedOptions.put(key, option);
    }

    public SurveyOptionDTO getCheckedOption(String key) {
        return checkedOptions.get(key);
    }
}
