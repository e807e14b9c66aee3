/*
 * Reads and writes the app's local flags, counters and values, each under a fixed key in one
 * preferences file. Each getter fetches the preferences object anew and reads with a default, so a
 * key never written returns that default. Setters write through putString, putBoolean or putInt,
 * or through edit directly for longs, and each commits at once. Counters are read, increased by
 * one and written back, and the user and the push id list are kept as JSON text that the Gson
 * instance turns back into objects.
 */
package com.application.xeropan.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.utils.UiUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's local settings, kept in SharedPreferences. The user is stored as Gson JSON. The
 * preferences are read afresh on every access in multi-process mode, because the lesson screen
 * runs in a process of its own and both processes read and write them.
 */
public class Settings {

    /**
     * Every key below lives in this one file, which the other process must open under the same
     * name to share the values.
     */
    private static final String PREFERENCES_NAME = "xeropan_settings";

    /**
     * Once ads are on, an ad is offered after this many lesson evaluations without one.
     */
    public static final int AD_EVALUATION_FREQUENCY = 2;

    /**
     * Keys under which values are stored on the device. Changing one of these strings leaves the
     * value already stored under the old key unread.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String USER = "user";
    private static final String LANGUAGE = "language";
    private static final String TIME_IN_APP = "time_in_app";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String NOTIFICATION_BADGE_COUNT = "notification_badge_count";
    private static final String PUSH_NOTIFICATIONS = "push_notifications";
    private static final String LAST_VISITED_ISLAND = "last_visited_island";
    private static final String CHOSEN_LEVEL = "chosen_level";
    private static final String TUTORIAL_STATE = "tutorial_state";
    private static final String TUTORIAL_FLOW_END = "tutorial_flow_end";
    private static final String TUTORIAL_MENU_COMPLETED = "tutorial_menu_completed";
    private static final String EXPRESSION_TUTORIAL_COMPLETED = "tutorial_expression_completed";
    private static final String PROFILE_TUTORIAL_COMPLETED = "tutorial_profile_completed";
    private static final String ISLAND_TUTORIAL_COMPLETED = "tutorial_island_completed";
    private static final String LEVEL_JUMP_TUTORIAL_COMPLETED = "tutorial_level_jump_completed";
    private static final String FIRST_COMIC_SEEN = "first_comic_seen";
    private static final String DAILY_TASK_SHOWED = "daily_task_showed_when_app_opened";
    private static final String DRAG_N_DROP_CURSOR_SHOWED = "drag_n_drop_letter_test_cursor_showed";
    private static final String AD_SHOWING = "ad_showing";
    private static final String AD_COUNT = "ad_count";
    private static final String AD_EVALUATION_COUNT = "ad_evaluation_count";
    private static final String TOO_EASY_NOTIFICATION = "too_easy_notification";
    private static final String CONTENT_ACTIVITY_RUNNING = "content_activity_running";
    private static final String LAST_RESOLVED_LESSON_ID = "last_resolved_lesson_id";
    private static final String LAST_RESOLVED_LESSON_RESULT = "last_resolved_lesson_result";
    private static final String ISLAND_SOUNDS_ENABLED = "island_sounds_enabled";
    private static final String LESSON_SOUNDS_ENABLED = "lesson_sounds_enabled";
    private static final String PRACTICE_REMINDER_ENABLED = "practice_reminder";
    private static final String FOLLOWER_NOTIFICATION_ENABLED = "follower_notifications_enabled";
    private static final String SURVEY_COMPLETED = "survey_complete";
    private static final String RATING_COMPLETED = "rating_complete";
    private static final String JOIN_BETA_TESTER_COMPLETED = "join_beta_tester_complete";
    private static final String FACEBOOK_SHARE_COMPLETED = "settings_facebook_share";
    private static final String USER_LIKED_ON_FACEBOOK = "facebook_liked";
    private static final String USER_FOLLOWED_ON_TWITTER = "twitter_followed";
    private static final String EMAIL = "email";

    /**
     * The application context when one is available, so a long-lived Settings does not hold on to
     * an activity.
     */
    private Context context;
    /**
     * A single Gson instance serves both the user JSON and the push id JSON.
     */
    private Gson gson = new Gson();

    public Settings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences preferences() {
        // A fresh call on each access, with multi-process mode, makes the platform reload the file
        // when it has changed, so values written by the other process are seen.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
    }

