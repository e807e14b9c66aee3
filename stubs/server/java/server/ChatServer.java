/*
 * Keeps one Conversation in memory for each Auth-Token (or user name, when there is no token) and
 * partner key, and turns each Reply into the answer DTO. message() is synchronized, so two calls
 * never touch the map or a conversation at the same time. A new conversation or "system reset"
 * greets and asks the first question, and "helpuiinput" returns the current question's help texts
 * without moving on. Any other text goes to answer(), which picks an emotion from word lists and
 * echoes a name, liking, place or number it matched. It moves to the next question only when the
 * text has at least minWords words or contains one of the question's keywords. Progress is
 * (answered + 1) * 100 / (questions + 1), so 2 answered of 4 questions gives 3 * 100 / 5 = 60, and
 * a finished conversation gives 100.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the chat bot (ChatWebServerService, JSON). POST /chat/message takes
 * {userName, message, partner} (partner: the bot's key, e.g. "beginner") and answers a ChatMessageDTO in the app's names
 * (message, sender_id, receiver_id, now, emotion, progress, hasHelpText, helpTexts).
 * Each user and partner has a conversation: the partner asks the questions of its script
 * (data.json "chat"), reacts to what it got, and the progress grows with each answered question
 * up to 100. "system reset" starts the conversation again; "helpuiinput" answers help texts for
 * the current question.
 */
final class ChatServer {

    static final String SYSTEM_RESET = "system reset";
    static final String HELP = "helpuiinput";
    static final int BOT_ID = 1;

    private final JsonObject script;
    private final ToIntFunction<String> userIdByToken;
    private final Map<String, Conversation> conversations = new HashMap<>();

    ChatServer(JsonObject script, ToIntFunction<String> userIdByToken) {
        this.script = script;
        this.userIdByToken = userIdByToken;
    }

    Http.Router router() {
        return new Http.Router("").add("POST", "/chat/message", this::message);
    }

    private static final class Conversation {
        int asked;          // index of the question waiting for an answer
        int answered;
        boolean finished;
        String name;
        final List<String> heard = new ArrayList<>();
    }

