/*
 * Sets up a level chooser screen. Once the views are bound, it gives the three level labels the
 * same text-size range, resizes them, and shows a prompt whose HTML markup is rendered.
 */
package com.application.xeropan.fragments;

import android.support.v4.app.Fragment;
import android.text.Html;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.views.AutoResizeTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_level_chooser)
public class LevelChooserFragment extends Fragment {

    @ViewById
    AutoResizeTextView beginnerText;

    @ViewById
    AutoResizeTextView advancedText;

    @ViewById
    AutoResizeTextView professionalText;

    @ViewById
    TextView languageChooserText;

    @Click(R.id.beginner)
    void beginnerButtonIsClicked(){

    }

    @Click(R.id.advanced)
    void advanceButtonIsClicked(){

    }

    @Click(R.id.professional)
    void professionalButtonIsClicked(){

    }

    @AfterViews
    void init(){

        // getDimension returns pixels. The same minimum and maximum are shared by all three
        // labels.
        float minTextSize = getResources().getDimension(R.dimen.text_tiny);
        float maxTextSize = getResources().getDimension(R.dimen.text_big_xx);

        resizeText(beginnerText, minTextSize, maxTextSize);
        resizeText(advancedText, minTextSize, maxTextSize);
        resizeText(professionalText, minTextSize, maxTextSize);

        // The string resource is parsed by Html.fromHtml, so markup inside it is shown as styling,
        // not as literal tags.
        languageChooserText.setText(Html.fromHtml(
                getResources().getString(R.string.levelChooserFragmentText)));

    }

    public void resizeText(AutoResizeTextView textView, float minTextSize, float maxTextSize){

        // Both bounds are set before resizeText is called, so the resize uses them and not the
        // view's previous limits.
        textView.setMinTextSize(minTextSize);
        textView.setMaxTextSize(maxTextSize);
        textView.resizeText();

    }

}
