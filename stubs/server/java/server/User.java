/*
 * Holds one user's account, lesson progress, purchase, notification and daily-challenge state in
 * package-private mutable fields; the public getters return the live collections themselves rather
 * than copies, progress creates a lesson's record on first request while bestStars and solved only
 * read existing ones, and the constructor seeds all five skills at zero points.
 */
package server;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** One user of the stand-in API and everything the server keeps about them. */
public final class User {

    /** The user's best on one lesson. */
    static final class LessonProgress {
        int bestStars;
        int bestPercent;
        int successTests;
        int attempts;
    }

    final int id;
    final String accessToken;
    String name;
    String email;
    String androidId;
    String deviceName;
    String gcmToken;
    /** "facebook:token" or "google:token" when signed in with a provider. */
    String provider;
    String languageCode;
    boolean registered;
    /** Chose to go on without registering (the sign-in panel's login without registration). */
    boolean withoutRegistration;
    boolean tutorialSuccess;
    boolean adFree;
    int discount;
    int virtualCash;
    int points;
    int currentIsland;
    final Set<Integer> unlockedIslands = new LinkedHashSet<>();
    final Map<String, String> settings = new LinkedHashMap<>();
    final Map<Integer, LessonProgress> lessons = new HashMap<>();
    /** word id -> "ACTIVE" or "PASSIVE". */
    final Map<Integer, String> wordStatus = new LinkedHashMap<>();
    final Map<String, Integer> skillPoints = new LinkedHashMap<>();
    /** Tradable content ids bought once (lessons, grammar lists, word categories). */
    final Set<Integer> purchased = new HashSet<>();
    final Set<String> redeemedCoupons = new HashSet<>();
    /** The store purchases credited, each with the purchase JSON as it came. */
    final List<JsonObject> storePurchases = new ArrayList<>();
    final List<Integer> friendIds = new ArrayList<>();
    final Set<String> invitedContacts = new HashSet<>();
    final Map<String, Integer> userActions = new LinkedHashMap<>();
    final TreeMap<LocalDate, Integer> pointsByDay = new TreeMap<>();

    // notifications
    final List<JsonObject> pendingNotifications = new ArrayList<>();
    final Map<Integer, JsonObject> ownNotifications = new HashMap<>();
    final Set<Integer> deliveredNotifications = new HashSet<>();
    final Set<Integer> readNotifications = new HashSet<>();
    int nextNotificationId = 7001;

    // daily challenges
    int challengeSet;
    String challengePhase = "START";
    final Map<String, Integer> challengeProgress = new HashMap<>();
    final Set<Integer> challengeClaimed = new HashSet<>();
    final Set<Integer> challengeReported = new HashSet<>();
    int completedDaysCount;

    User(int id, String accessToken) {
        this.id = id;
        this.accessToken = accessToken;
        for (String skill : new String[]{"writing", "reading", "speaking", "listening", "vocabulary"}) {
            skillPoints.put(skill, 0);
        }
    }

    public int getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getGcmToken() {
        return gcmToken;
    }

    public int getVirtualCash() {
        return virtualCash;
    }

    public Map<String, String> getSettings() {
        return settings;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public List<JsonObject> getStorePurchases() {
        return storePurchases;
    }

    public Set<Integer> getPurchased() {
        return purchased;
    }

    public List<Integer> getFriendIds() {
        return friendIds;
    }

    public Set<String> getInvitedContacts() {
        return invitedContacts;
    }

    LessonProgress progress(int lessonId) {
        return lessons.computeIfAbsent(lessonId, k -> new LessonProgress());
    }

    int bestStars(int lessonId) {
        LessonProgress p = lessons.get(lessonId);
        return p == null ? 0 : p.bestStars;
    }

    boolean solved(int lessonId) {
        LessonProgress p = lessons.get(lessonId);
        return p != null && p.attempts > 0 && p.bestStars > 0;
    }

    int count(String status) {
        int n = 0;
        for (String s : wordStatus.values()) {
            if (s.equals(status)) {
                n++;
            }
        }
        return n;
    }
}