    private synchronized Http.Response message(Http.Request request) {
        JsonObject form = request.jsonObject();
        String text = string(form, "message", string(form, "messageText", "")).trim();
        String userName = string(form, "userName", null);
        String partnerKey = partnerKey(string(form, "partner", string(form, "chatBotPartner", "beginner")));
        JsonObject partner = script.getAsJsonObject("partners").getAsJsonObject(partnerKey);
        String token = request.header("Auth-Token");
        int userId = token == null ? 0 : userIdByToken.applyAsInt(token);
        String key = (token != null ? token : String.valueOf(userName)) + "|" + partnerKey;

        Conversation conversation = conversations.get(key);
        boolean reset = text.equalsIgnoreCase(SYSTEM_RESET) || conversation == null;
        if (reset) {
            conversation = new Conversation();
            conversation.name = userName;
            conversations.put(key, conversation);
        }
        JsonArray questions = partner.getAsJsonArray("questions");

        Reply reply;
        if (text.equalsIgnoreCase(HELP)) {
            reply = help(partner, questions, conversation);
        } else if (reset) {
            reply = greet(partner, questions, conversation);
        } else {
            reply = answer(partner, questions, conversation, text);
        }
        int progress = conversation.finished ? 100 : (conversation.answered + 1) * 100 / (questions.size() + 1);

        JsonObject dto = new JsonObject();
        dto.add("errors", new JsonArray());
        dto.addProperty("message", String.join("<br />", reply.lines));
        dto.addProperty("userName", partnerKey);
        dto.addProperty("sender_id", BOT_ID);
        dto.addProperty("receiver_id", userId);
        dto.addProperty("now", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        dto.addProperty("emotion", reply.emotion);
        dto.addProperty("progress", progress);
        dto.addProperty("hasHelpText", reply.helpTexts != null);
        JsonArray helpTexts = new JsonArray();
        if (reply.helpTexts != null) {
            reply.helpTexts.forEach(helpTexts::add);
        }
        dto.add("helpTexts", helpTexts);
        return Http.Response.json(dto);
    }

    private static final class Reply {
        final List<String> lines = new ArrayList<>();
        String emotion = "happy";
        List<String> helpTexts;
    }

    private Reply greet(JsonObject partner, JsonArray questions, Conversation conversation) {
        Reply reply = new Reply();
        String hello = partner.get("greeting").getAsString();
        reply.lines.add(conversation.name != null && !conversation.name.isBlank() ? hello.replace("{name}", conversation.name) : hello.replace(" {name}", ""));
        reply.lines.add(question(questions, 0).get("ask").getAsString());
        reply.emotion = "very_happy";
        return reply;
    }

    private Reply help(JsonObject partner, JsonArray questions, Conversation conversation) {
        Reply reply = new Reply();
        reply.helpTexts = new ArrayList<>();
        if (conversation.finished) {
            reply.lines.add(partner.get("helpFinished").getAsString());
        } else {
            JsonObject question = question(questions, conversation.asked);
            reply.lines.add(partner.get("helpIntro").getAsString().replace("{question}", question.get("ask").getAsString()));
            for (JsonElement help : question.getAsJsonArray("help")) {
                reply.helpTexts.add(help.getAsString());
            }
        }
        reply.emotion = "happy";
        return reply;
    }

    private static final Pattern NAME = Pattern.compile("\\b(?:my name is|i am called|call me)\\s+([A-Za-z][A-Za-z'-]*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIKE = Pattern.compile("\\bi (?:really )?(?:like|love|enjoy)\\s+([^.!?,]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FROM = Pattern.compile("\\bi(?:'m| am)? (?:from|live in)\\s+([^.!?,]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern NUMBER = Pattern.compile("\\b(\\d{1,3})\\b");

    private Reply answer(JsonObject partner, JsonArray questions, Conversation conversation, String text) {
        Reply reply = new Reply();
        String lower = text.toLowerCase(Locale.ROOT);
        String[] words = lower.replaceAll("[^a-z0-9' ]", " ").trim().split("\\s+");

        if (conversation.finished) {
            reply.lines.add(partner.get("afterEnd").getAsString());
            reply.emotion = "happy";
            return reply;
        }

        // How the partner feels about what it got.
        if (containsAny(lower, "haha", "lol", "hehe", ":)", ":d", "funny")) {
            reply.emotion = "laugh";
            reply.lines.add("Ha ha, that made me laugh!");
        } else if (containsWord(words, "stupid", "idiot", "shut", "hate", "boring", "dumb")) {
            reply.emotion = "angry";
            reply.lines.add("Hey, that's not very nice. Let's be friendly to each other.");
        } else if (containsWord(words, "sad", "bad", "tired", "sick", "ill", "terrible", "awful", "unhappy", "lonely")) {
            reply.emotion = "sad";
            reply.lines.add("Oh no, I'm sorry to hear that.");
        } else if (containsWord(words, "wow", "really", "amazing", "incredible", "what")) {
            reply.emotion = "surprised";
            reply.lines.add("Wow, really?");
        } else if (containsWord(words, "great", "good", "fine", "happy", "love", "like", "nice", "wonderful", "awesome", "yes", "sure")) {
            reply.emotion = "very_happy";
            reply.lines.add("That's great!");
        }

        // What it understood.
        Matcher m = NAME.matcher(text);
        if (m.find()) {
            conversation.name = capitalize(m.group(1));
            reply.lines.add("Nice to meet you, " + conversation.name + "!");
        }
        m = LIKE.matcher(text);
        if (m.find()) {
            reply.lines.add("So you like " + m.group(1).trim() + ". I like that too!");
        }
        m = FROM.matcher(text);
        if (m.find()) {
            reply.lines.add(capitalize(m.group(1).trim()) + " sounds like a lovely place.");
        }
        m = NUMBER.matcher(text);
        if (m.find() && reply.lines.size() < 2) {
            reply.lines.add(m.group(1) + "? I'll remember that number.");
        }
        if (text.endsWith("?")) {
            reply.lines.add(partner.get("aboutMe").getAsString());
        }

        JsonObject question = question(questions, conversation.asked);
        boolean accepted = words.length >= question.get("minWords").getAsInt() || matchesKeyword(question, words);
        if (!accepted) {
            if (reply.lines.isEmpty()) {
                reply.emotion = "surprised";
            }
            reply.lines.add("Could you tell me a bit more? Try to answer in a whole sentence.");
            reply.lines.add(question.get("ask").getAsString());
            return reply;
        }

        conversation.heard.add(text);
        conversation.answered++;
        conversation.asked++;
        if (reply.lines.isEmpty()) {
            reply.lines.add(question.has("ack") ? question.get("ack").getAsString() : "I see.");
        }
        if (conversation.asked >= questions.size()) {
            conversation.finished = true;
            reply.emotion = "very_happy";
            String name = conversation.name != null ? ", " + conversation.name : "";
            reply.lines.add(partner.get("closing").getAsString().replace("{name}", name)
                    .replace("{count}", String.valueOf(conversation.answered)));
        } else {
            reply.lines.add(question(questions, conversation.asked).get("ask").getAsString());
        }
        return reply;
    }

    /** The script key for a partner given by key ("atopic1") or by enum name ("TOPIC_1"). */
    private String partnerKey(String given) {
        JsonObject partners = script.getAsJsonObject("partners");
        if (partners.has(given.toLowerCase(Locale.ROOT))) {
            return given.toLowerCase(Locale.ROOT);
        }
        for (Map.Entry<String, JsonElement> e : partners.entrySet()) {
            if (e.getValue().getAsJsonObject().get("name").getAsString().equalsIgnoreCase(given)) {
                return e.getKey();
            }
        }
        return "beginner";
    }

    private static JsonObject question(JsonArray questions, int index) {
        return questions.get(Math.min(index, questions.size() - 1)).getAsJsonObject();
    }

    private static boolean matchesKeyword(JsonObject question, String[] words) {
        if (!question.has("keywords")) {
            return false;
        }
        for (JsonElement keyword : question.getAsJsonArray("keywords")) {
            if (containsWord(words, keyword.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAny(String text, String... parts) {
        for (String part : parts) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsWord(String[] words, String... wanted) {
        for (String word : words) {
            for (String w : wanted) {
                if (word.equals(w)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    private static String string(JsonObject object, String name, String fallback) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }
}
