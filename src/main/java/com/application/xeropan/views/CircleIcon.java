/*
 * Shows a large scaled icon with an optional small skill-colored circle that holds a level label.
 * bind can be called before the layout's views are injected: once they are injected it applies its
 * arguments to the views, and before that it only stores them. init runs after injection, marks
 * the view ready and replays any stored arguments. setLevel updates the label directly and expects
 * the views to be injected already.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_circle_icon)
public class CircleIcon extends LinearLayout {

    /**
     * Chooses the small circle's drawable in bind; INVISIBLE chooses none and hides the level
     * container instead.
     */
    enum CircleType{
        GRAMMAR, WRITING, LISTENING, READING, SPEAKING, VOCABULARY, INVISIBLE
    }
    @ViewById
    ImageView circlePicture;

    @ViewById
    TextView lessonLevel;

    @ViewById
    ImageView smallCircle;

    @ViewById
    LinearLayout levelContainer;

    private boolean isInitFinished = false;

    boolean widthMeasure=false;

    /**
     * Buffered bind arguments that init replays; imageRes stays 0 when nothing was buffered.
     */
    private int imageRes;
    private boolean isSmallCircleVisible;
    private CircleType smallCircleType;
    private String smallCircleText;

    public CircleIcon(Context context) {
        super(context);
    }

    public CircleIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleIcon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bind(int imageRes, boolean isSmallCircleVisible, CircleType smallCircleType, String smallCircleText){
        if(isInitFinished) {
            circlePicture.setImageBitmap(UiUtils.getScaledDrawable(getResources(), imageRes, R.dimen.icon_large));
            if(isSmallCircleVisible) {
                lessonLevel.setText(smallCircleText);
                // 0 means no drawable was chosen, so the INVISIBLE case leaves the current small
                // circle image as it is.
                int circleDrawableRes=0;
                switch (smallCircleType) {
                    case GRAMMAR:
                        circleDrawableRes = R.drawable.skill_small_circle_grammar;

                        break;
                    case LISTENING:
                        circleDrawableRes = R.drawable.skill_small_circle_listening;

                        break;
                    case READING:
                        circleDrawableRes = R.drawable.skill_small_circle_reading;

                        break;
                    case SPEAKING:
                        circleDrawableRes = R.drawable.skill_small_circle_speaking;

                        break;
                    case VOCABULARY:
                        circleDrawableRes = R.drawable.skill_small_circle_vocabulary;

                        break;
                    case WRITING:
                        circleDrawableRes = R.drawable.skill_small_circle_writing;

                        break;
                    case INVISIBLE:
                        levelContainer.setVisibility(GONE);
                        break;
                }
                if(0!=circleDrawableRes)
                    smallCircle.setImageDrawable(getResources().getDrawable(circleDrawableRes));
            }else {
                levelContainer.setVisibility(GONE);
            }
        }else{
            // Before injection the view fields are still null, so the arguments are kept for init
            // to apply.
            this.imageRes = imageRes;
            this.isSmallCircleVisible = isSmallCircleVisible;
            this.smallCircleType = smallCircleType;
            this.smallCircleText = smallCircleText;
        }
    }

    @AfterViews
    public void init(){
        isInitFinished = true;
        // A stored imageRes of 0 counts as nothing buffered, so a bind with image 0 made before
        // init is not replayed.
        if(imageRes!=0){
            bind(imageRes, isSmallCircleVisible, smallCircleType, smallCircleText);
        }
    }

    /**
     * Writes the number as text, so 3 becomes "3"; call this only after init has run.
     */
    public void setLevel(int level){
        lessonLevel.setText(String.valueOf(level));
    }




}
