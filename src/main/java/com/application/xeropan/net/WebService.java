/*
 * Declares the app's REST calls for Retrofit 1, which builds the implementation at runtime. Each
 * method maps to one HTTP request relative to the API endpoint and returns nothing; the parsed
 * answer, or a failure, arrives later through its Callback. Form calls send @Field values as
 * URL-encoded form fields, @Body calls send an object through the adapter's converter, and @Path
 * and @Query fill the URL. The interface holds no state and imposes no call order. Related calls
 * share an answer type: each login gives a UserDTO, each lesson evaluation a LessonResultResponse,
 * and each friend change a ProfileFriendsDTO.
 */
package com.application.xeropan.net;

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

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The API server's calls (Retrofit 1). Paths are relative to the API endpoint.
 */
public interface WebService {

    // Auth

    @FormUrlEncoded
    @POST("/auth/login")
    void login(@Field("provider") String provider, @Field("token") String token, @Field("gcmToken") String gcmToken,
               @Field("androidId") String androidId, @Field("deviceName") String deviceName, @Field("locale") String locale,
               @Field("tutorialSuccess") boolean tutorialSuccess, @Field("skipTutorial") boolean skipTutorial,
               Callback<UserDTO> callback);

    /**
     * Signs in with device fields only, with no provider or token, and answers with the same
     * UserDTO as login.
     */
    @FormUrlEncoded
    @POST("/auth/device")
    void loginWithoutProvider(@Field("androidId") String androidId, @Field("gcmToken") String gcmToken, @Field("deviceName") String deviceName,
                              @Field("locale") String locale, @Field("skipTutorial") boolean skipTutorial, Callback<UserDTO> callback);

    /**
     * Unlike the other two logins, this one sends no skipTutorial flag.
     */
    @FormUrlEncoded
    @POST("/auth/tutorial")
    void loginTutorial(@Field("androidId") String androidId, @Field("gcmToken") String gcmToken, @Field("deviceName") String deviceName,
                       @Field("locale") String locale, Callback<UserDTO> callback);

    // Profile and options

    @GET("/profile")
    void getProfile(Callback<ProfileDTO> callback);

    /**
     * Answers with the same ProfileDTO type as getProfile, but from the /profile/league path.
     */
    @GET("/profile/league")
    void getProfileWithLeague(Callback<ProfileDTO> callback);

    /**
     * The userId fills the {id} segment, so 42 gives /users/42/profile.
     */
    @GET("/users/{id}/profile")
    void getFriendProfile(@Path("id") int userId, Callback<ProfileDTO> callback);

    @FormUrlEncoded
    @POST("/profile/email")
    void updateEmail(@Field("email") String email, Callback<ProfileDTO> callback);

    @FormUrlEncoded
    @POST("/profile/language")
    void updateLanguage(@Field("language") String language, Callback<ProfileDTO> callback);

    @POST("/profile/tutorial")
    void updateTutorialComplete(Callback<ProfileDTO> callback);

    /**
     * The nested map goes out as the request body through the converter, not as form fields.
     */
    @POST("/options")
    void setOption(@Body HashMap<String, HashMap<String, String>> option, Callback<OptionsDTO> callback);

    /**
     * Each field is sent as its String.valueOf text: the enum as its toString and the long in
     * decimal.
     */
    @FormUrlEncoded
    @POST("/user-actions")
    void sendUserAction(@Field("type") UserActionType type, @Field("value") long value, Callback<UserDTO> callback);

    // Notifications

    @GET("/notifications/next")
    void getNotification(Callback<NotificationDTO> callback);

    /**
     * This overload of getNotification fetches the notification with this id instead of
     * /notifications/next.
     */
    @GET("/notifications/{id}")
    void getNotification(@Path("id") int id, Callback<NotificationDTO> callback);

    /**
     * Has no body parameter; the id in the path alone selects the notification.
     */
    @POST("/notifications/{id}/read")
    void markNotificationAsRead(@Path("id") int id, Callback<NotificationDTO> callback);

    // Map, islands, thematics, lessons

    @GET("/islands")
    void getIslandsProgression(Callback<MapDTO> callback);

    /**
     * locale becomes a query parameter and level a path segment, so level 3 with "en" gives
     * /islands/3?locale=en.
     */
    @GET("/islands/{level}")
    void getThematicsByLevel(@Query("locale") String locale, @Path("level") int level, Callback<IslandDTO> callback);

    @GET("/thematics/{id}")
    void getThematic(@Path("id") int thematicId, Callback<ThematicDTO> callback);

    @GET("/daily-lessons")
    void getDailyLessons(Callback<List<LessonDTO>> callback);