    private void putString(String key, String value) {
        // commit writes to disk before returning, so a value set here is on disk before the other
        // process next reads it. The returned success flag is not checked.
        preferences().edit().putString(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).commit();
    }

    private void putInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    // Account

    public String getAccessToken() {
        // Null until a token is set.
        return preferences().getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        putString(ACCESS_TOKEN, accessToken);
    }

    /**
     * Null when no user was stored.
     */
    public UserDTO getUser() {
        String json = preferences().getString(USER, null);
        // Gson rebuilds a new UserDTO from the stored JSON on each call, so changes to the
        // returned object are kept only after setUser.
        return json != null ? gson.fromJson(json, UserDTO.class) : null;
    }

    public void setUser(UserDTO user) {
        // Writing a null value removes the key, so after setUser(null), getUser returns null.
        putString(USER, user != null ? gson.toJson(user) : null);
    }

    public String getLanguage() {
        return preferences().getString(LANGUAGE, null);
    }

    public void setLanguage(String language) {
        putString(LANGUAGE, language);
    }

    /**
     * Never null: an empty string when no e-mail was stored.
     */
    public String getEmail() {
        return preferences().getString(EMAIL, "");
    }

    public void setEmail(String email) {
        // A null e-mail is stored as an empty string, which keeps the getter's "never null"
        // promise.
        putString(EMAIL, email != null ? email : "");
    }

    public String getGcmToken() {
        return preferences().getString(GCM_TOKEN, null);
    }

    public void setGcmToken(String gcmToken) {
        putString(GCM_TOKEN, gcmToken);
    }

    public void setNotificationsEnabled(boolean enabled) {
        putBoolean(NOTIFICATIONS_ENABLED, enabled);
    }

    // Time spent in the app, in seconds, not yet reported

    public long getTimeInApp() {
        // 0 when nothing was stored.
        return preferences().getLong(TIME_IN_APP, 0L);
    }

    public void storeTimeInApp(long timeInApp) {
        // Written through edit directly because there is no long helper. It commits at once like
        // the others.
        preferences().edit().putLong(TIME_IN_APP, timeInApp).commit();
    }

    // Push messages and the launcher badge

    public int getNotificationBadgeCount() {
        return preferences().getInt(NOTIFICATION_BADGE_COUNT, 0);
    }

    public void incrementNotificationBadgeCount() {
        // Reads the count and writes it back one higher; the first call after a clear stores 1.
        putInt(NOTIFICATION_BADGE_COUNT, getNotificationBadgeCount() + 1);
    }

    public void clearNotificationBadgeCount() {
        // Written as 0 rather than removed, which reads the same as a count never set.
        putInt(NOTIFICATION_BADGE_COUNT, 0);
    }

