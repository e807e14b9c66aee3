/*
 * Indexes data.json once, in the constructor. Words, categories, thematics and lessons are keyed
 * by id. Each lesson test is keyed by its test id, with the page index when it comes from a page
 * and page 0 when it comes from the lesson's own tests list. Lessons are mapped to their thematic
 * and island through each island's thematics, grammar lessons and daily lessons, and thematics are
 * read before islands because the island loop looks them up. Asset URLs start from the bases given
 * to setBaseUrls and are relative until it is called. test() builds a TestDTO from a test's type
 * number, and wordTest makes a test object with id 0 and passes it through test(). Asset ids are
 * offset by kind, so word 7 gets image id 200007 and audio id 100007.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The content of data.json, indexed, and the parts of the answers that don't depend on the user:
 * tests (TestDTO), words (ExpressionDTO without status), assets with their URLs.
 */
final class Content {

    /** Tradable content ids: what can be bought with coins. */
    static final int LESSON_BASE = 10000;
    static final int GRAMMAR_LIST_BASE = 20000;
    static final int CATEGORY_BASE = 30000;
    static final int ALL_CATEGORIES = 39999;
    static final int GRAMMAR_HELP_BASE = 40000;
    static final int CORRECT_ANSWER_BASE = 50000;

    static final int GRAMMAR_HELP_PRICE = 10;
    static final int CORRECT_ANSWER_PRICE = 5;

    final JsonObject data;
    final JsonObject config;
    final Map<Integer, JsonObject> words = new LinkedHashMap<>();
    final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> islands = new LinkedHashMap<>();
    final Map<Integer, JsonObject> thematics = new LinkedHashMap<>();
    final Map<Integer, JsonObject> lessons = new LinkedHashMap<>();
    /** test id -> the test's data; testLesson: test id -> lesson id; testPage: test id -> page. */
    final Map<Integer, JsonObject> tests = new HashMap<>();
    final Map<Integer, Integer> testLesson = new HashMap<>();
    final Map<Integer, Integer> testPage = new HashMap<>();
    /** lesson id -> thematic id (thematic lessons) and lesson id -> island id (all placed lessons). */
    final Map<Integer, Integer> lessonThematic = new HashMap<>();
    final Map<Integer, Integer> lessonIsland = new HashMap<>();

    private String apiBase = "";
    private String speechBase = "";

    Content(JsonObject data) {
        this.data = data;
        this.config = data.getAsJsonObject("config");
        for (JsonElement e : data.getAsJsonArray("words")) {
            words.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("thematics")) {
            thematics.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("lessons")) {
            JsonObject lesson = e.getAsJsonObject();
            int id = lesson.get("id").getAsInt();
            lessons.put(id, lesson);
            if (lesson.has("pages")) {
                JsonArray pages = lesson.getAsJsonArray("pages");
                for (int page = 0; page < pages.size(); page++) {
                    JsonObject p = pages.get(page).getAsJsonObject();
                    if (p.has("tests")) {
                        for (JsonElement t : p.getAsJsonArray("tests")) {
                            indexTest(t.getAsJsonObject(), id, page);
                        }
                    }
                }
            }
            if (lesson.has("tests")) {
                for (JsonElement t : lesson.getAsJsonArray("tests")) {
                    indexTest(t.getAsJsonObject(), id, 0);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("islands")) {
            JsonObject island = e.getAsJsonObject();
            int id = island.get("id").getAsInt();
            islands.put(id, island);
            for (int thematicId : ints(island.getAsJsonArray("thematics"))) {
                for (int lessonId : ints(thematics.get(thematicId).getAsJsonArray("lessons"))) {
                    lessonThematic.put(lessonId, thematicId);
                    lessonIsland.put(lessonId, id);
                }
            }
            for (int lessonId : ints(island.getAsJsonObject("grammar").getAsJsonArray("lessons"))) {
                lessonIsland.put(lessonId, id);
            }
            for (int lessonId : ints(island.getAsJsonArray("dailyLessons"))) {
                lessonIsland.put(lessonId, id);
            }
        }
    }

    private void indexTest(JsonObject test, int lessonId, int page) {
        int id = test.get("id").getAsInt();
        tests.put(id, test);
        testLesson.put(id, lessonId);
        testPage.put(id, page);
    }

    void setBaseUrls(String apiBase, String speechBase) {
        this.apiBase = apiBase;
        this.speechBase = speechBase;
    }

    int config(String name) {
        return config.get(name).getAsInt();
    }

    double configDouble(String name) {
        return config.get(name).getAsDouble();
    }

    static List<Integer> ints(JsonArray array) {
        List<Integer> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsInt());
            }
        }
        return list;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int intOr(JsonObject o, String name, int fallback) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    /** The price of a lesson in coins, 0 when free. */
    int lessonPrice(int lessonId) {
        return intOr(lessons.get(lessonId), "price", 0);
    }

