/*
 * Lets a StudentPartnerView be built from code or from XML: it inflates its layout into itself,
 * looks up each child view by id into the parent's fields, and then calls init. Each constructor
 * registers the instance with its own change notifier. onFinishInflate inflates the layout once
 * and fires that notifier, which runs onViewChanged. The build factories call onFinishInflate
 * themselves, because the framework calls it only after inflating a view from XML, not for a view
 * created with new.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudentPartnerView_ extends StudentPartnerView implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Prevents the layout from being inflated twice when both a build factory and the framework
     * call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    
    public StudentPartnerView_(Context context) {
        super(context);
        init_();
    }
    
    public StudentPartnerView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }
    
    public StudentPartnerView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }
    
    public StudentPartnerView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }
    
    public static StudentPartnerView build(Context context) {
        StudentPartnerView_ instance_ = new StudentPartnerView_(context);
        instance_.onFinishInflate();
        return instance_;
    }
    
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_student_partner, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
    
    private void init_() {
        // The static registration goes to whichever notifier is current, so this instance's
        // notifier is swapped in briefly and the previous one is put back, which leaves other
        // views being built unaffected.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }
    
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: the type of the receiving field decides T, so an id that points
        // to a different view class fails only where the result is used.
        return (T) findViewById(id);
    }
    
    public static StudentPartnerView build(Context context, AttributeSet attrs) {
        StudentPartnerView_ instance_ = new StudentPartnerView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }
    
    public static StudentPartnerView build(Context context, AttributeSet attrs, int defStyleAttr) {
        StudentPartnerView_ instance_ = new StudentPartnerView_(context, attrs, defStyleAttr);
        instance_.onFinishInflate();
        return instance_;
    }
    
    public static StudentPartnerView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        StudentPartnerView_ instance_ = new StudentPartnerView_(context, attrs, defStyleAttr, defStyleRes);
        instance_.onFinishInflate();
        return instance_;
    }
    
    @Override
    public void onViewChanged(HasViews hasViews) {
        profileImageContainer = hasViews.internalFindViewById(R.id.profileImageContainer);
        userInfoContainer = hasViews.internalFindViewById(R.id.userInfoContainer);
        profileImage = hasViews.internalFindViewById(R.id.profileImage);
        userName = hasViews.internalFindViewById(R.id.userName);
        activePassiveVocabContainer = hasViews.internalFindViewById(R.id.activePassiveVocabContainer);
        activeVocab = hasViews.internalFindViewById(R.id.activeVocab);
        passiveVocab = hasViews.internalFindViewById(R.id.passiveVocab);
        plusIconContainer = hasViews.internalFindViewById(R.id.plusIconContainer);
        followButton = hasViews.internalFindViewById(R.id.followButton);
        sectionHeader = hasViews.internalFindViewById(R.id.sectionHeader);
        // Called after every field is set, so init can replay a bind that was made before
        // inflation.
        init();
    }
    
}
