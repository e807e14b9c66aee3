/*
 * Builds one row per daily challenge inside tasksContainer, choosing each row's button text and
 * click behaviour from the item's completed and reward-claimed flags. bind must run before
 * playAnim, since bind records which rows are flagged as changed and playAnim only replays that
 * list. The info button forwards to the controller passed to the latest bind.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.DailyChallengeItemDTO;
import com.application.xeropan.presentation.ActionController;
import com.application.xeropan.presentation.MotivationalController;
import com.application.xeropan.presentation.MotivationalTaskInfoController;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The daily challenges in the motivational bubble. Each row shows the instruction and a button:
 * "go" starts the challenge's action, "collect" claims the reward of a completed one. Rows whose
 * state just changed pulse when playAnim runs.
 */
@EViewGroup(R.layout.view_task)
public class TaskView extends LinearLayout {

    @ViewById
    LinearLayout tasksContainer;

    /**
     * Kept from the latest bind for the info button; it is null until bind runs, which infoClicked
     * checks.
     */
    private MotivationalTaskInfoController infoController;
    /**
     * Rows of the current bind whose item reports a status change; cleared at each bind so rows
     * from an earlier bind are never pulsed.
     */
    private final List<View> changedRows = new ArrayList<>();

    public TaskView(Context context) {
        super(context);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(List<DailyChallengeItemDTO> items, final MotivationalController motivationalController,
                     MotivationalTaskInfoController infoController, final ActionController actionController) {
        this.infoController = infoController;
        // Clearing first makes bind safe to call again: rows are rebuilt, not appended.
        tasksContainer.removeAllViews();
        changedRows.clear();
        // A null list leaves an empty container, but the info controller has already been stored.
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final DailyChallengeItemDTO item : items) {
            // Inflated with the container as parent but not attached, so the row gets the
            // container's layout params before addView adds it.
            View row = inflater.inflate(R.layout.view_task_item, tasksContainer, false);
            ((TextView) row.findViewById(R.id.instruction)).setText(item.getChallengeInstruction());
            ((TextView) row.findViewById(R.id.reward)).setText(getResources().getString(R.string.TaskView_reward, item.getReward()));
            final TextView actionButton = (TextView) row.findViewById(R.id.actionButton);
            // Three button states: completed and claimed shows a disabled "done"; completed but
            // unclaimed shows "collect"; anything else shows "go".
            if (item.isCompleted() && item.isRewardClaimed()) {
                actionButton.setText(R.string.TaskView_done);
                actionButton.setEnabled(false);
            } else if (item.isCompleted()) {
                actionButton.setText(R.string.TaskView_collect);
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled and relabelled before collectCoin, so the row shows the claimed
                        // state at once and a second tap cannot send another claim.
                        actionButton.setEnabled(false);
                        actionButton.setText(R.string.TaskView_done);
                        motivationalController.collectCoin(item.getId());
                    }
                });
            } else {
                actionButton.setText(R.string.TaskView_go);
                actionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A challenge without an action leaves its "go" button doing nothing.
                        if (item.getAction() != null) {
                            actionController.startAction(item.getAction());
                        }
                    }
                });
            }
            if (item.isStatusChanged()) {
                changedRows.add(row);
            }
            tasksContainer.addView(row);
        }
    }

    @Click(R.id.info)
    void infoClicked() {
        if (infoController != null) {
            infoController.infoClicked();
        }
    }

    public void playAnim() {
        for (View row : changedRows) {
            // A fresh animation is loaded for each row, so every row runs its own instance.
            row.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.pulse_once));
        }
    }
}