    // ---- assets ----

    JsonObject asset(int id, String url, String type) {
        JsonObject asset = new JsonObject();
        asset.addProperty("id", id);
        asset.addProperty("url", url);
        asset.addProperty("type", type);
        return asset;
    }

    JsonObject speech(int id, String text) {
        return asset(id, speechBase + "/say?text=" + URLEncoder.encode(text, StandardCharsets.UTF_8), "AUDIO");
    }

    JsonObject wordImage(int wordId) {
        return asset(200000 + wordId, apiBase + "media/word/" + wordId + ".png", "IMAGE");
    }

    JsonObject pictureImage(String name) {
        return asset(300000 + Math.abs(name.hashCode() % 100000), apiBase + "media/picture/" + name + ".png", "IMAGE");
    }

    String coverUrl(int lessonId) {
        return apiBase + "media/cover/" + lessonId + ".png";
    }

    String avatarUrl(int userId) {
        return apiBase + "media/avatar/" + userId + ".png";
    }

    String pictureUrl(String name) {
        return apiBase + "media/picture/" + name + ".png";
    }

    // ---- words ----

    /** The language of the translations: the first part of Accept-Language, else English. */
    static String language(String acceptLanguage) {
        if (acceptLanguage == null || acceptLanguage.length() < 2) {
            return "en";
        }
        return acceptLanguage.substring(0, 2).toLowerCase(Locale.ROOT);
    }

    String translation(JsonObject word, String language) {
        JsonObject translations = word.getAsJsonObject("translations");
        return translations.has(language) ? translations.get(language).getAsString() : translations.get("en").getAsString();
    }

    /** ExpressionDTO without a status; imageOf gives another word's picture (a mismatching card). */
    JsonObject expression(int wordId, String language, int imageOf) {
        JsonObject word = words.get(wordId);
        JsonObject dto = new JsonObject();
        dto.addProperty("id", wordId);
        dto.addProperty("expression", word.get("expression").getAsString());
        dto.addProperty("translatedExpression", translation(word, language));
        dto.add("audio", speech(100000 + wordId, word.get("expression").getAsString()));
        dto.add("image", wordImage(imageOf));
        dto.addProperty("exampleSentence", word.get("exampleSentence").getAsString());
        JsonArray references = new JsonArray();
        JsonObject reference = new JsonObject();
        reference.addProperty("reference", word.get("exampleSentence").getAsString());
        reference.addProperty("referencedExpressionSource", categories.get(word.get("category").getAsInt()).get("name").getAsString());
        references.add(reference);
        dto.add("expressionReferences", references);
        dto.addProperty("status", "NONE");
        return dto;
    }

    // ---- tests ----