    /**
     * The ids of the pushes posted as system notifications and not yet shown in the app, or null
     * when none was stored.
     */
    public ArrayList<Integer> getPushNotifications() {
        String json = preferences().getString(PUSH_NOTIFICATIONS, null);
        if (json == null) {
            return null;
        }
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList that callers
        // can add to and remove from. For example, the JSON [3,7] becomes a list of 3 and 7.
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, Integer[].class)));
    }

    public void storePushNotifications(ArrayList<Integer> pushNotifications) {
        // Storing null removes the key, so the getter returns null again instead of an empty list.
        putString(PUSH_NOTIFICATIONS, pushNotifications != null ? gson.toJson(pushNotifications) : null);
    }

    // Islands and levels

    /**
     * -1 when no island was visited yet.
     */
    public int getLastVisitedIsland() {
        // Island ids are kept as ints, with -1 meaning none.
        return preferences().getInt(LAST_VISITED_ISLAND, -1);
    }

    public void setLastVisitedIsland(int island) {
        putInt(LAST_VISITED_ISLAND, island);
    }

    public void clearLastVisitedIsland() {
        // Writes -1 instead of removing the key; the getter returns -1 in both cases.
        putInt(LAST_VISITED_ISLAND, -1);
    }

    /**
     * The name of the chosen ChosenLevel, or null when none was chosen.
     */
    public String getChosenLevel() {
        // Stored as text. Turning it back into a ChosenLevel is left to the caller.
        return preferences().getString(CHOSEN_LEVEL, null);
    }

    public void setChosenLevel(String chosenLevel) {
        putString(CHOSEN_LEVEL, chosenLevel);
    }

    // Tutorial

    /**
     * The name of the tutorial state, or null when none was stored.
     */
    public String getTutorialState() {
        return preferences().getString(TUTORIAL_STATE, null);
    }

    public void setTutorialState(String tutorialState) {
        putString(TUTORIAL_STATE, tutorialState);
    }

    public boolean isTutorialFlowEnd() {
        // False until set, like every tutorial flag here.
        return preferences().getBoolean(TUTORIAL_FLOW_END, false);
    }

    public void setTutorialFlowEnd(boolean tutorialFlowEnd) {
        putBoolean(TUTORIAL_FLOW_END, tutorialFlowEnd);
    }

    public boolean isTutorialMenuCompleted() {
        return preferences().getBoolean(TUTORIAL_MENU_COMPLETED, false);
    }

    public void setTutorialMenuCompleted() {
        // Only ever sets the flag to true; no method in this class turns it back off.
        putBoolean(TUTORIAL_MENU_COMPLETED, true);
    }

    public boolean IsExpressionTutorialCompleted() {
        return preferences().getBoolean(EXPRESSION_TUTORIAL_COMPLETED, false);
    }

    public void setExpressionTutorialCompleted(boolean completed) {
        putBoolean(EXPRESSION_TUTORIAL_COMPLETED, completed);
    }

    public boolean IsProfileTutorialCompleted() {
        return preferences().getBoolean(PROFILE_TUTORIAL_COMPLETED, false);
    }

    public void setProfileTutorialCompleted(boolean completed) {
        putBoolean(PROFILE_TUTORIAL_COMPLETED, completed);
    }

    public boolean IsIslandTutorialCompleted() {
        return preferences().getBoolean(ISLAND_TUTORIAL_COMPLETED, false);
    }

    public void setIslandTutorialCompleted(boolean completed) {
        putBoolean(ISLAND_TUTORIAL_COMPLETED, completed);
    }

    public boolean isLevelJumpTutorialCompleted() {
        return preferences().getBoolean(LEVEL_JUMP_TUTORIAL_COMPLETED, false);
    }

    public void setLevelJumpTutorialCompleted(boolean completed) {
        putBoolean(LEVEL_JUMP_TUTORIAL_COMPLETED, completed);
    }

    public boolean isFirstComicSeen() {
        return preferences().getBoolean(FIRST_COMIC_SEEN, false);
    }

    public boolean getDailyTaskIsShowedWhenAppOpened() {
        return preferences().getBoolean(DAILY_TASK_SHOWED, false);
    }

    public void setDailyTaskIsShowedWhenAppOpened(boolean showed) {
        putBoolean(DAILY_TASK_SHOWED, showed);
    }

    public boolean getDragNDropLetterTestCursorShowed() {
        return preferences().getBoolean(DRAG_N_DROP_CURSOR_SHOWED, false);
    }

    public void setDragNDropLetterTestCursorShowed(boolean showed) {
        putBoolean(DRAG_N_DROP_CURSOR_SHOWED, showed);
    }

    /**
     * Follows the system's animation setting.
     */
    public boolean getAnimationsEnabled() {
        // Nothing is stored for this one; each call asks UiUtils anew.
        return UiUtils.isAnimationEnabled(context);
    }

    // Ads

    public void setAdShowing(boolean adShowing) {
        putBoolean(AD_SHOWING, adShowing);
    }

    /**
     * True when ads are on and AD_EVALUATION_FREQUENCY evaluations passed since the last ad.
     */
    public boolean isShowAds() {
        // Both conditions must hold. With ads on and an evaluation count of 2, this returns true;
        // with a count of 1, or with ads off, it returns false. The count is not reset here; only
        // resetAdEvaluationCount sets it back to 0.
        return preferences().getBoolean(AD_SHOWING, false)
                && preferences().getInt(AD_EVALUATION_COUNT, 0) >= AD_EVALUATION_FREQUENCY;
    }

    /**
     * The number of ads shown since the last reset.
     */
    public int getAdCount() {
        return preferences().getInt(AD_COUNT, 0);
    }

    public void increaseAdCount() {
        // Reads the count and writes it back one higher, starting from 0 when unset.
        putInt(AD_COUNT, getAdCount() + 1);
    }

    public void resetAdCount() {
        putInt(AD_COUNT, 0);
    }

    public void increaseAdEvaluationCount() {
        // Counts lesson evaluations toward AD_EVALUATION_FREQUENCY. The value is read directly
        // because there is no getter for it.
        putInt(AD_EVALUATION_COUNT, preferences().getInt(AD_EVALUATION_COUNT, 0) + 1);
    }

    public void resetAdEvaluationCount() {
        putInt(AD_EVALUATION_COUNT, 0);
    }

    // Lessons

    /**
     * -1 while unset, otherwise 1 (the lessons were too easy) or 0.
     */
    public int getTooEasyNotification() {
        return preferences().getInt(TOO_EASY_NOTIFICATION, -1);
    }

    public void setTooEasyNotification(boolean tooEasy) {
        // Maps true to 1 and false to 0, so -1 can only mean that no value was ever set.
        putInt(TOO_EASY_NOTIFICATION, tooEasy ? 1 : 0);
    }

    public boolean isContentActivityRunning() {
        return preferences().getBoolean(CONTENT_ACTIVITY_RUNNING, false);
    }

    public void setContentActivityRunning(boolean running) {
        putBoolean(CONTENT_ACTIVITY_RUNNING, running);
    }

    public int getLastResolvedLessonId() {
        // 0 when unset, so an id of 0 cannot be told apart from no lesson.
        return preferences().getInt(LAST_RESOLVED_LESSON_ID, 0);
    }

    public void setLastResolvedLessonId(int lessonId) {
        putInt(LAST_RESOLVED_LESSON_ID, lessonId);
    }

    public int getLastResolvedLessonResult() {
        return preferences().getInt(LAST_RESOLVED_LESSON_RESULT, 0);
    }

    public void setLastResolvedLessonResult(int result) {
        putInt(LAST_RESOLVED_LESSON_RESULT, result);
    }

    // Sounds and reminders

    public boolean getIslandSoundsEnabled() {
        // Defaults to true: sounds are on until the user turns them off. The other sound and
        // reminder switches below default to true as well.
        return preferences().getBoolean(ISLAND_SOUNDS_ENABLED, true);
    }

    public void setIslandSoundsEnabled(boolean enabled) {
        putBoolean(ISLAND_SOUNDS_ENABLED, enabled);
    }

    public boolean getLessonSoundsEnabled() {
        return preferences().getBoolean(LESSON_SOUNDS_ENABLED, true);
    }

    public void setLessonSoundsEnabled(boolean enabled) {
        putBoolean(LESSON_SOUNDS_ENABLED, enabled);
    }

    public boolean getPracticeReminderEnabled() {
        return preferences().getBoolean(PRACTICE_REMINDER_ENABLED, true);
    }

    public void setPracticeReminderEnabled(boolean enabled) {
        putBoolean(PRACTICE_REMINDER_ENABLED, enabled);
    }

    public boolean getFollowerNotificationEnabled() {
        return preferences().getBoolean(FOLLOWER_NOTIFICATION_ENABLED, true);
    }

    public void setFollowerNotificationEnabled(boolean enabled) {
        putBoolean(FOLLOWER_NOTIFICATION_ENABLED, enabled);
    }

    // Actions done for free coins

    public boolean IsSurveyCompleted() {
        // False until set, like each of the completed-action flags below.
        return preferences().getBoolean(SURVEY_COMPLETED, false);
    }

    public void setSurveyCompleted(boolean completed) {
        putBoolean(SURVEY_COMPLETED, completed);
    }

    public boolean IsRatingCompleted() {
        return preferences().getBoolean(RATING_COMPLETED, false);
    }

    public void setRatingCompleted(boolean completed) {
        putBoolean(RATING_COMPLETED, completed);
    }

    public boolean IsJoinBetaTesterCompleted() {
        return preferences().getBoolean(JOIN_BETA_TESTER_COMPLETED, false);
    }

    public void setJoinBetaTesterCompleted(boolean completed) {
        putBoolean(JOIN_BETA_TESTER_COMPLETED, completed);
    }

    public boolean isFacebookShareCompleted() {
        return preferences().getBoolean(FACEBOOK_SHARE_COMPLETED, false);
    }

    public void setFacebookShareCompleted(boolean completed) {
        putBoolean(FACEBOOK_SHARE_COMPLETED, completed);
    }

    public boolean IsUserLikedOnFacebook() {
        return preferences().getBoolean(USER_LIKED_ON_FACEBOOK, false);
    }

    public void setUserLikedOnFacebook(boolean liked) {
        putBoolean(USER_LIKED_ON_FACEBOOK, liked);
    }

    public void setUserFollowedOnTwitter(boolean followed) {
        // Written only; this class has no getter for it.
        putBoolean(USER_FOLLOWED_ON_TWITTER, followed);
    }
}
