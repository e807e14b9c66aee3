/*
 * Reports screen views and button events to the Google Analytics tracker that the application
 * object supplies, and fetches that tracker again on every call. Screen views go through send(),
 * which sets the screen name on the tracker and then sends a screen-view hit. Events are built
 * from a fixed category and action pair, plus a value or a label where one is given. A single
 * singleton instance serves the whole process.
 */
package com.application.xeropan.net;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.IABPurchaseDTO;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * Sends screen views and events to the application's Google Analytics tracker.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AnalyticsManager {

    /**
     * The strings, not the constant names, are what the reports show. Renaming a constant keeps
     * the data, while changing a string starts a new screen in the reports.
     */
    public enum Screen {
        APP_START("App start"),
        MAP("Map"),
        ISLAND("Island"),
        LESSON("Lesson"),
        LESSON_START("Lesson start"),
        LESSON_EXIT("Lesson exit"),
        LESSON_RESULT("Lesson result"),
        LESSON_LIST("Lesson list"),
        GRAMMAR_LIST("Grammar list"),
        PROFILE("Profile"),
        SETTINGS("Settings"),
        SHOP("Shop"),
        LEVEL_LIST("Level list"),
        LANGUAGE_LIST("Language list"),
        TUTORIAL_TEST("Tutorial test"),
        TUTORIAL_20_LOGIN("Tutorial 20 login"),
        TUTORIAL_24_1_LANGUAGE_CHOOSER("Tutorial 24.1 language chooser");

        private String screenName;

        Screen(String screenName) {
            this.screenName = screenName;
        }

        public String getScreenName() {
            return screenName;
        }
    }

    /**
     * Each constant is a fixed category and action pair, and several constants share a category;
     * for example, MENU_OPEN and MENU_SHOP are both under "Menu".
     */
    public enum CTAEvent {
        MENU_OPEN("Menu", "Open"),
        MENU_PROFILE("Menu", "Profile"),
        MENU_SHOP("Menu", "Shop"),
        MENU_MAP("Menu", "Map"),
        MENU_SETTINGS("Menu", "Settings"),
        MENU_DAILY_LESSONS("Menu", "Daily lessons"),
        MENU_PRACTICE("Menu", "Practice"),
        MENU_EXPRESSION_LEARNER("Menu", "Word learner"),
        SETTINGS_QUESTIONNAIRE("Settings", "Questionnaire"),
        SETTINGS_RATE_US("Settings", "Rate us"),
        SETTINGS_JOIN_BETA("Settings", "Join beta"),
        SETTINGS_SHARE_ON_FACEBOOK("Settings", "Share on Facebook"),
        SETTINGS_LIKE_ON_FACEBOOK("Settings", "Like on Facebook"),
        SETTINGS_EMAIL_ADD("Settings", "Add e-mail"),
        SETTINGS_CAREER("Settings", "Career"),
        SETTINGS_LANGUAGE("Settings", "Language"),
        SETTINGS_HELP("Settings", "Help"),
        SETTINGS_PP("Settings", "Privacy policy"),
        SETTINGS_TERMS("Settings", "Terms"),
        LANGUAGE_EN("Language", "English"),
        LANGUAGE_DE("Language", "German"),
        LANGUAGE_FR("Language", "French"),
        LANGUAGE_HI("Language", "Hindi"),
        LANGUAGE_PT("Language", "Portuguese"),
        LANGUAGE_HU("Language", "Hungarian"),
        LANGUAGE_KO("Language", "Korean"),
        LANGUAGE_JP("Language", "Japanese"),
        INVITE_SPECIAL_SHARE("Invite", "Special share"),
        INVITE_ALL_FRIEND("Invite", "All friends"),
        INVITE_POPUP_OPEN("Invite", "Popup open"),
        INVITE_POPUP_OK("Invite", "Popup ok"),
        INVITE_POPUP_CANCEL("Invite", "Popup cancel"),
        LOGIN_RECOMMENDATION_FACEBOOK("Login recommendation", "Facebook"),
        LOGIN_RECOMMENDATION_GOOGLE("Login recommendation", "Google"),
        LOGIN_RECOMMENDATION_CLOSE("Login recommendation", "Close"),
        START_SCREEN_START("Start screen", "Start"),
        START_SCREEN_FACEBOOK("Start screen", "Facebook"),
        START_SCREEN_GOOGLE("Start screen", "Google"),
        START_SCREEN_CREDITS("Start screen", "Credits"),
        START_INFO("Start screen", "Info"),
        TUTORIAL_FACEBOOK("Tutorial", "Facebook"),
        TUTORIAL_GOOGLE("Tutorial", "Google"),
        LOGIN_WITHOUT_REGISTRATION("Tutorial", "Login without registration"),
        EXPRESSION_LEARNER_INFO("Word learner", "Info");

        private String category;
        private String action;

        CTAEvent(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public String getCategory() {
            return category;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * Injected by AndroidAnnotations before this singleton is handed out; every tracking call gets
     * its tracker from it.
     */
    @App
    CodeYardApplication app;

    public void trackScreen(Screen screen) {
        send(screen.getScreenName());
    }

    /**
     * The detail (an island level, a lesson name, a page) is added to the screen name.
     */
    public void trackScreen(Screen screen, String detail) {
        // For example, ISLAND with detail "3" is sent as the screen "Island - 3"; a null detail
        // gives "Island - null".
        send(screen.getScreenName() + " - " + detail);
    }

    public void trackEvent(CTAEvent event) {
        getTracker().send(new HitBuilders.EventBuilder(event.getCategory(), event.getAction()).build());
    }

    public void trackEvent(CTAEvent event, int value) {
        // The int is widened to the long value that the event carries; the other overloads leave
        // the value unset.
        getTracker().send(new HitBuilders.EventBuilder(event.getCategory(), event.getAction()).setValue(value).build());
    }

    public void trackEvent(CustomCTAEvent event) {
        // Only a CustomCTAEvent carries a label; the label goes to the builder exactly as the
        // caller gave it.
        getTracker().send(new HitBuilders.EventBuilder(event.getCategory(), event.getAction()).setLabel(event.getLabel()).build());
    }

    /**
     * A coin purchase the server has accepted or refused; refused ones are labelled as errors.
     */
    public void trackIap(IABPurchaseDTO purchase) {
        // Category and action are the same for both outcomes, so only the label tells an accepted
        // purchase from a refused one.
        getTracker().send(new HitBuilders.EventBuilder("IAP", "Coin purchase")
                .setLabel(purchase.isValid() ? "accepted" : "refused")
                .build());
    }

    private void send(String screenName) {
        Tracker tracker = getTracker();
        // The name is set on the tracker before the hit is built, so the hit carries it. Analytics
        // also sends tracker-level values with later hits, so events sent afterwards carry the
        // last screen name too.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private Tracker getTracker() {
        return app.getDefaultTracker();
    }
}
