package com.application.xeropan.presentation;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService;

import java.util.HashMap;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Where the user is in the tutorials. The state is kept in the settings, so every screen (and the
 * lesson screen's own process, through reInit) sees the same step.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TutorialManager {

    /**
     * The steps in the order they come. The first flow runs from ISLAND_0_1 (the first island)
     * through the first lesson list, lesson start, lesson and its evaluation, back through the
     * lesson list to the island (ISLAND_1_x) and the level list. The expression learner, profile
     * and level-jump steps are entered by their screens; DONE is last. getValue is the position.
     */
    public enum State {
        ISLAND_0_1,
        ISLAND_0_4,
        ISLAND_0_5,
        ISLAND_0_6,
        ISLAND_0_7,
        ISLAND_0_8,
        ISLAND_0_9,
        LESSON_LIST_1,
        LESSON_LIST_2,
        LESSON_START_1,
        LESSON_START_2,
        LESSON_START_3,
        LESSON_CONTENT_1,
        LESSON_CONTENT_2,
        LESSON_EVALUATION_1,
        LESSON_EVALUATION_2,
        LESSON_EVALUATION_4,
        LESSON_EVALUATION_5,
        LESSON_LIST_3,
        ISLAND_1_1,
        ISLAND_1_2,
        ISLAND_1_3,
        LEVEL_LIST_1,
        LEVEL_LIST_2,
        EXPRESSION_LEARNER_1,
        EXPRESSION_LEARNER_2,
        EXPRESSION_LEARNER_3,
        PROFILE_1,
        PROFILE_2,
        LEVEL_JUMP_FAIL,
        DONE;

        public int getValue() {
            return ordinal();
        }
    }

    @App
    CodeYardApplication app;

    @Bean
    WebServerService webServerService;

    private State currentState;

    public State getCurrentState() {
        if (currentState == null) {
            init();
        }
        return currentState;
    }

    public void setCurrentState(State state) {
        currentState = state;
        app.getSettings().setTutorialState(state.name());
    }

    /**
     * Loads the stored step, unless one is already loaded.
     */
    public void init() {
        if (currentState == null) {
            reInit();
        }
    }

    /**
     * Loads the stored step again, taking up a step another process stored. Without a stored step
     * it is worked out from the user and the settings, as refreshState does.
     */
    public void reInit() {
        if (CodeYardApplication.DEVELOPMENT_TUTORIAL_OVERRIDE) {
            currentState = CodeYardApplication.DEVELOPMENT_TUTORIAL;
            return;
        }
        String stored = app.getSettings().getTutorialState();
        State state = null;
        if (stored != null) {
            try {
                state = State.valueOf(stored);
            } catch (IllegalArgumentException e) {
                state = null;
            }
        }
        if (state != null) {
            currentState = state;
        } else {
            currentState = State.ISLAND_0_1;
            refreshState();
        }
    }

    /**
     * Moves to the next step. Leaving ISLAND_1_3 completes the island tutorial and leaving
     * LEVEL_LIST_1 ends the tutorial flow (both stored and sent to the server). The last step of
     * the level list, expression learner, profile and level-jump tutorials leads to DONE once the
     * flow has ended, otherwise back to LEVEL_LIST_1.
     */
    public void next() {
        State state = getCurrentState();
        State nextState;
        switch (state) {
            case ISLAND_1_3:
                app.getSettings().setIslandTutorialCompleted(true);
                sendOption("tutorial_island_completed");
                nextState = State.LEVEL_LIST_1;
                break;
            case LEVEL_LIST_1:
                endTutorialFlow();
                nextState = State.LEVEL_LIST_2;
                break;
            case LEVEL_LIST_2:
            case EXPRESSION_LEARNER_3:
            case PROFILE_2:
            case LEVEL_JUMP_FAIL:
                nextState = isTutorialFlowEnd() ? State.DONE : State.LEVEL_LIST_1;
                break;
            case DONE:
                nextState = State.DONE;
                break;
            default:
                nextState = State.values()[state.ordinal() + 1];
                break;
        }
        setCurrentState(nextState);
    }

    /**
     * Ends the tutorial: the flow is over and no more steps are shown.
     */
    public void done() {
        endTutorialFlow();
        setCurrentState(State.DONE);
    }

    /**
     * Starts the tutorial over, from the first island.
     */
    public void reset() {
        setCurrentState(State.ISLAND_0_1);
    }

    /**
     * Brings the step in line with the user and the settings after a login: an ended flow means
     * DONE, a user who already passed the tutorial lessons continues at ISLAND_1_3 at the
     * earliest. Otherwise the step stays.
     */
    public void refreshState() {
        UserDTO user = app.getUser();
        if (isTutorialFlowEnd()) {
            setCurrentState(State.DONE);
        } else if (user != null && user.isTutorialSuccess() && getCurrentState().ordinal() < State.ISLAND_1_3.ordinal()) {
            setCurrentState(State.ISLAND_1_3);
        } else {
            setCurrentState(getCurrentState());
        }
    }

    public boolean isTutorialFlowEnd() {
        return app.getSettings().isTutorialFlowEnd();
    }

    /**
     * True once the first flow's lesson part is behind the user (from ISLAND_1_1 on).
     */
    public boolean isOverFirstTutorialFlow() {
        return getCurrentState().ordinal() >= State.ISLAND_1_1.ordinal();
    }

    /**
     * Sent with a login: whether this device already took the user through the tutorial lessons.
     */
    public boolean isTutorialSuccessForLogin() {
        return isOverFirstTutorialFlow();
    }

    /**
     * The login recommendation is offered only once the tutorial flow has ended.
     */
    public boolean isPossibleShowLoginRecommendation() {
        return isTutorialFlowEnd();
    }

    private void endTutorialFlow() {
        if (!isTutorialFlowEnd()) {
            app.getSettings().setTutorialFlowEnd(true);
            sendOption("tutorial_flow_end");
        }
    }

    /**
     * Sends {"option": {key: "true"}}; the answer is not needed.
     */
    private void sendOption(String key) {
        HashMap<String, String> keyValue = new HashMap<>();
        keyValue.put(key, String.valueOf(true));
        HashMap<String, HashMap<String, String>> option = new HashMap<>();
        option.put("option", keyValue);
        webServerService.setOption(option, new Callback<OptionsDTO>() {
            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