    @GET("/grammars/{level}")
    void getGrammarsForLevel(@Path("level") int level, Callback<GrammarsDTO> callback);

    @GET("/lessons/{id}")
    void getLesson(@Path("id") int lessonId, Callback<LessonDTO> callback);

    @GET("/islands/{id}/monster")
    void getMonsterLesson(@Path("id") int islandId, Callback<LessonDTO> callback);

    @GET("/exercises/{id}")
    void getRandomExercise(@Path("id") int id, Callback<LessonDTO> callback);

    @GET("/lessons/{id}/expression-exercise")
    void getExpressionExerciseForLesson(@Path("id") int lessonId, Callback<LessonDTO> callback);

    /**
     * The four evaluate calls each send a LessonResult body and share LessonResultResponse; only
     * their paths differ.
     */
    @POST("/lessons/{id}/result")
    void evaluateLesson(@Path("id") int lessonId, @Body LessonResult lessonResult, Callback<LessonResultResponse> callback);

    @POST("/lessons/{id}/expression-exercise/result")
    void evaluateExpressionExerciseForLesson(@Path("id") int lessonId, @Body LessonResult lessonResult, Callback<LessonResultResponse> callback);

    @POST("/expressions/test/result")
    void evaluateExpressionTest(@Body LessonResult lessonResult, Callback<LessonResultResponse> callback);

    @POST("/exercises/result")
    void evaluateRandomExercise(@Body LessonResult lessonResult, Callback<LessonResultResponse> callback);

    // Word learner

    @GET("/expressions/categories")
    void getExpressionCategories(Callback<ExpressionLearnerDTO> callback);

    /**
     * page is a boxed Integer so it can be null, and Retrofit 1 then leaves the page parameter out
     * of the URL.
     */
    @GET("/expressions/categories/{id}")
    void getExpressionCategory(@Path("id") int categoryId, @Query("page") Integer page, Callback<ExpressionCategoryDTO> callback);

    /**
     * categoryId is nullable in the same way; with null the query parameter is dropped.
     */
    @GET("/expressions/test")
    void getExpressionTest(@Query("categoryId") Integer categoryId, Callback<LessonDTO> callback);

    // Friends

    @GET("/lessons/{id}/friends")
    void refreshLessonFreinds(@Path("id") int lessonId, Callback<LessonFriendsDTO> callback);

    @POST("/friends/{id}")
    void addFriend(@Path("id") int userId, Callback<ProfileFriendsDTO> callback);

    /**
     * Uses the same /friends/{id} path as addFriend, but with DELETE instead of POST.
     */
    @DELETE("/friends/{id}")
    void removeFriend(@Path("id") int friendId, Callback<ProfileFriendsDTO> callback);

    /**
     * Mixes a converter-serialized body, the contact list, with a query flag, as in
     * /contacts?inviteAll=true.
     */
    @POST("/contacts")
    void sendContacts(@Body List<ContactDTO> contacts, @Query("inviteAll") boolean inviteAll, Callback<ProfileFriendsDTO> callback);

    // Shop

    @GET("/shop/items")
    void getShopItems(Callback<List<ShopItemDTO>> callback);

    /**
     * price is sent as String.valueOf(double), so 0.99 becomes "0.99"; purchase carries the
     * purchase's original text as given.
     */
    @FormUrlEncoded
    @POST("/shop/virtual-currency")
    void buyVirtualCurrency(@Field("purchase") String purchaseOriginalJson, @Field("platform") String platform,
                            @Field("price") double price, @Field("currency") String currency, Callback<IABPurchaseDTO> callback);

    @FormUrlEncoded
    @POST("/coupons/redeem")
    void redeemCoupon(@Field("code") String couponCode, Callback<RedeemCouponRestResponse> callback);

    @GET("/tradable-contents/{id}/pricing")
    void getPricingForTradableContent(@Path("id") int tradableContentId, Callback<PricingDTO> callback);

    /**
     * Shares the {id} of getPricingForTradableContent: the GET reads the price and this POST buys.
     */
    @POST("/tradable-contents/{id}/purchase")
    void buyTradableContent(@Path("id") int tradableContentId, Callback<PurchaseDTO> callback);

    // Daily challenges

    @GET("/daily-challenges")
    void getDailyChallenges(@Query("forceRefresh") boolean forceRefresh, Callback<DailyChallengesDTO> callback);

    @GET("/daily-challenges/next")
    void getNextDailyChallenges(Callback<DailyChallengesDTO> callback);

    /**
     * Answers with a DailyChallengesDTO, the same type the two daily-challenge GETs return.
     */
    @POST("/daily-challenges/{id}/collect")
    void collectDailyChallengeReward(@Path("id") int id, Callback<DailyChallengesDTO> callback);
}
