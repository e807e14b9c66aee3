package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The state of the stand-in API server (users and everything they did) and its rules: logins and
 * tokens, settings, stars/coins/skills/level points from results, locks that follow the results,
 * monster lessons that open the next island, coin purchases, coupons, daily challenges,
 * notifications and friends. Every answer is built here from the content and the user's state.
 * All public methods are synchronized; one lock keeps the state consistent.
 */
public final class Store {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] SKILLS = {"writing", "reading", "speaking", "listening", "vocabulary"};
    static final int[] WORD_TEST_TYPES = {16, 17, 18, 12, 7, 14, 15, 10};

    private final Content content;
    private final Media media = new Media();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    private final Map<String, User> byProvider = new HashMap<>();
    private final Map<Integer, JsonObject> learners = new LinkedHashMap<>();
    private int nextUserId = 101;

    Store(JsonObject data) {
        this.content = new Content(data);
        for (JsonElement e : data.getAsJsonArray("learners")) {
            learners.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    Content content() {
        return content;
    }

    Media media() {
        return media;
    }

    void setBaseUrls(String apiBase, String speechBase) {
        content.setBaseUrls(apiBase, speechBase);
    }

    // ------------------------------------------------------------------ users

    public synchronized User userByToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized Collection<User> users() {
        return new ArrayList<>(users.values());
    }

    synchronized int userIdByToken(String token) {
        User user = userByToken(token);
        return user == null ? 0 : user.id;
    }

    private User newUser(String androidId, String deviceName, String gcmToken, String locale) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        User user = new User(nextUserId++, HexFormat.of().formatHex(bytes));
        user.name = "Learner " + user.id;
        user.androidId = androidId;
        user.deviceName = deviceName;
        user.gcmToken = gcmToken;
        user.languageCode = locale;
        user.virtualCash = content.config("startCoins");
        user.unlockedIslands.add(0);
        for (JsonObject learner : learners.values()) {
            if (learner.get("friend").getAsBoolean()) {
                user.friendIds.add(learner.get("id").getAsInt());
            }
        }
        users.put(user.id, user);
        byToken.put(user.accessToken, user);
        if (androidId != null && !byDevice.containsKey(androidId)) {
            byDevice.put(androidId, user);
        }
        return user;
    }

    private void updateDevice(User user, String gcmToken, String deviceName, String locale) {
        if (gcmToken != null) {
            user.gcmToken = gcmToken;
        }
        if (deviceName != null) {
            user.deviceName = deviceName;
        }
        if (locale != null && user.languageCode == null) {
            user.languageCode = locale;
        }
    }

    /** Facebook or Google: finds the user of this provider token, else takes over the device's unregistered user, else a new one. */
    synchronized JsonObject login(String provider, String token, String gcmToken, String androidId, String deviceName,
                                  String locale, boolean tutorialSuccess, boolean skipTutorial) {
        if (provider == null || token == null || token.isEmpty()) {
            return Http.error(400, "Sign-in failed: no " + (provider == null ? "provider" : provider) + " token.");
        }
        String key = provider.toLowerCase(Locale.ROOT) + ":" + token;
        User user = byProvider.get(key);
        if (user == null) {
            User deviceUser = androidId == null ? null : byDevice.get(androidId);
            user = deviceUser != null && !deviceUser.registered ? deviceUser : newUser(androidId, deviceName, gcmToken, locale);
            user.provider = key;
            user.name = provider.substring(0, 1).toUpperCase(Locale.ROOT) + provider.substring(1).toLowerCase(Locale.ROOT) + " learner " + user.id;
            byProvider.put(key, user);
        }
        user.registered = true;
        user.tutorialSuccess |= tutorialSuccess || skipTutorial;
        updateDevice(user, gcmToken, deviceName, locale);
        return userDto(user);
    }

    /** Without registration: the device's user, or a new one. */
    synchronized JsonObject loginWithoutProvider(String androidId, String gcmToken, String deviceName, String locale, boolean skipTutorial) {
        User user = androidId == null ? null : byDevice.get(androidId);
        if (user == null) {
            user = newUser(androidId, deviceName, gcmToken, locale);
        }
        user.tutorialSuccess |= skipTutorial;
        user.withoutRegistration = true;
        updateDevice(user, gcmToken, deviceName, locale);
        return userDto(user);
    }

    /** The tutorial's user for this device: a new one unless the device already has one. */
    synchronized JsonObject loginTutorial(String androidId, String gcmToken, String deviceName, String locale) {
        User user = androidId == null ? null : byDevice.get(androidId);
        if (user == null) {
            user = newUser(androidId, deviceName, gcmToken, locale);
        }
        updateDevice(user, gcmToken, deviceName, locale);
        return userDto(user);
    }

    // ------------------------------------------------------------------ profile, settings, actions

    synchronized JsonObject profile(User user, boolean withLeague) {
        if (withLeague) {
            progressChallenge(user, "open_profile", 1);
        }
        JsonObject dto = dto();
        dto.add("user", userDto(user));
        JsonArray friends = new JsonArray();
        for (int id : user.friendIds) {
            friends.add(learnerDto(learners.get(id), 0));
        }
        dto.add("friends", friends);
        JsonArray statistics = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 6; i >= 0; i--) {
            LocalDate day = today.minusDays(i);
            JsonObject stat = new JsonObject();
            stat.addProperty("date", day.toString());
            stat.addProperty("points", user.pointsByDay.getOrDefault(day, 0));
            statistics.add(stat);
        }
        dto.add("statistics", statistics);
        int current = 0;
        int max = 0;
        for (int island : content.islands.keySet()) {
            current += islandStars(user, island);
            max += islandMaxStars(island);
        }
        dto.addProperty("maxStars", max);
        dto.addProperty("currentStars", current);
        dto.add("league", withLeague ? league(user) : JsonNull.INSTANCE);
        return dto;
    }

    private JsonObject league(User user) {
        List<JsonObject> everyone = new ArrayList<>();
        for (JsonObject learner : learners.values()) {
            everyone.add(learnerDto(learner, 0));
        }
        JsonObject me = userDto(user);
        everyone.add(me);
        everyone.sort(Comparator.comparingInt((JsonObject o) -> o.get("points").getAsInt()).reversed());
        JsonArray top = new JsonArray();
        for (int i = 0; i < everyone.size(); i++) {
            everyone.get(i).addProperty("placement", i + 1);
            if (i < 10) {
                top.add(everyone.get(i));
            }
        }
        JsonObject league = new JsonObject();
        league.addProperty("name", content.data.get("leagueName").getAsString());
        league.add("topUsers", top);
        league.add("user", me);
        return league;
    }

    synchronized JsonObject updateEmail(User user, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Http.error(400, "This is not a valid e-mail address.");
        }
        user.email = email;
        return profile(user, false);
    }

    synchronized JsonObject updateLanguage(User user, String language) {
        if (language == null || language.isEmpty()) {
            return Http.error(400, "No language given.");
        }
        user.languageCode = language;
        return profile(user, false);
    }

    synchronized JsonObject updateTutorialComplete(User user) {
        user.tutorialSuccess = true;
        return profile(user, false);
    }

    /** {"option": {key: value}}: each pair goes into the user's settings. */
    synchronized JsonObject setOption(User user, JsonObject body) {
        JsonElement option = body.get("option");
        if (option == null || !option.isJsonObject()) {
            return Http.error(400, "Expected {\"option\": {key: value}}.");
        }
        for (Map.Entry<String, JsonElement> e : option.getAsJsonObject().entrySet()) {
            String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
            user.settings.put(e.getKey(), value);
            boolean on = "1".equals(value) || "true".equalsIgnoreCase(value);
            switch (e.getKey()) {
                case "facebook_liked": if (on) progressChallenge(user, "like_us_on_facebook", 1); break;
                case "rating_complete": if (on) progressChallenge(user, "rate_application", 1); break;
                case "twitter_followed": if (on) progressChallenge(user, "follow_us_on_twitter", 1); break;
                case "survey_complete": if (on) progressChallenge(user, "fill_survey", 1); break;
                case "chosen_level": chooseLevel(user, value); break;
                default: break;
            }
        }
        return dto();
    }

    /** The level chosen at the start: a number or a ChosenLevel name; it opens the islands up to it. */
    private void chooseLevel(User user, String value) {
        int level;
        switch (value.toUpperCase(Locale.ROOT)) {
            case "BEGINNER": level = 0; break;
            case "ADVANCED": level = 4; break;
            case "PROFESSIONAL": level = 8; break;
            default:
                try {
                    level = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return;
                }
        }
        level = Math.max(0, Math.min(level, content.config("islandCount") - 1));
        for (int i = 0; i <= level; i++) {
            user.unlockedIslands.add(i);
        }
        user.currentIsland = level;
    }

    synchronized JsonObject userAction(User user, String type, long value) {
        if (type == null) {
            return Http.error(400, "No action type.");
        }
        user.userActions.merge(type, (int) Math.min(Integer.MAX_VALUE, value), Integer::sum);
        switch (type) {
            case "USER_ACTION_OPEN_SHOP": progressChallenge(user, "open_shop", 1); break;
            case "USER_ACTION_OPEN_SETTINGS": progressChallenge(user, "open_others", 1); break;
            case "USER_ACTION_TIME_INAPP": progressChallenge(user, "practice_some_time", (int) Math.min(Integer.MAX_VALUE, value)); break;
            default: break;
        }
        return userDto(user);
    }

    // ------------------------------------------------------------------ views of the user

    JsonObject userDto(User user) {
        JsonObject dto = dto();
        dto.addProperty("id", user.id);
        dto.addProperty("name", user.name);
        dto.addProperty("email", user.email);
        dto.addProperty("accessToken", user.accessToken);
        dto.addProperty("invitationCode", "INVITE" + user.id);
        dto.addProperty("languageCode", user.languageCode);
        // A device user who chose to go on without registering is no longer sent to the sign-in panel at each start.
        dto.addProperty("registrationStatus", user.registered ? "registered" : user.withoutRegistration ? "without_registration" : "not_registered");
        dto.addProperty("tutorialSuccess", user.tutorialSuccess);
        dto.addProperty("adFree", user.adFree);
        dto.addProperty("giftActive", false);
        dto.addProperty("loginRecommending", !user.registered && user.tutorialSuccess);
        dto.addProperty("mock", false);
        dto.addProperty("virtualCash", user.virtualCash);
        dto.addProperty("currentIsland", user.currentIsland);
        addLevel(dto, user.points);
        dto.addProperty("profileImageUrl", content.avatarUrl(user.id));
        dto.addProperty("activeExpressionsCount", user.count("ACTIVE"));
        dto.addProperty("passiveExpressionsCount", user.count("PASSIVE"));
        dto.addProperty("placement", placement(user));
        JsonObject ab = new JsonObject();
        ab.addProperty("testUser", false);
        dto.add("abInfo", ab);
        dto.add("tutorialAbInfo", ab.deepCopy());
        JsonObject settings = new JsonObject();
        user.settings.forEach(settings::addProperty);
        dto.add("userSettings", settings);
        JsonObject skills = new JsonObject();
        for (String skill : SKILLS) {
            skills.add(skill, skill(user.skillPoints.get(skill)));
        }
        dto.add("skillPoint", skills);
        return dto;
    }

    private void addLevel(JsonObject dto, int points) {
        int perLevel = content.config("pointsPerLevel");
        int level = points / perLevel + 1;
        dto.addProperty("levelNumber", level);
        dto.addProperty("points", points);
        dto.addProperty("levelMinPoints", (level - 1) * perLevel);
        dto.addProperty("levelMaxPoints", level * perLevel);
    }

    private JsonObject skill(int points) {
        int perLevel = content.config("skillPointsPerLevel");
        int level = points / perLevel + 1;
        JsonObject skill = new JsonObject();
        skill.addProperty("level", level);
        skill.addProperty("points", points);
        skill.addProperty("minPoints", (level - 1) * perLevel);
        skill.addProperty("maxPoints", level * perLevel);
        return skill;
    }

    private int placement(User user) {
        int place = 1;
        for (JsonObject learner : learners.values()) {
            if (learner.get("points").getAsInt() > user.points) {
                place++;
            }
        }
        return place;
    }

    /** Another learner of data.json as a UserDTO; bestResult added when lessonId != 0. */
    private JsonObject learnerDto(JsonObject learner, int lessonId) {
        JsonObject dto = dto();
        int id = learner.get("id").getAsInt();
        dto.addProperty("id", id);
        dto.addProperty("name", learner.get("name").getAsString());
        dto.addProperty("registrationStatus", "registered");
        dto.addProperty("tutorialSuccess", true);
        dto.addProperty("mock", false);
        addLevel(dto, learner.get("points").getAsInt());
        dto.addProperty("profileImageUrl", content.avatarUrl(id));
        dto.addProperty("activeExpressionsCount", learner.get("active").getAsInt());
        dto.addProperty("passiveExpressionsCount", learner.get("passive").getAsInt());
        JsonObject skills = new JsonObject();
        for (String skill : SKILLS) {
            skills.add(skill, skill(learner.get("points").getAsInt() / 5));
        }
        dto.add("skillPoint", skills);
        if (lessonId != 0) {
            JsonObject results = learner.getAsJsonObject("results");
            dto.addProperty("bestResult", results.has(String.valueOf(lessonId)) ? results.get(String.valueOf(lessonId)).getAsInt() : 0);
        }
        return dto;
    }

    private JsonArray lessonFriends(User user, int lessonId) {
        JsonArray friends = new JsonArray();
        for (int id : user.friendIds) {
            JsonObject learner = learners.get(id);
            if (learner.getAsJsonObject("results").has(String.valueOf(lessonId))) {
                friends.add(learnerDto(learner, lessonId));
            }
        }
        return friends;
    }

    synchronized JsonObject lessonFriendsDto(User user, int lessonId) {
        JsonObject dto = dto();
        dto.add("friends", lessonFriends(user, lessonId));
        return dto;
    }

    synchronized JsonObject addFriend(User user, int learnerId) {
        if (!learners.containsKey(learnerId)) {
            return Http.error(404, "There is no such learner.");
        }
        if (!user.friendIds.contains(learnerId)) {
            user.friendIds.add(learnerId);
        }
        return friendsDto(user.friendIds);
    }

    private JsonObject friendsDto(Collection<Integer> ids) {
        JsonObject dto = dto();
        JsonArray friends = new JsonArray();
        for (int id : ids) {
            friends.add(learnerDto(learners.get(id), 0));
        }
        dto.add("friends", friends);
        return dto;
    }

    /**
     * The phone's contacts: the learners among them (by e-mail or name) whom the user does not
     * follow yet come back, to follow; with inviteAll every contact is invited.
     */
    synchronized JsonObject contacts(User user, JsonElement body, boolean inviteAll) {
        if (body == null || !body.isJsonArray()) {
            return Http.error(400, "Expected a list of contacts.");
        }
        Set<Integer> found = new LinkedHashSet<>();
        int invited = 0;
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject contact = e.getAsJsonObject();
            String email = Content.str(contact, "email");
            String name = ((Content.str(contact, "firstName") == null ? "" : Content.str(contact, "firstName")) + " "
                    + (Content.str(contact, "lastName") == null ? "" : Content.str(contact, "lastName"))).trim();
            for (JsonObject learner : learners.values()) {
                if ((email != null && email.equalsIgnoreCase(Content.str(learner, "email"))) || name.equalsIgnoreCase(learner.get("name").getAsString())) {
                    found.add(learner.get("id").getAsInt());
                }
            }
            if (inviteAll && (email != null || Content.str(contact, "phoneNumber") != null)) {
                String key = email != null ? email.toLowerCase(Locale.ROOT) : Content.str(contact, "phoneNumber");
                if (user.invitedContacts.add(key)) {
                    invited++;
                }
            }
        }
        if (invited > 0) {
            progressChallenge(user, "invite_friend", invited);
        }
        found.removeAll(user.friendIds);
        return friendsDto(found);
    }

    /** Another learner's profile, as the user sees it. */
    synchronized JsonObject learnerProfile(int learnerId) {
        JsonObject learner = learners.get(learnerId);
        if (learner == null) {
            return Http.error(404, "There is no such learner.");
        }
        JsonObject dto = dto();
        dto.add("user", learnerDto(learner, 0));
        dto.add("friends", new JsonArray());
        dto.add("statistics", new JsonArray());
        int stars = 0;
        for (Map.Entry<String, JsonElement> e : learner.getAsJsonObject("results").entrySet()) {
            stars += e.getValue().getAsInt();
        }
        int max = 0;
        for (int island : content.islands.keySet()) {
            max += islandMaxStars(island);
        }
        dto.addProperty("maxStars", max);
        dto.addProperty("currentStars", stars);
        dto.add("league", JsonNull.INSTANCE);
        return dto;
    }

    synchronized JsonObject removeFriend(User user, int friendId) {
        if (!user.friendIds.remove(Integer.valueOf(friendId))) {
            return Http.error(404, "This learner is not your friend.");
        }
        return friendsDto(user.friendIds);
    }

    // ------------------------------------------------------------------ islands, thematics, lessons

    synchronized JsonObject map(User user) {
        JsonObject dto = dto();
        JsonArray islands = new JsonArray();
        JsonObject current = null;
        for (int id = 0; id < content.config("islandCount"); id++) {
            JsonObject island = new JsonObject();
            island.addProperty("id", id);
            island.addProperty("name", "island_" + id);
            island.addProperty("available", user.unlockedIslands.contains(id));
            island.addProperty("currentStars", islandStars(user, id));
            island.addProperty("maxStars", islandMaxStars(id));
            islands.add(island);
            if (id == user.currentIsland) {
                current = island;
            }
        }
        dto.add("currentIsland", current);
        dto.add("islands", islands);
        return dto;
    }

    synchronized JsonObject island(User user, int level, String language) {
        JsonObject dto = dto();
        dto.addProperty("id", level);
        dto.add("user", userDto(user));
        JsonArray thematics = new JsonArray();
        JsonObject island = content.islands.get(level);
        if (island != null) {
            for (int thematicId : Content.ints(island.getAsJsonArray("thematics"))) {
                thematics.add(thematic(user, thematicId, language));
            }
        }
        dto.add("thematics", thematics);
        dto.addProperty("currentStars", islandStars(user, level));
        dto.addProperty("maxStars", islandMaxStars(level));
        dto.addProperty("dailyLessonCount", island == null ? 0 : island.getAsJsonArray("dailyLessons").size());
        return dto;
    }

    synchronized JsonObject thematicDto(User user, int thematicId, String language) {
        if (!content.thematics.containsKey(thematicId)) {
            return Http.error(404, "No such topic.");
        }
        return thematic(user, thematicId, language);
    }

    private JsonObject thematic(User user, int thematicId, String language) {
        JsonObject thematic = content.thematics.get(thematicId);
        JsonObject dto = dto();
        dto.addProperty("id", thematicId);
        dto.addProperty("name", thematic.get("name").getAsString());
        dto.addProperty("icon", thematic.get("icon").getAsString());
        dto.addProperty("thematicType", thematic.get("thematicType").getAsString());
        dto.addProperty("paymentStatus", thematicStatus(user, thematicId));
        dto.add("pricing", JsonNull.INSTANCE);
        JsonArray lessons = new JsonArray();
        List<Integer> ids = Content.ints(thematic.getAsJsonArray("lessons"));
        int solved = 0;
        for (int lessonId : ids) {
            lessons.add(lessonSummary(user, lessonId));
            if (user.solved(lessonId)) {
                solved++;
            }
        }
        dto.add("lessons", lessons);
        dto.addProperty("lessonsCount", ids.size());
        dto.addProperty("solvedLessonsCount", solved);
        dto.addProperty("percentage", ids.isEmpty() ? 0f : solved * 100f / ids.size());
        return dto;
    }

    /** The daily lessons of the islands the user has opened. */
    synchronized JsonArray dailyLessons(User user) {
        JsonArray lessons = new JsonArray();
        for (JsonObject island : content.islands.values()) {
            if (user.unlockedIslands.contains(island.get("id").getAsInt())) {
                for (int lessonId : Content.ints(island.getAsJsonArray("dailyLessons"))) {
                    lessons.add(lessonSummary(user, lessonId));
                }
            }
        }
        return lessons;
    }

    synchronized JsonObject grammars(User user, int level) {
        JsonObject island = content.islands.get(level);
        if (island == null) {
            return Http.error(404, "No grammar for this island.");
        }
        JsonObject grammar = island.getAsJsonObject("grammar");
        JsonObject dto = dto();
        dto.addProperty("name", grammar.get("name").getAsString());
        int listId = Content.GRAMMAR_LIST_BASE + level;
        dto.add("pricing", user.purchased.contains(listId) ? JsonNull.INSTANCE : pricing(grammar.get("price").getAsInt(), listId));
        JsonArray lessons = new JsonArray();
        for (int lessonId : Content.ints(grammar.getAsJsonArray("lessons"))) {
            lessons.add(lessonSummary(user, lessonId));
        }
        dto.add("lessons", lessons);
        return dto;
    }

    /** A thematic is open when the thematic before it on the island is open and each of its free lessons has a star. */
    private String thematicStatus(User user, int thematicId) {
        Integer islandId = islandOfThematic(thematicId);
        if (islandId == null) {
            return "LOCKED";
        }
        JsonObject thematic = content.thematics.get(thematicId);
        if (!"LESSON".equals(thematic.get("thematicType").getAsString())) {
            int monster = Content.ints(thematic.getAsJsonArray("lessons")).get(0);
            return monsterStarsNeeded(user, monster) == 0 ? "AVAILABLE" : "LOCKED";
        }
        List<Integer> order = Content.ints(content.islands.get(islandId).getAsJsonArray("thematics"));
        int index = order.indexOf(thematicId);
        if (index <= 0) {
            return "AVAILABLE";
        }
        int previous = order.get(index - 1);
        return "AVAILABLE".equals(thematicStatus(user, previous)) && allFreeSolved(user, previous) ? "AVAILABLE" : "LOCKED";
    }

    private boolean allFreeSolved(User user, int thematicId) {
        for (int lessonId : Content.ints(content.thematics.get(thematicId).getAsJsonArray("lessons"))) {
            if (content.lessonPrice(lessonId) == 0 && !user.solved(lessonId)) {
                return false;
            }
        }
        return true;
    }

    private Integer islandOfThematic(int thematicId) {
        for (JsonObject island : content.islands.values()) {
            if (Content.ints(island.getAsJsonArray("thematics")).contains(thematicId)) {
                return island.get("id").getAsInt();
            }
        }
        return null;
    }

    /** AVAILABLE, PURCHASABLE or LOCKED for this user, following the results and purchases. */
    private String lessonStatus(User user, int lessonId) {
        JsonObject lesson = content.lessons.get(lessonId);
        String type = type(lesson);
        int price = content.lessonPrice(lessonId);
        switch (type) {
            case "MONSTER":
                return monsterStarsNeeded(user, lessonId) == 0 ? "AVAILABLE" : "LOCKED";
            case "DAILY":
                return "AVAILABLE";
            case "GRAMMAR":
            case "GRAMMAR_OVERALL_LESSON": {
                if (price == 0) {
                    return "AVAILABLE";
                }
                Integer island = content.lessonIsland.get(lessonId);
                boolean bought = user.purchased.contains(Content.LESSON_BASE + lessonId)
                        || (island != null && user.purchased.contains(Content.GRAMMAR_LIST_BASE + island));
                return bought ? "AVAILABLE" : "PURCHASABLE";
            }
            default: {
                Integer thematicId = content.lessonThematic.get(lessonId);
                if (thematicId == null) {
                    return price == 0 || user.purchased.contains(Content.LESSON_BASE + lessonId) ? "AVAILABLE" : "PURCHASABLE";
                }
                if (!"AVAILABLE".equals(thematicStatus(user, thematicId))) {
                    return "LOCKED";
                }
                if (price > 0) {
                    return user.purchased.contains(Content.LESSON_BASE + lessonId) ? "AVAILABLE" : "PURCHASABLE";
                }
                // free lessons open one after the other
                Integer previous = null;
                for (int id : Content.ints(content.thematics.get(thematicId).getAsJsonArray("lessons"))) {
                    if (id == lessonId) {
                        break;
                    }
                    if (content.lessonPrice(id) == 0) {
                        previous = id;
                    }
                }
                return previous == null || user.solved(previous) ? "AVAILABLE" : "LOCKED";
            }
        }
    }

    private int islandStars(User user, int islandId) {
        int stars = 0;
        for (int lessonId : islandLessons(islandId)) {
            stars += user.bestStars(lessonId);
        }
        return stars;
    }

    private int islandMaxStars(int islandId) {
        return islandLessons(islandId).size() * 3;
    }

    /** The lessons of the island's LESSON thematics, the ones whose stars count. */
    private List<Integer> islandLessons(int islandId) {
        List<Integer> ids = new ArrayList<>();
        JsonObject island = content.islands.get(islandId);
        if (island == null) {
            return ids;
        }
        for (int thematicId : Content.ints(island.getAsJsonArray("thematics"))) {
            JsonObject thematic = content.thematics.get(thematicId);
            if ("LESSON".equals(thematic.get("thematicType").getAsString())) {
                ids.addAll(Content.ints(thematic.getAsJsonArray("lessons")));
            }
        }
        return ids;
    }

    /** Stars still to collect on the monster's island before its lesson opens from the island. */
    private int monsterStarsNeeded(User user, int monsterLessonId) {
        int island = content.lessons.get(monsterLessonId).get("level").getAsInt();
        int required = (int) Math.ceil(content.configDouble("monsterStarShare") * islandMaxStars(island));
        return Math.max(0, required - islandStars(user, island));
    }

    private static String type(JsonObject lesson) {
        return lesson.get("type").getAsString();
    }

    private JsonObject lessonSummary(User user, int lessonId) {
        JsonObject lesson = content.lessons.get(lessonId);
        User.LessonProgress progress = user.lessons.get(lessonId);
        JsonObject dto = dto();
        dto.addProperty("id", lessonId);
        dto.addProperty("name", lesson.get("name").getAsString());
        dto.addProperty("level", lesson.get("level").getAsInt());
        dto.addProperty("lessonType", type(lesson));
        dto.addProperty("paymentStatus", lessonStatus(user, lessonId));
        int price = content.lessonPrice(lessonId);
        dto.add("pricing", price > 0 ? pricing(price, Content.LESSON_BASE + lessonId) : JsonNull.INSTANCE);
        dto.add("correctAnswerPricing", pricing(Content.CORRECT_ANSWER_PRICE, Content.CORRECT_ANSWER_BASE + lessonId));
        dto.add("testGrammarPricing", pricing(Content.GRAMMAR_HELP_PRICE, Content.GRAMMAR_HELP_BASE + lessonId));
        dto.addProperty("stars", progress == null ? 0 : progress.bestStars);
        dto.addProperty("bestResult", progress == null ? 0 : progress.bestStars);
        dto.addProperty("testsNumber", lessonTests(lesson).size());
        dto.addProperty("successTests", progress == null ? 0 : progress.successTests);
        dto.addProperty("coverImage", content.coverUrl(lessonId));
        dto.add("skillRewards", lesson.getAsJsonObject("skillRewards").deepCopy());
        if ("MONSTER".equals(type(lesson))) {
            JsonObject monster = new JsonObject();
            monster.addProperty("coinNeeds", monsterStarsNeeded(user, lessonId));
            dto.add("monsterInfo", monster);
        } else {
            dto.add("monsterInfo", JsonNull.INSTANCE);
        }
        return dto;
    }

    private static List<JsonObject> lessonTests(JsonObject lesson) {
        List<JsonObject> tests = new ArrayList<>();
        if (lesson.has("pages")) {
            for (JsonElement p : lesson.getAsJsonArray("pages")) {
                if (p.getAsJsonObject().has("tests")) {
                    p.getAsJsonObject().getAsJsonArray("tests").forEach(t -> tests.add(t.getAsJsonObject()));
                }
            }
        }
        if (lesson.has("tests")) {
            lesson.getAsJsonArray("tests").forEach(t -> tests.add(t.getAsJsonObject()));
        }
        return tests;
    }

    /** The whole lesson: pages of contents, assets and tests, its words, friends and grammar links. */
    synchronized JsonObject lesson(User user, int lessonId, String language) {
        if (!content.lessons.containsKey(lessonId)) {
            return Http.error(404, "No such lesson.");
        }
        return fullLesson(user, lessonId, language);
    }

    private JsonObject fullLesson(User user, int lessonId, String language) {
        JsonObject lesson = content.lessons.get(lessonId);
        JsonObject dto = lessonSummary(user, lessonId);
        JsonArray contents = new JsonArray();
        JsonArray assets = new JsonArray();
        JsonArray tests = new JsonArray();
        if (lesson.has("pages")) {
            JsonArray pages = lesson.getAsJsonArray("pages");
            for (int page = 0; page < pages.size(); page++) {
                JsonObject p = pages.get(page).getAsJsonObject();
                if (p.has("contents")) {
                    for (JsonElement c : p.getAsJsonArray("contents")) {
                        JsonObject text = c.getAsJsonObject().deepCopy();
                        text.addProperty("page", page);
                        contents.add(text);
                    }
                }
                if (p.has("assets")) {
                    int n = 0;
                    for (JsonElement a : p.getAsJsonArray("assets")) {
                        // a page's asset: a picture, or a recording of the text of "say"
                        String picture = a.getAsJsonObject().has("say") ? "" : a.getAsJsonObject().get("picture").getAsString();
                        JsonObject asset = new JsonObject();
                        asset.addProperty("page", page);
                        asset.add("asset", a.getAsJsonObject().has("say")
                                ? content.speech(600000 + lessonId * 10 + n, a.getAsJsonObject().get("say").getAsString())
                                : picture.startsWith("word:")
                                ? content.wordImage(Integer.parseInt(picture.substring(5)))
                                : content.asset(600000 + lessonId * 10 + n, content.pictureUrl(picture), "IMAGE"));
                        assets.add(asset);
                        n++;
                    }
                }
                if (p.has("tests")) {
                    for (JsonElement t : p.getAsJsonArray("tests")) {
                        tests.add(content.test(t.getAsJsonObject(), page, language));
                    }
                }
            }
        }
        if (lesson.has("tests")) {
            for (JsonElement t : lesson.getAsJsonArray("tests")) {
                tests.add(content.test(t.getAsJsonObject(), 0, language));
            }
        }
        dto.add("contents", contents);
        dto.add("assets", assets);
        dto.add("tests", tests);
        dto.add("expressionTests", new JsonArray());
        dto.add("expressions", expressions(user, Content.ints(lesson.getAsJsonArray("words")), language));
        dto.add("friends", lessonFriends(user, lessonId));
        JsonArray references = new JsonArray();
        for (int ref : Content.ints(lesson.getAsJsonArray("grammarReferences"))) {
            JsonObject item = new JsonObject();
            item.addProperty("name", content.lessons.get(ref).get("name").getAsString());
            item.addProperty("lessonId", ref);
            int price = content.lessonPrice(ref);
            item.add("pricing", price > 0 ? pricing(price, Content.LESSON_BASE + ref) : JsonNull.INSTANCE);
            item.addProperty("available", "AVAILABLE".equals(lessonStatus(user, ref)));
            references.add(item);
        }
        dto.add("grammarReferences", references);
        return dto;
    }

    private JsonArray expressions(User user, List<Integer> wordIds, String language) {
        JsonArray list = new JsonArray();
        for (int wordId : wordIds) {
            list.add(expression(user, wordId, language));
        }
        return list;
    }

    private JsonObject expression(User user, int wordId, String language) {
        JsonObject dto = content.expression(wordId, language, wordId);
        dto.addProperty("status", user.wordStatus.getOrDefault(wordId, "NONE"));
        return dto;
    }

    /** The monster lesson whose passing opens the given island: the monster of the island before it. */
    synchronized JsonObject monsterLesson(User user, int islandId, String language) {
        for (JsonObject lesson : content.lessons.values()) {
            if ("MONSTER".equals(type(lesson)) && lesson.get("level").getAsInt() == islandId - 1) {
                return fullLesson(user, lesson.get("id").getAsInt(), language);
            }
        }
        return Http.error(404, "There is no level test for this island yet.");
    }

    /** A practice of the island: tests drawn from the island's lessons the user can open. */
    synchronized JsonObject randomExercise(User user, int islandId, String language) {
        List<JsonObject> pool = new ArrayList<>();
        List<Integer> lessonIds = islandLessons(islandId);
        if (content.islands.containsKey(islandId)) {
            lessonIds.addAll(Content.ints(content.islands.get(islandId).getAsJsonObject("grammar").getAsJsonArray("lessons")));
        }
        for (int lessonId : lessonIds) {
            if ("AVAILABLE".equals(lessonStatus(user, lessonId))) {
                pool.addAll(lessonTests(content.lessons.get(lessonId)));
            }
        }
        if (pool.isEmpty()) {
            return Http.error(404, "Open a lesson on this island first.");
        }
        Collections.shuffle(pool, new Random());
        JsonObject dto = generatedLesson(islandId, "Practice", "EXERCISE", islandId);
        JsonArray tests = new JsonArray();
        for (JsonObject t : pool.subList(0, Math.min(content.config("exerciseTests"), pool.size()))) {
            tests.add(content.test(t, 0, language));
        }
        dto.add("tests", tests);
        dto.addProperty("testsNumber", tests.size());
        return dto;
    }

    /** The words of a lesson as word tests. */
    synchronized JsonObject expressionExercise(User user, int lessonId, String language) {
        JsonObject lesson = content.lessons.get(lessonId);
        if (lesson == null) {
            return Http.error(404, "No such lesson.");
        }
        List<Integer> words = Content.ints(lesson.getAsJsonArray("words"));
        if (words.isEmpty()) {
            return Http.error(404, "This lesson has no words to practise.");
        }
        JsonObject dto = generatedLesson(lessonId, lesson.get("name").getAsString() + ": words", "LESSON_EXPRESSION_EXERCISE", lesson.get("level").getAsInt());
        dto.add("expressionTests", wordTests(words, lessonId, language));
        return dto;
    }

    /** A word test over a category (when it is open to the user) or over the user's words. */
    synchronized JsonObject expressionTest(User user, Integer categoryId, String language) {
        List<Integer> words = new ArrayList<>();
        String name;
        if (categoryId != null) {
            JsonObject category = content.categories.get(categoryId);
            if (category == null) {
                return Http.error(404, "No such word category.");
            }
            if (!"AVAILABLE".equals(categoryStatus(user, categoryId))) {
                return Http.error(603, "Buy this category first.");
            }
            words.addAll(categoryWords(categoryId));
            name = category.get("name").getAsString();
        } else {
            words.addAll(user.wordStatus.keySet());
            if (words.size() < 4) {
                for (int categoryId2 : content.categories.keySet()) {
                    if ("AVAILABLE".equals(categoryStatus(user, categoryId2))) {
                        for (int w : categoryWords(categoryId2)) {
                            if (!words.contains(w)) {
                                words.add(w);
                            }
                        }
                    }
                }
            }
            name = "Word test";
        }
        Collections.shuffle(words, new Random());
        List<Integer> chosen = words.subList(0, Math.min(content.config("wordsPerWordTest"), words.size()));
        JsonObject dto = generatedLesson(categoryId == null ? 0 : categoryId, name, "EXPRESSION_EXERCISE", 0);
        dto.add("expressionTests", wordTests(chosen, (int) (System.nanoTime() & 0xff), language));
        return dto;
    }

    private JsonArray wordTests(List<Integer> wordIds, int seed, String language) {
        JsonArray tests = new JsonArray();
        List<Integer> all = new ArrayList<>(content.words.keySet());
        for (int i = 0; i < wordIds.size(); i++) {
            int word = wordIds.get(i);
            List<Integer> others = new ArrayList<>();
            int category = content.words.get(word).get("category").getAsInt();
            for (int w : all) {
                if (w != word && content.words.get(w).get("category").getAsInt() == category) {
                    others.add(w);
                }
            }
            for (int w : all) {
                if (w != word && !others.contains(w)) {
                    others.add(w);
                }
            }
            Collections.rotate(others, -(seed + i));
            int type = WORD_TEST_TYPES[Math.floorMod(seed + i, WORD_TEST_TYPES.length)];
            tests.add(content.wordTest(type, word, others.subList(0, 3), seed + i, language));
        }
        return tests;
    }

    private JsonObject generatedLesson(int id, String name, String type, int level) {
        JsonObject dto = dto();
        dto.addProperty("id", id);
        dto.addProperty("name", name);
        dto.addProperty("level", level);
        dto.addProperty("lessonType", type);
        dto.addProperty("paymentStatus", "AVAILABLE");
        dto.add("pricing", JsonNull.INSTANCE);
        dto.add("correctAnswerPricing", pricing(Content.CORRECT_ANSWER_PRICE, Content.CORRECT_ANSWER_BASE));
        dto.add("testGrammarPricing", pricing(Content.GRAMMAR_HELP_PRICE, Content.GRAMMAR_HELP_BASE));
        dto.addProperty("stars", 0);
        dto.addProperty("bestResult", 0);
        dto.addProperty("testsNumber", 0);
        dto.addProperty("successTests", 0);
        dto.addProperty("coverImage", content.pictureUrl("professor"));
        dto.add("contents", new JsonArray());
        dto.add("assets", new JsonArray());
        dto.add("tests", new JsonArray());
        dto.add("expressionTests", new JsonArray());
        dto.add("expressions", new JsonArray());
        dto.add("friends", new JsonArray());
        dto.add("grammarReferences", new JsonArray());
        dto.add("monsterInfo", JsonNull.INSTANCE);
        JsonObject rewards = new JsonObject();
        for (String skill : SKILLS) {
            rewards.addProperty(skill, skill.equals("vocabulary") ? 10 : 3);
        }
        dto.add("skillRewards", rewards);
        return dto;
    }

    // ------------------------------------------------------------------ results

    /**
     * Turns the results sent into stars, coins, skill and level points and learned words.
     * kind: LESSON (a lesson of data.json, lessonId set), LESSON_EXPRESSION_EXERCISE (the words of
     * lessonId), EXPRESSION_EXERCISE or EXERCISE.
     */
    synchronized JsonObject evaluate(User user, String kind, Integer lessonId, JsonObject result, String language) {
        JsonObject lesson = lessonId == null ? null : content.lessons.get(lessonId);
        if (("LESSON".equals(kind) || "LESSON_EXPRESSION_EXERCISE".equals(kind)) && lesson == null) {
            return Http.error(404, "No such lesson.");
        }
        List<JsonObject> testResults = results(result, "testResults");
        List<JsonObject> wordResults = results(result, "expressionResults");
        int total = testResults.size() + wordResults.size();
        if (total == 0) {
            return Http.error(400, "No results were sent.");
        }
        int correct = 0;
        int correctTests = 0;
        Set<Integer> touchedWords = new LinkedHashSet<>();
        for (JsonObject r : testResults) {
            boolean ok = r.has("result") && r.get("result").getAsBoolean();
            if (ok) {
                correct++;
                correctTests++;
            }
            int testId = Content.intOr(r, "testId", 0);
            JsonObject test = content.tests.get(testId);
            if (test != null) {
                for (int word : content.testWords(test)) {
                    learnWord(user, word, ok);
                    touchedWords.add(word);
                }
            } else if (content.words.containsKey(testId)) {
                // word exercises inside lessons report the word's id
                learnWord(user, testId, ok);
                touchedWords.add(testId);
            }
        }
        for (JsonObject r : wordResults) {
            boolean ok = r.has("result") && r.get("result").getAsBoolean();
            if (ok) {
                correct++;
            }
            int wordId = Content.intOr(r, "expressionId", 0);
            if (content.words.containsKey(wordId)) {
                learnWord(user, wordId, ok);
                touchedWords.add(wordId);
            }
        }
        int percent = correct * 100 / total;
        int stars = percent >= 90 ? 3 : percent >= 70 ? 2 : percent >= 40 ? 1 : 0;

        int previousLevel = user.points / content.config("pointsPerLevel") + 1;
        int bestStars = stars;
        int newStars = 0;
        int previousPercent = 0;
        JsonObject rewards;
        String lessonType = kind;
        if ("LESSON".equals(kind)) {
            lessonType = type(lesson);
            User.LessonProgress progress = user.progress(lessonId);
            previousPercent = progress.bestPercent;
            newStars = Math.max(0, stars - progress.bestStars);
            progress.bestStars = Math.max(progress.bestStars, stars);
            progress.bestPercent = Math.max(progress.bestPercent, percent);
            progress.successTests = Math.max(progress.successTests, correctTests);
            progress.attempts++;
            bestStars = progress.bestStars;
            for (int word : Content.ints(lesson.getAsJsonArray("words"))) {
                learnWord(user, word, false);
                touchedWords.add(word);
            }
            rewards = lesson.getAsJsonObject("skillRewards");
        } else {
            rewards = generatedLesson(0, "", kind, 0).getAsJsonObject("skillRewards");
        }

        int earnedCoins = correct * content.config("coinsPerCorrectAnswer") + newStars * content.config("coinsPerNewStar");
        int levelPoints = correct * content.config("pointsPerCorrectAnswer");
        user.virtualCash += earnedCoins;
        user.points += levelPoints;
        user.pointsByDay.merge(LocalDate.now(), levelPoints, Integer::sum);
        JsonObject increase = new JsonObject();
        for (String skill : SKILLS) {
            int reward = rewards.has(skill) ? rewards.get(skill).getAsInt() : 0;
            int inc = Math.round(reward * Math.max(0, percent - previousPercent) / 100f);
            user.skillPoints.merge(skill, inc, Integer::sum);
            increase.addProperty(skill, inc);
        }

        // what else follows from the result
        switch (lessonType) {
            case "LESSON":
            case "OVERALL_LESSON":
                if (stars > 0) progressChallenge(user, "solve_thematic_lessons", 1);
                if (stars == 3) progressChallenge(user, "solve_thematic_lessons_perfectly", 1);
                break;
            case "GRAMMAR":
            case "GRAMMAR_OVERALL_LESSON":
                if (stars > 0) progressChallenge(user, "solve_grammar_lessons", 1);
                if (stars == 3) progressChallenge(user, "solve_grammar_lessons_perfectly", 1);
                break;
            case "DAILY":
                if (stars > 0) progressChallenge(user, "solve_daily_lessons", 1);
                if (stars == 3) progressChallenge(user, "solve_daily_lessons_perfectly", 1);
                break;
            case "MONSTER":
                if (stars >= content.config("monsterPassStars")) {
                    int next = lesson.get("level").getAsInt() + 1;
                    if (next < content.config("islandCount") && user.unlockedIslands.add(next)) {
                        user.currentIsland = Math.max(user.currentIsland, next);
                        progressChallenge(user, "move_to_next_island", 1);
                    }
                }
                break;
            case "EXERCISE":
                progressChallenge(user, "do_exercise_test", 1);
                break;
            default:
                progressChallenge(user, "solve_expression_learner_tests", 1);
                if (result.has("expressionTagId") && !result.get("expressionTagId").isJsonNull()) {
                    progressChallenge(user, "solve_an_expression_category_test", 1);
                }
                break;
        }
        if (newStars > 0) {
            progressChallenge(user, "collect_stars", newStars);
        }
        int level = user.points / content.config("pointsPerLevel") + 1;
        if (level > previousLevel) {
            JsonObject n = notification(user.nextNotificationId++, "LEVEL_UP", "Level up!",
                    "Congratulations, you reached level " + level + "!", "push_ikon", "Great!", null);
            n.addProperty("achievedLevel", level);
            user.pendingNotifications.add(n);
            user.ownNotifications.put(n.get("id").getAsInt(), n);
        }

        JsonObject dto = dto();
        dto.add("user", userDto(user));
        dto.add("friends", lessonId != null && "LESSON".equals(kind) ? lessonFriends(user, lessonId) : new JsonArray());
        dto.addProperty("stars", stars);
        dto.addProperty("bestStars", bestStars);
        dto.addProperty("earnedCoins", earnedCoins);
        JsonObject count = new JsonObject();
        count.addProperty("active", user.count("ACTIVE"));
        count.addProperty("passive", user.count("PASSIVE"));
        dto.add("expressionCount", count);
        dto.add("expressions", expressions(user, new ArrayList<>(touchedWords), language));
        dto.add("incraseSkillPoints", increase);
        dto.addProperty("levelPointsIncreased", levelPoints);
        return dto;
    }

    private static List<JsonObject> results(JsonObject result, String name) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement e = result.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement r : e.getAsJsonArray()) {
                if (r.isJsonObject()) {
                    list.add(r.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** A right answer makes a word active; meeting it makes it at least passive. */
    private static void learnWord(User user, int wordId, boolean right) {
        if (right) {
            user.wordStatus.put(wordId, "ACTIVE");
        } else {
            user.wordStatus.putIfAbsent(wordId, "PASSIVE");
        }
    }

    // ------------------------------------------------------------------ word learner

    private List<Integer> categoryWords(int categoryId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject word : content.words.values()) {
            if (word.get("category").getAsInt() == categoryId) {
                ids.add(word.get("id").getAsInt());
            }
        }
        return ids;
    }

    private String categoryStatus(User user, int categoryId) {
        int price = content.categories.get(categoryId).get("price").getAsInt();
        return price == 0 || user.purchased.contains(Content.CATEGORY_BASE + categoryId) || user.purchased.contains(Content.ALL_CATEGORIES)
                ? "AVAILABLE" : "PURCHASABLE";
    }

    synchronized JsonObject expressionCategories(User user) {
        JsonObject dto = dto();
        JsonArray categories = new JsonArray();
        boolean anyToBuy = false;
        for (int id : content.categories.keySet()) {
            JsonObject category = category(user, id, null, "en");
            category.add("expressions", new JsonArray());
            categories.add(category);
            anyToBuy |= !"AVAILABLE".equals(category.get("paymentStatus").getAsString());
        }
        dto.add("categories", categories);
        dto.addProperty("allExpressionCount", content.words.size());
        dto.add("pricing", anyToBuy ? pricing(content.data.get("categoriesBuyAllPrice").getAsInt(), Content.ALL_CATEGORIES) : JsonNull.INSTANCE);
        return dto;
    }

    synchronized JsonObject expressionCategory(User user, int categoryId, Integer page, String language) {
        if (!content.categories.containsKey(categoryId)) {
            return Http.error(404, "No such word category.");
        }
        return category(user, categoryId, page == null ? 1 : page, language);
    }

    private JsonObject category(User user, int categoryId, Integer page, String language) {
        JsonObject category = content.categories.get(categoryId);
        List<Integer> words = categoryWords(categoryId);
        words.sort(Comparator.comparing(w -> content.words.get(w).get("expression").getAsString()));
        int active = 0;
        int passive = 0;
        for (int w : words) {
            String status = user.wordStatus.get(w);
            if ("ACTIVE".equals(status)) {
                active++;
            } else if ("PASSIVE".equals(status)) {
                passive++;
            }
        }
        JsonObject dto = dto();
        dto.addProperty("id", categoryId);
        dto.addProperty("name", category.get("name").getAsString());
        dto.addProperty("icon", category.get("icon").getAsString());
        dto.addProperty("paymentStatus", categoryStatus(user, categoryId));
        int price = category.get("price").getAsInt();
        dto.add("pricing", price > 0 ? pricing(price, Content.CATEGORY_BASE + categoryId) : JsonNull.INSTANCE);
        if (page != null) {
            int size = content.config("wordPageSize");
            int from = Math.max(0, (Math.max(page, 1) - 1) * size);
            List<Integer> pageWords = from >= words.size() ? List.of() : words.subList(from, Math.min(words.size(), from + size));
            dto.add("expressions", expressions(user, pageWords, language));
            dto.addProperty("next", from + size < words.size() ? String.valueOf(Math.max(page, 1) + 1) : null);
        }
        dto.addProperty("expressionsCount", active + passive);
        dto.addProperty("allExpressionsCount", words.size());
        dto.addProperty("activeCount", active);
        dto.addProperty("passiveCount", passive);
        return dto;
    }

    // ------------------------------------------------------------------ buying with coins

    /** Price and whether it is bought once (true) or each time it is used (false); null: not for sale. */
    private int[] tradable(int id) {
        if (id > Content.LESSON_BASE && id < Content.GRAMMAR_LIST_BASE) {
            int price = content.lessons.containsKey(id - Content.LESSON_BASE) ? content.lessonPrice(id - Content.LESSON_BASE) : 0;
            return price > 0 ? new int[]{price, 1} : null;
        }
        if (id >= Content.GRAMMAR_LIST_BASE && id < Content.CATEGORY_BASE) {
            JsonObject island = content.islands.get(id - Content.GRAMMAR_LIST_BASE);
            return island == null ? null : new int[]{island.getAsJsonObject("grammar").get("price").getAsInt(), 1};
        }
        if (id == Content.ALL_CATEGORIES) {
            return new int[]{content.data.get("categoriesBuyAllPrice").getAsInt(), 1};
        }
        if (id > Content.CATEGORY_BASE && id < Content.ALL_CATEGORIES) {
            JsonObject category = content.categories.get(id - Content.CATEGORY_BASE);
            return category == null || category.get("price").getAsInt() == 0 ? null : new int[]{category.get("price").getAsInt(), 1};
        }
        if (id >= Content.GRAMMAR_HELP_BASE && id < Content.CORRECT_ANSWER_BASE) {
            return new int[]{Content.GRAMMAR_HELP_PRICE, 0};
        }
        if (id >= Content.CORRECT_ANSWER_BASE && id < Content.CORRECT_ANSWER_BASE + 10000) {
            return new int[]{Content.CORRECT_ANSWER_PRICE, 0};
        }
        return null;
    }

    synchronized JsonObject pricingFor(int id) {
        int[] t = tradable(id);
        if (t == null) {
            return Http.error(603, "This can't be bought.");
        }
        return pricing(t[0], id);
    }

    synchronized JsonObject buyTradable(User user, int id) {
        int[] t = tradable(id);
        if (t == null) {
            return Http.error(603, "This can't be bought.");
        }
        if (t[1] == 1 && user.purchased.contains(id)) {
            return Http.error(603, "You already have this.");
        }
        if (user.virtualCash < t[0]) {
            return Http.error(601, "You don't have enough coins.");
        }
        user.virtualCash -= t[0];
        if (t[1] == 1) {
            user.purchased.add(id);
        }
        JsonObject dto = dto();
        dto.add("user", userDto(user));
        return dto;
    }

    // ------------------------------------------------------------------ shop, store purchases, coupons

    synchronized JsonArray shopItems(User user) {
        JsonArray items = new JsonArray();
        for (JsonElement e : content.data.getAsJsonArray("shopItems")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject dto = dto();
            dto.addProperty("id", item.get("id").getAsString());
            double price = item.get("price").getAsDouble();
            boolean coupon = user != null && user.discount > 0 && item.get("virtualCash").getAsInt() > 0;
            dto.addProperty("price", coupon ? Math.round(price * (100 - user.discount)) / 100.0 : price);
            dto.addProperty("currency", item.get("currency").getAsString());
            dto.addProperty("virtualCash", item.get("virtualCash").getAsInt());
            dto.addProperty("bonusVirtualCash", item.get("bonusVirtualCash").getAsInt());
            dto.addProperty("activeCoupon", coupon);
            dto.addProperty("discount", coupon ? user.discount : 0);
            dto.addProperty("translatable", item.has("translatable") && item.get("translatable").getAsBoolean());
            dto.addProperty("disabled", user != null && item.has("adFree") && user.adFree);
            items.add(dto);
        }
        return items;
    }

    /**
     * A store purchase: credited when the purchase JSON names a known product, is in the
     * purchased state and its order was not credited before (602 then).
     */
    synchronized JsonObject storePurchase(User user, String purchaseJson, String platform, double price, String currency) {
        JsonObject purchase;
        try {
            JsonElement parsed = purchaseJson == null ? null : JsonParser.parseString(purchaseJson);
            if (parsed == null || !parsed.isJsonObject()) {
                return Http.error(600, "The purchase could not be read.");
            }
            purchase = parsed.getAsJsonObject();
        } catch (JsonParseException e) {
            return Http.error(600, "The purchase could not be read.");
        }
        String productId = Content.str(purchase, "productId");
        String order = Content.str(purchase, "orderId") != null ? Content.str(purchase, "orderId") : Content.str(purchase, "purchaseToken");
        if (order == null) {
            return Http.error(600, "The purchase has no order.");
        }
        if (Content.intOr(purchase, "purchaseState", 0) != 0) {
            return Http.error(600, "The purchase did not go through.");
        }
        JsonObject item = null;
        for (JsonElement e : content.data.getAsJsonArray("shopItems")) {
            JsonElement sku = e.getAsJsonObject().get("sku");
            if (sku != null && !sku.isJsonNull() && sku.getAsString().equals(productId)) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            return Http.error(603, "Unknown product: " + productId);
        }
        for (User other : users.values()) {
            for (JsonObject done : other.storePurchases) {
                if (order.equals(done.get("order").getAsString())) {
                    JsonObject error = Http.error(602, "This purchase was credited already.");
                    error.add("user", userDto(user));
                    return error;
                }
            }
        }
        user.virtualCash += item.get("virtualCash").getAsInt() + item.get("bonusVirtualCash").getAsInt();
        if (item.has("adFree") && item.get("adFree").getAsBoolean()) {
            user.adFree = true;
        }
        JsonObject record = new JsonObject();
        record.addProperty("order", order);
        record.addProperty("productId", productId);
        record.addProperty("purchase", purchaseJson);
        record.addProperty("platform", platform);
        record.addProperty("price", price);
        record.addProperty("currency", currency);
        record.addProperty("time", LocalDateTime.now().format(DATE_TIME));
        user.storePurchases.add(record);
        JsonObject dto = dto();
        dto.add("user", userDto(user));
        return dto;
    }

    synchronized JsonObject redeemCoupon(User user, String code) {
        JsonObject coupon = null;
        for (JsonElement e : content.data.getAsJsonArray("coupons")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code == null ? "" : code.trim())) {
                coupon = e.getAsJsonObject();
            }
        }
        if (coupon == null) {
            return Http.error(404, "There is no such coupon.");
        }
        String key = coupon.get("code").getAsString();
        if (!user.redeemedCoupons.add(key)) {
            return Http.error(409, "You have used this coupon already.");
        }
        int value = coupon.get("value").getAsInt();
        switch (coupon.get("couponType").getAsString()) {
            case "COIN": user.virtualCash += value; break;
            case "DISCOUNT": user.discount = Math.max(user.discount, value); break;
            case "AD_FREE": user.adFree = true; break;
            default: break;
        }
        JsonObject dto = dto();
        dto.add("user", userDto(user));
        JsonObject c = new JsonObject();
        c.addProperty("couponType", coupon.get("couponType").getAsString());
        c.addProperty("value", value);
        dto.add("coupon", c);
        return dto;
    }

    // ------------------------------------------------------------------ daily challenges

    private JsonArray challengeSet(User user) {
        JsonArray sets = content.data.getAsJsonObject("dailyChallenges").getAsJsonArray("sets");
        return sets.get(user.challengeSet % sets.size()).getAsJsonArray();
    }

    private int challengeId(User user, int index) {
        return user.challengeSet * 10 + index + 1;
    }

    private void progressChallenge(User user, String action, int amount) {
        user.challengeProgress.merge(action, amount, Integer::sum);
    }

    private void nextChallengeSet(User user) {
        user.challengeSet++;
        user.challengeProgress.clear();
        user.challengeClaimed.clear();
        user.challengeReported.clear();
    }

    private JsonObject challenges(User user, boolean start, boolean close) {
        JsonObject config = content.data.getAsJsonObject("dailyChallenges");
        JsonObject dto = dto();
        JsonArray items = new JsonArray();
        JsonArray set = challengeSet(user);
        for (int i = 0; i < set.size(); i++) {
            JsonObject c = set.get(i).getAsJsonObject();
            int id = challengeId(user, i);
            boolean completed = user.challengeProgress.getOrDefault(c.get("action").getAsString(), 0) >= c.get("target").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("challengeInstruction", c.get("instruction").getAsString());
            item.addProperty("action", c.get("action").getAsString());
            item.addProperty("reward", c.get("reward").getAsInt());
            item.addProperty("completed", completed);
            item.addProperty("statusChanged", completed && user.challengeReported.add(id));
            item.addProperty("rewardClaimed", user.challengeClaimed.contains(id));
            items.add(item);
        }
        dto.add("dailyChallenges", items);
        dto.addProperty("startMessage", start ? config.get("startMessage").getAsString() : null);
        dto.addProperty("closeMessage", close ? config.get("closeMessage").getAsString() : null);
        JsonArray ceo = new JsonArray();
        for (JsonElement e : content.data.getAsJsonArray("ceoMessages")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (!user.readNotifications.contains(id)) {
                ceo.add(ceoMessage(e.getAsJsonObject()));
            }
        }
        dto.add("ceoMessages", ceo);
        dto.addProperty("professorImageUrl", content.pictureUrl(content.config.get("professorImage").getAsString()));
        dto.addProperty("completedDaysCount", user.completedDaysCount);
        dto.add("user", userDto(user));
        return dto;
    }

    /**
     * The day's challenges. A new set starts with its start message; after a set is closed, or
     * when asked to refresh (skip), the next set starts.
     */
    synchronized JsonObject dailyChallenges(User user, boolean forceRefresh) {
        if (forceRefresh || "CLOSED".equals(user.challengePhase)) {
            nextChallengeSet(user);
            user.challengePhase = "START";
        }
        return challenges(user, "START".equals(user.challengePhase), false);
    }

    /** From the start message on to the list (and from a closed set to the next set's list). */
    synchronized JsonObject nextDailyChallenges(User user) {
        if ("CLOSED".equals(user.challengePhase)) {
            nextChallengeSet(user);
        }
        user.challengePhase = "LIST";
        return challenges(user, false, false);
    }

    synchronized JsonObject collectChallenge(User user, int id) {
        JsonArray set = challengeSet(user);
        int index = id - user.challengeSet * 10 - 1;
        if (index < 0 || index >= set.size()) {
            return Http.error(404, "No such challenge today.");
        }
        JsonObject c = set.get(index).getAsJsonObject();
        if (user.challengeProgress.getOrDefault(c.get("action").getAsString(), 0) < c.get("target").getAsInt()) {
            return Http.error(400, "This challenge is not completed yet.");
        }
        if (!user.challengeClaimed.add(id)) {
            return Http.error(409, "You have collected this reward already.");
        }
        user.virtualCash += c.get("reward").getAsInt();
        boolean all = user.challengeClaimed.size() == set.size();
        if (all) {
            user.completedDaysCount++;
            user.challengePhase = "CLOSED";
        }
        return challenges(user, false, all);
    }

    // ------------------------------------------------------------------ notifications

    private static JsonObject notification(int id, String type, String title, String message, String icon, String ok, String cancel) {
        JsonObject n = dto();
        n.addProperty("id", id);
        n.addProperty("type", type);
        n.addProperty("icon", icon);
        n.addProperty("title", title);
        n.addProperty("message", message);
        n.addProperty("okText", ok);
        n.addProperty("cancelText", cancel);
        n.add("profUrl", JsonNull.INSTANCE);
        n.addProperty("achievedLevel", 0);
        return n;
    }

    private JsonObject ceoMessage(JsonObject m) {
        String type = Content.str(m, "type");
        JsonObject n = notification(m.get("id").getAsInt(), type != null ? type : "CEO_MESSAGE", m.get("title").getAsString(), m.get("message").getAsString(),
                null, Content.str(m, "okText"), null);
        n.addProperty("profUrl", content.pictureUrl(content.config.get("professorImage").getAsString()));
        return n;
    }

    private JsonObject dataNotification(JsonObject m) {
        return notification(m.get("id").getAsInt(), m.get("type").getAsString(), m.get("title").getAsString(), m.get("message").getAsString(),
                Content.str(m, "icon"), Content.str(m, "okText"), Content.str(m, "cancelText"));
    }

    /** The next notification not handed out yet: the user's own (level up...) first, then the general ones. */
    synchronized JsonObject nextNotification(User user) {
        if (!user.pendingNotifications.isEmpty()) {
            JsonObject n = user.pendingNotifications.remove(0);
            user.deliveredNotifications.add(n.get("id").getAsInt());
            return n.deepCopy();
        }
        for (JsonElement e : content.data.getAsJsonArray("notifications")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            if (user.tutorialSuccess && !user.deliveredNotifications.contains(id) && !user.readNotifications.contains(id)) {
                user.deliveredNotifications.add(id);
                return dataNotification(e.getAsJsonObject());
            }
        }
        return Http.error(404, "No new notification.");
    }

    private JsonObject findNotification(User user, int id) {
        if (user.ownNotifications.containsKey(id)) {
            return user.ownNotifications.get(id).deepCopy();
        }
        for (JsonElement e : content.data.getAsJsonArray("ceoMessages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return ceoMessage(e.getAsJsonObject());
            }
        }
        for (JsonElement e : content.data.getAsJsonArray("notifications")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return dataNotification(e.getAsJsonObject());
            }
        }
        return null;
    }

    synchronized JsonObject notificationById(User user, int id) {
        JsonObject n = findNotification(user, id);
        return n == null ? Http.error(404, "No such notification.") : n;
    }

    synchronized JsonObject markNotificationRead(User user, int id) {
        JsonObject n = findNotification(user, id);
        if (n == null) {
            return Http.error(404, "No such notification.");
        }
        user.readNotifications.add(id);
        user.pendingNotifications.removeIf(p -> p.get("id").getAsInt() == id);
        return n;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject dto() {
        JsonObject dto = new JsonObject();
        dto.add("errors", new JsonArray());
        return dto;
    }

    private static JsonObject pricing(int price, int tradableContentId) {
        JsonObject pricing = new JsonObject();
        pricing.addProperty("price", price);
        pricing.addProperty("tradableContentId", tradableContentId);
        return pricing;
    }
}
