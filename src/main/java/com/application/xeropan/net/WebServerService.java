/*
 * Wraps the REST API of the learning server. init() builds one Retrofit RestAdapter over an OkHttp
 * client with a Gson converter. Every public method hands its arguments straight to the resulting
 * WebService proxy, and three overloads fill null for an optional parameter. Requests run
 * asynchronously and their outcome reaches the caller's Callback, with no retry or caching here. A
 * request interceptor adds the locale, access token and push token headers to each request.
 */
package com.application.xeropan.net;

import com.application.xeropan.android.CodeYardApplication;
import com.application.xeropan.models.dto.ContactDTO;
import com.application.xeropan.models.dto.DailyChallengesDTO;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.IABPurchaseDTO;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonFriendsDTO;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ProfileFriendsDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.dto.ShopItemDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * One instance per process. Every call of the API server goes through the adapter built in init().
 * The endpoint is the system property "xeropan.api.url" when set, otherwise
 * CodeYardApplication.WEB_ENDPOINT_ADDRESS.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WebServerService {

    /**
     * Read only once, when init() builds the adapter, so it must be set before this singleton is
     * first injected; setting it later leaves the endpoint unchanged.
     */
    public static final String ENDPOINT_PROPERTY = "xeropan.api.url";

    /**
     * Injected before init() runs; the interceptor reads the locale, access token and settings
     * from it again on every request.
     */
    @App
    CodeYardApplication app;

    /**
     * Assigned once in init() and shared by every wrapper below.
     */
    private WebService service;

    /**
     * Runs once for the singleton, after the app field is set; both the interceptor and this setup
     * rely on that field.
     */
    @AfterInject
    void init() {
        // Gson maps JSON keys to field names as written, since no naming policy is set. Date
        // fields are read by the registered DateDeserializer, which also accepts epoch
        // milliseconds.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").registerTypeAdapter(Date.class, new DateDeserializer()).create();
        // Connect, read and write may each take up to 60 seconds, so a stalled call can wait that
        // long before its Callback gets the failure.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // The endpoint is chosen here, once. BASIC logging writes each request's method and URL
        // and the response status with its time to the log.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(ENDPOINT_PROPERTY, CodeYardApplication.WEB_ENDPOINT_ADDRESS))
                .setConverter(new GsonConverter(gson))
                .setClient(new Ok3Client(client))
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read on each request, so a new locale, access token or push token
                        // applies to the next call.
                        request.addHeader("Accept-Language", app.getCurrentLocale());
                        request.addHeader("X-Client-Signature", "");
                        request.addHeader("Auth-Token", app.getAccessToken());
                        request.addHeader("App-Version", "2.0.77");
                        // getSettings() must return non-null here, or every request fails in the
                        // interceptor before it is sent.
                        request.addHeader("Device-Token", app.getSettings().getGcmToken());
                    }
                })
                .build();
        // A process-wide property, so it applies to any code in the app that reads it, not only to
        // this adapter.
        System.setProperty("http.keepAlive", "false");
        // The HTTP method, path and parameter names of each call are set by the WebService
        // interface's annotations, not here.
        service = restAdapter.create(WebService.class);
    }

    // Auth

    public void login(String provider, String token, String gcmToken, String androidId, String deviceName, String locale,
                      boolean tutorialSuccess, boolean skipTutorial, Callback<UserDTO> callback) {
        // Passes the sign-in provider and its token together with the device data; both tutorial
        // flags are sent as given.
        service.login(provider, token, gcmToken, androidId, deviceName, locale, tutorialSuccess, skipTutorial, callback);
    }

    public void loginWithoutProvider(String androidId, String gcmToken, String deviceName, String locale, boolean skipTutorial,
                                     Callback<UserDTO> callback) {
        // Signs in with device data alone, with no provider or token argument.
        service.loginWithoutProvider(androidId, gcmToken, deviceName, locale, skipTutorial, callback);
    }

    public void loginTutorial(String androidId, String gcmToken, String deviceName, String locale, Callback<UserDTO> callback) {
        service.loginTutorial(androidId, gcmToken, deviceName, locale, callback);
    }

    // Profile and options

    public void getProfile(Callback<ProfileDTO> callback) {
        service.getProfile(callback);
    }

    public void getProfileWithLeague(Callback<ProfileDTO> callback) {
        service.getProfileWithLeague(callback);
    }

    /**
     * Another learner's profile.
     */
    public void getFriendProfile(int userId, Callback<ProfileDTO> callback) {
        service.getFriendProfile(userId, callback);
    }

    public void updateEmail(String email, Callback<ProfileDTO> callback) {
        service.updateEmail(email, callback);
    }

    public void updateLanguage(String language, Callback<ProfileDTO> callback) {
        service.updateLanguage(language, callback);
    }

    public void updateTutorialComplete(Callback<ProfileDTO> callback) {
        service.updateTutorialComplete(callback);
    }

    /**
     * Sends {"option": {key: value}}; the server stores each pair into the user's settings.
     */
    public void setOption(HashMap<String, HashMap<String, String>> option, Callback<OptionsDTO> callback) {
        service.setOption(option, callback);
    }

    public void sendUserAction(UserActionType type, long value, Callback<UserDTO> callback) {
        service.sendUserAction(type, value, callback);
    }

    // Notifications

    /**
     * The user's next unread notification.
     */
    public void getNotification(Callback<NotificationDTO> callback) {
        service.getNotification(callback);
    }

    public void getNotification(int id, Callback<NotificationDTO> callback) {
        // Fetches one notification by its id, unlike the overload above that asks for the next
        // unread one.
        service.getNotification(id, callback);
    }

    public void markNotificationAsRead(int id, Callback<NotificationDTO> callback) {
        // Nothing in this class marks a notification read when it is fetched; this call does that
        // on its own.
        service.markNotificationAsRead(id, callback);
    }

    // Map, islands, thematics, lessons

    public void getIslandsProgression(Callback<MapDTO> callback) {
        service.getIslandsProgression(callback);
    }

    public void getThematicsByLevel(String locale, int level, Callback<IslandDTO> callback) {
        service.getThematicsByLevel(locale, level, callback);
    }

    public void getThematicsByLevel(int level, Callback<IslandDTO> callback) {
        // The same request as the overload above, with the locale left null.
        service.getThematicsByLevel(null, level, callback);
    }

    public void getThematic(int thematicId, Callback<ThematicDTO> callback) {
        service.getThematic(thematicId, callback);
    }

    /**
     * The daily lessons of the islands the user has opened.
     */
    public void getDailyLessons(Callback<List<LessonDTO>> callback) {
        service.getDailyLessons(callback);
    }

    public void getGrammarsForLevel(int level, Callback<GrammarsDTO> callback) {
        service.getGrammarsForLevel(level, callback);
    }

    public void getLesson(int lessonId, Callback<LessonDTO> callback) {
        service.getLesson(lessonId, callback);
    }

    public void getMonsterLesson(int islandId, Callback<LessonDTO> callback) {
        service.getMonsterLesson(islandId, callback);
    }

    public void getRandomExercise(int id, Callback<LessonDTO> callback) {
        service.getRandomExercise(id, callback);
    }

    public void getExpressionExerciseForLesson(int lessonId, Callback<LessonDTO> callback) {
        service.getExpressionExerciseForLesson(lessonId, callback);
    }

    public void evaluateLesson(int lessonId, LessonResult lessonResult, Callback<LessonResultResponse> callback) {
        // Gson writes the LessonResult from its fields: expressionTagId, testResults and
        // expressionResults. A null expressionTagId is left out, because Gson does not serialize
        // nulls by default. getMaxPoints() and getCollectedPoints() are not sent, since only
        // fields are written.
        service.evaluateLesson(lessonId, lessonResult, callback);
    }

    public void evaluateExpressionExerciseForLesson(int lessonId, LessonResult lessonResult, Callback<LessonResultResponse> callback) {
        service.evaluateExpressionExerciseForLesson(lessonId, lessonResult, callback);
    }

    public void evaluateExpressionTest(LessonResult lessonResult, Callback<LessonResultResponse> callback) {
        // Takes no lesson id; any category travels inside the LessonResult.
        service.evaluateExpressionTest(lessonResult, callback);
    }

    public void evaluateRandomExercise(LessonResult lessonResult, Callback<LessonResultResponse> callback) {
        service.evaluateRandomExercise(lessonResult, callback);
    }

    // Word learner

    public void getExpressionCategories(Callback<ExpressionLearnerDTO> callback) {
        service.getExpressionCategories(callback);
    }

    public void getExpressionCategory(int categoryId, Callback<ExpressionCategoryDTO> callback) {
        // Passes a null page, so this first request of a category differs from the infinite-scroll
        // form only in that argument.
        service.getExpressionCategory(categoryId, null, callback);
    }

    public void getExpressionCategoryInfiniteScroll(int categoryId, int page, Callback<ExpressionCategoryDTO> callback) {
        // The same category request with an explicit page, for loading further items while
        // scrolling.
        service.getExpressionCategory(categoryId, page, callback);
    }

    /**
     * A word test over all the user's words.
     */
    public void getExpressionTest(Callback<LessonDTO> callback) {
        // Passes a null category id; the other overload narrows the test to one category.
        service.getExpressionTest(null, callback);
    }

    public void getExpressionTest(int categoryId, Callback<LessonDTO> callback) {
        service.getExpressionTest(categoryId, callback);
    }

    // Friends

    public void refreshLessonFreinds(int lessonId, Callback<LessonFriendsDTO> callback) {
        service.refreshLessonFreinds(lessonId, callback);
    }

    public void addFriend(int userId, Callback<ProfileFriendsDTO> callback) {
        service.addFriend(userId, callback);
    }

    public void removeFriend(int friendId, Callback<ProfileFriendsDTO> callback) {
        service.removeFriend(friendId, callback);
    }

    /**
     * Sends the phone's contacts; with inviteAll every one of them is invited. The answer lists
     * the learners among the contacts and the user's friends.
     */
    public void sendContacts(List<ContactDTO> contacts, boolean inviteAll, Callback<ProfileFriendsDTO> callback) {
        service.sendContacts(contacts, inviteAll, callback);
    }

    // Shop

    public void getShopItems(Callback<List<ShopItemDTO>> callback) {
        service.getShopItems(callback);
    }

    /**
     * Reports a store purchase; the server credits its coins.
     */
    public void buyVirtualCurrency(String purchaseOriginalJson, String platform, double price, String currency,
                                   Callback<IABPurchaseDTO> callback) {
        // The store's purchase JSON, platform, price and currency go to the server unchanged.
        // AnalyticsManager.trackIap labels the IABPurchaseDTO answer as accepted or refused
        // through isValid().
        service.buyVirtualCurrency(purchaseOriginalJson, platform, price, currency, callback);
    }

    public void redeemCoupon(String couponCode, Callback<RedeemCouponRestResponse> callback) {
        // The answer carries both the coupon and the updated user, so the caller gets the new user
        // state in the same response.
        service.redeemCoupon(couponCode, callback);
    }

    public void getPricingForTradableContent(int tradableContentId, Callback<PricingDTO> callback) {
        // Reads the price of one piece of tradable content; buyTradableContent takes the same id
        // to buy it.
        service.getPricingForTradableContent(tradableContentId, callback);
    }

    /**
     * Buys content with the user's coins.
     */
    public void buyTradableContent(int tradableContentId, Callback<PurchaseDTO> callback) {
        service.buyTradableContent(tradableContentId, callback);
    }

    // Daily challenges

    public void getDailyChallenges(boolean forceRefresh, Callback<DailyChallengesDTO> callback) {
        // forceRefresh is passed to the server as given; getNextDailyChallenges takes no such
        // flag.
        service.getDailyChallenges(forceRefresh, callback);
    }

    public void getNextDailyChallenges(Callback<DailyChallengesDTO> callback) {
        service.getNextDailyChallenges(callback);
    }

    public void collectDailyChallengeReward(int id, Callback<DailyChallengesDTO> callback) {
        // Collects the reward of one challenge by its id; the answer is the challenge list again,
        // as for the two fetch calls.
        service.collectDailyChallengeReward(id, callback);
    }
}
