/*
 * Shows a vertical list of tappable cells (correct answer, help, grammar, lesson content,
 * methodic). Their state lives in a model list of BottomBarVM items mirrored into a RecyclerView
 * adapter. Public methods add, remove, enable or disable cells by type. They then either rebuild
 * the adapter from the model, or refresh it and post an UpdateIndicatorCounter event with the
 * number of cells flagged as notifications. Cell taps ask the optional BottomBarController to
 * dismiss the bar and post events through ServiceBus; the view is registered on that bus only
 * while attached to a window.
 */
package com.application.xeropan.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.adapters.BottomBarRecyclerViewAdapter;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.HideHelpCorrectAnswerClickedEvent;
import com.application.xeropan.core.event.ShowBottomBarEvent;
import com.application.xeropan.core.event.ShowCorrectAnswer;
import com.application.xeropan.core.event.ShowGrammar;
import com.application.xeropan.core.event.ShowLessonDescriptionEvent;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.core.event.UpdateIndicatorCounter;
import com.application.xeropan.models.BottomBarVM;
import com.application.xeropan.presentation.BottomBarController;
import com.application.xeropan.presentation.SimpleDividerItemDecoration;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EViewGroup(R.layout.view_bottom_bar)
public class BottomBarView extends FrameLayout {

    public BottomBarView(Context context) {
        super(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @ViewById
    RecyclerView recyclerView;

    @ViewById
    LinearLayout root;

    /**
     * Filled by addAll from model; after structural changes to model, updateAdapter clears it and
     * fills it again.
     */
    private BottomBarRecyclerViewAdapter adapter;
    /**
     * Optional; dismissBottomBar does nothing until setController supplies one.
     */
    private BottomBarController controller;
    private boolean correctAnswerWasAvailableBefore = false;
    //This variable using to handle correct answer logic when user is watching Help test
    private boolean testHelpIsShowing = false;

    @AfterViews
    void init(){
        // Starts with two cells, correct answer then help; other types come later through
        // addCellByType. init must run before any method that reads model or adapter, since both
        // are null until then.
        model = new ArrayList<>();
        model.add(new BottomBarVM(BottomBarItemViewType.CORRECT_ANSWER, false, false, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses with fromHelp false and posts ShowCorrectAnswer; while the help test
                // is showing, it also posts HideHelpCorrectAnswerClickedEvent.
                dismissBottomBar(false);
                ServiceBus.triggerEvent(new ShowCorrectAnswer());
                if (testHelpIsShowing) {
                    ServiceBus.triggerEvent(new HideHelpCorrectAnswerClickedEvent());
                }
            }
        }));

        model.add(new BottomBarVM(BottomBarItemViewType.HELP, true, false, false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help cell is the only one that dismisses with fromHelp true.
                dismissBottomBar(true);
            }
        }));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BottomBarRecyclerViewAdapter(getContext());
        adapter.addAll(model);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                getContext(),(int)getResources().getDimension(R.dimen.gap_normal)));
    }

    private void dismissBottomBar(boolean fromHelp) {
        if (controller != null) {
            controller.dismissBottomBar(fromHelp);
        }
    }

    public void setController(BottomBarController controller){
        this.controller = controller;
    }

    public enum BottomBarItemViewType{
        GRAMMAR,
        CORRECT_ANSWER,
        HELP,
        LESSON_CONTENT,
        METHODIC
    }

    /**
     * Holds cell order and state; every change must be followed by updateAdapter or a notify call
     * before the list shows it.
     */
    private ArrayList<BottomBarVM> model;

    /**
     * Counts cells whose notification flag is set; for example, flagged grammar and correct-answer
     * cells with an unflagged help cell give 2.
     */
    public int countNotifications(){
        int value = 0;
        for (int i=0; i<model.size(); i++){
            if(model.get(i).isNotification()){
                value += 1;
            }
        }
        return value;
    }

    /**
     * Flags and enables the correct-answer cell. It also flags the first cell if that cell is
     * grammar, since addGrammar inserts grammar at index 0. The counter event is posted once for
     * each correct-answer cell found.
     */
    public void activateAvailableCorrectAnswerIndicatior() {
        for (int i=0; i<model.size(); i++){
            if (model.get(i).getType() == BottomBarItemViewType.CORRECT_ANSWER) {
                model.get(i).setNotification(true);
                model.get(i).setAvailable(true);
                if(model.get(0).getType() == BottomBarItemViewType.GRAMMAR){
                    model.get(0).setNotification(true);
                }
                notifyAdapterAndUpdateCounter();
            }
        }
    }

    /**
     * The presence check skips the loop when the type is absent; the adapter is rebuilt after each
     * removal.
     */
    public void removeCellByType(BottomBarItemViewType type){
        if(isCellOnTheList(type)){
            for (int i=0; i<model.size(); i++){
                if(model.get(i).getType() == type){
                    model.remove(i);
                    updateAdapter();
                }
            }
        }
    }

    /**
     * Clears both flags on every cell of the type, then refreshes and posts the new count.
     */
    public void disableCellByType(BottomBarItemViewType type){
        for (int i=0; i<model.size(); i++){
            if(model.get(i).getType() == type){
                model.get(i).setNotification(false);
                model.get(i).setAvailable(false);
            }
        }
        notifyAdapterAndUpdateCounter();
    }

    /**
     * Help, correct answer and grammar are inserted at index 0, ahead of the cells already
     * present, while lesson content and methodic are appended. Each add is skipped if the type is
     * already listed.
     */
    private void addHelp() {
        if(!isCellOnTheList(BottomBarItemViewType.HELP)){
            model.add(0, new BottomBarVM(BottomBarItemViewType.HELP, true, false, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBottomBar(true);
                }
            }));
        }
    }

    private void addCorrectAnswer() {
        if(!isCellOnTheList(BottomBarItemViewType.CORRECT_ANSWER)){
            model.add(0 , new BottomBarVM(BottomBarItemViewType.CORRECT_ANSWER, false, false, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBottomBar(false);
                    ServiceBus.triggerEvent(new ShowCorrectAnswer());
                    // The hosting context is cast to ContentActivity here, so this cell assumes
                    // the bar lives in that activity.
                    if (testHelpIsShowing) {
                        ((ContentActivity) getContext()).onBackPressed();
                    }
                }
            }));
        }
    }


    private void addGrammar() {
        if(!isCellOnTheList(BottomBarItemViewType.GRAMMAR)){
            model.add(0, new BottomBarVM(BottomBarItemViewType.GRAMMAR, true, false, true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBottomBar(false);
                    // Reads index 0, which is where addGrammar put this cell. The negated pay flag
                    // goes to ShowGrammar, and then the notification and pay flags on index 0 are
                    // cleared.
                    ServiceBus.triggerEvent(new ShowGrammar(!model.get(0).isNeedToPay()));
                    removeIndicator(0);
                    removeCoin(0);
                }
            }));
        }
    }


    public void addLessonContent() {
        if(!isCellOnTheList(BottomBarItemViewType.LESSON_CONTENT)){
            model.add(new BottomBarVM(BottomBarItemViewType.LESSON_CONTENT, true, false, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBottomBar(false);
                    ServiceBus.triggerEvent(new ShowLessonDescriptionEvent());
                }
            }));
        }
    }

    public void addMethodic() {
        if(!isCellOnTheList(BottomBarItemViewType.METHODIC)){
            model.add(new BottomBarVM(BottomBarItemViewType.METHODIC, true, false, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissBottomBar(false);
                    ServiceBus.triggerEvent(new ShowLessonMethodicEvent());
                }
            }));
        }
    }

    /**
     * Adds the cell through the matching helper, then rebuilds the adapter even when the type was
     * already present.
     */
    public void addCellByType(BottomBarItemViewType type){
        switch (type){
            case HELP:{
                addHelp();
                break;
            }
            case CORRECT_ANSWER:{
                addCorrectAnswer();
                break;
            }
            case GRAMMAR:{
                addGrammar();
                break;
            }
            case LESSON_CONTENT:{
                addLessonContent();
                break;
            }
            case METHODIC:{
                addMethodic();
                break;
            }
            default:
                break;
        }
        updateAdapter();
    }

    public void enableCellByType(BottomBarItemViewType type){

        for (int i=0; i<model.size(); i++){
            if(model.get(i).getType() == type){
                model.get(i).setAvailable(true);
            }
        }
        notifyAdapterAndUpdateCounter();
    }

    /**
     * Unlike enableCellByType, this refreshes the list without posting a counter event.
     */
    public void enableIconByType(BottomBarItemViewType type){
        for (int i=0; i<model.size(); i++){
            if(model.get(i).getType() == type){
                model.get(i).setAvailable(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Works by index, and acts and posts the count only when the cell is flagged; an index outside
     * the model throws IndexOutOfBoundsException.
     */
    public void removeIndicator(int i){
        if(model.get(i).isNotification()){
            model.get(i).setNotification(false);
            notifyAdapterAndUpdateCounter();
        }
    }

    /**
     * The pay flag is not part of the notification count, so only the list is refreshed.
     */
    public void removeCoin(int i){
        if(model.get(i).isNeedToPay()){
            model.get(i).setNeedToPay(false);
            adapter.notifyDataSetChanged();
        }
    }

    public void deactivateCorrectAnswer() {
        disableCellByType(BottomBarItemViewType.CORRECT_ANSWER);
    }

    /**
     * Call after any change to notification flags, so subscribers receive the new count.
     */
    public void notifyAdapterAndUpdateCounter() {
        adapter.notifyDataSetChanged();
        ServiceBus.triggerEvent(new UpdateIndicatorCounter(countNotifications()));
    }

    private boolean isCellOnTheList(BottomBarItemViewType type){
        boolean isCellOnThelist = false;
        for (int i=0; i<model.size(); i++){
            if(model.get(i).getType() == type){
                isCellOnThelist = true;
                break;
            }
        }
        return isCellOnThelist;
    }

    /**
     * Read by the correct-answer click handlers.
     */
    public void setTestHelpIsShowing(boolean testHelpIsShowing) {
        this.testHelpIsShowing = testHelpIsShowing;
    }

    public void updateAdapter() {
        adapter.clear();
        adapter.addAll(model);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering only while attached, and unregistering on detach, keeps the bus from holding
        // a detached view.
        ServiceBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ServiceBus.unregister(this);
    }

    @Subscribe
    public void onDummyEvent(ShowBottomBarEvent event){
    }
}