    /** TestDTO of a test of data.json. */
    JsonObject test(JsonObject t, int page, String language) {
        int id = t.get("id").getAsInt();
        int type = t.get("type").getAsInt();
        JsonObject dto = new JsonObject();
        dto.addProperty("id", id);
        dto.addProperty("title", str(t, "title"));
        dto.addProperty("testType", type);
        dto.addProperty("page", page);
        dto.addProperty("instruction", t.has("instruction") ? str(t, "instruction") : "test_type_" + type);
        dto.addProperty("grammarHelper", str(t, "grammarHelper"));
        JsonArray options = new JsonArray();
        JsonArray graphical = new JsonArray();
        Integer word = t.has("word") ? t.get("word").getAsInt() : null;
        switch (type) {
            case 1: {
                int order = 0;
                for (JsonElement pair : t.getAsJsonArray("pairs")) {
                    options.add(option(pair.getAsJsonArray().get(0).getAsString(), order++, true));
                    options.add(option(pair.getAsJsonArray().get(1).getAsString(), order++, true));
                }
                break;
            }
            case 2:
            case 8:
            case 9: {
                int order = 0;
                for (JsonElement o : t.getAsJsonArray("options")) {
                    JsonObject opt = o.getAsJsonObject();
                    options.add(option(opt.get("text").getAsString(), order++, opt.has("correct") && opt.get("correct").getAsBoolean()));
                }
                break;
            }
            case 3: {
                int order = 0;
                for (JsonElement o : t.getAsJsonArray("statements")) {
                    JsonObject st = o.getAsJsonObject();
                    JsonObject opt = option(st.get("text").getAsString(), order, st.get("correct").getAsBoolean());
                    if (st.has("say") && st.get("say").getAsBoolean()) {
                        opt.add("audio", speech(400000 + id * 10 + order, st.get("text").getAsString()));
                    }
                    options.add(opt);
                    order++;
                }
                break;
            }
            case 4: {
                String sentence = t.get("sentence").getAsString();
                int order = 0;
                for (String w : sentence.split(" ")) {
                    options.add(option(w, order++, true));
                }
                if (t.has("say") && t.get("say").getAsBoolean()) {
                    dto.add("audio", speech(500000 + id, sentence));
                }
                break;
            }
            case 5: {
                int order = 0;
                for (JsonElement a : t.getAsJsonArray("answers")) {
                    options.add(option(a.getAsString(), order++, true));
                }
                break;
            }
            case 10: {
                int imageOf = t.has("imageOf") ? t.get("imageOf").getAsInt() : word;
                JsonObject opt = option(words.get(word).get("expression").getAsString(), 0, imageOf == word);
                opt.add("expression", expression(word, language, imageOf));
                options.add(opt);
                break;
            }
            case 12:
            case 16:
            case 17:
            case 18:
                options = wordOptions(word, ints(t.getAsJsonArray("distractors")), id, language);
                break;
            case 13:
                dto.add("image", pictureImage(t.get("picture").getAsString()));
                for (JsonElement r : t.getAsJsonArray("regions")) {
                    JsonObject region = r.getAsJsonObject();
                    JsonObject g = new JsonObject();
                    g.addProperty("text", region.get("text").getAsString());
                    g.addProperty("startX", region.get("x0").getAsFloat());
                    g.addProperty("startY", region.get("y0").getAsFloat());
                    g.addProperty("endX", region.get("x1").getAsFloat());
                    g.addProperty("endY", region.get("y1").getAsFloat());
                    graphical.add(g);
                }
                break;
            default:
                break;
        }
        if (type == 8 && t.has("say")) {
            dto.add("audio", speech(500000 + id, t.get("say").getAsString()));
        }
        if (t.has("imageWord")) {
            dto.add("image", wordImage(t.get("imageWord").getAsInt()));
        }
        if (word != null) {
            dto.add("expression", expression(word, language, word));
        } else if (!dto.has("expression")) {
            dto.add("expression", JsonNull.INSTANCE);
        }
        if (!dto.has("audio")) {
            dto.add("audio", JsonNull.INSTANCE);
        }
        if (!dto.has("image")) {
            dto.add("image", JsonNull.INSTANCE);
        }
        dto.add("testOptions", options);
        dto.add("testGraphicalOptions", graphical);
        return dto;
    }

    /** Four word options, the right one among them, the place of the right one varying by seed. */
    JsonArray wordOptions(int word, List<Integer> distractors, int seed, String language) {
        List<Integer> ids = new ArrayList<>(distractors.subList(0, Math.min(3, distractors.size())));
        ids.add(Math.floorMod(seed, ids.size() + 1), word);
        JsonArray options = new JsonArray();
        int order = 0;
        for (int id : ids) {
            JsonObject opt = option(words.get(id).get("expression").getAsString(), order++, id == word);
            opt.add("expression", expression(id, language, id));
            options.add(opt);
        }
        return options;
    }

    private static JsonObject option(String text, int order, boolean correct) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("order", order);
        o.addProperty("correct", correct);
        o.add("audio", JsonNull.INSTANCE);
        o.add("expression", JsonNull.INSTANCE);
        return o;
    }

    /** A word test (id 0) of the given type on a word; results come back by word id. */
    JsonObject wordTest(int type, int word, List<Integer> others, int seed, String language) {
        JsonObject t = new JsonObject();
        t.addProperty("id", 0);
        t.addProperty("type", type);
        t.addProperty("word", word);
        JsonArray distractors = new JsonArray();
        others.forEach(distractors::add);
        t.add("distractors", distractors);
        String title;
        switch (type) {
            case 7: title = "Spell the word."; break;
            case 10:
                title = "Does the picture match the word?";
                t.addProperty("imageOf", seed % 2 == 0 ? word : others.get(0));
                break;
            case 12: title = "Which word fits the picture?"; break;
            case 14: title = "Listen and write."; break;
            case 15: title = "Write the English word."; break;
            case 16: title = "Choose the right meaning."; break;
            case 17: title = "Choose the meaning."; break;
            default: title = "Which English word is it?"; break;
        }
        t.addProperty("title", title);
        JsonObject dto = test(t, 0, language);
        dto.addProperty("id", 0);
        return dto;
    }

    /** The word ids a test of data.json asks about (for word results inside lessons). */
    List<Integer> testWords(JsonObject t) {
        List<Integer> ids = new ArrayList<>();
        if (t.has("word")) {
            ids.add(t.get("word").getAsInt());
        }
        return ids;
    }
}
