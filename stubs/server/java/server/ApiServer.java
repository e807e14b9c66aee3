package server;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the app's API (WebServerService and its Retrofit interface net.WebService), under
 * /api/1. The user is the one whose access token comes in the Auth-Token header; a call without a
 * known token answers a DTO whose errors say so (code 401). Pictures the answers name are served
 * under /api/1/media.
 */
final class ApiServer {

    static final String PREFIX = "/api/1";

    private final Store store;

    ApiServer(Store store) {
        this.store = store;
    }

    private interface UserCall {
        Object call(User user, Http.Request request) throws Exception;
    }

    /** Runs the call for the token's user, or answers the 401 DTO. */
    private Http.Handler user(UserCall call) {
        return request -> {
            User user = store.userByToken(request.header("Auth-Token"));
            if (user == null) {
                return Http.Response.json(Http.error(401, "Please sign in again."));
            }
            return Http.Response.json(call.call(user, request));
        };
    }

    private static String lang(Http.Request request) {
        return Content.language(request.header("Accept-Language"));
    }

    private static boolean bool(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static Integer optInt(String value) {
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }

    Http.Router router() {
        Http.Router r = new Http.Router(PREFIX);

        // sign-in
        r.add("POST", "/auth/login", request -> {
            Map<String, String> f = request.fields();
            return Http.Response.json(store.login(f.get("provider"), f.get("token"), f.get("gcmToken"), f.get("androidId"),
                    f.get("deviceName"), f.get("locale"), bool(f.get("tutorialSuccess")), bool(f.get("skipTutorial"))));
        });
        r.add("POST", "/auth/device", request -> {
            Map<String, String> f = request.fields();
            return Http.Response.json(store.loginWithoutProvider(f.get("androidId"), f.get("gcmToken"), f.get("deviceName"),
                    f.get("locale"), bool(f.get("skipTutorial"))));
        });
        r.add("POST", "/auth/tutorial", request -> {
            Map<String, String> f = request.fields();
            return Http.Response.json(store.loginTutorial(f.get("androidId"), f.get("gcmToken"), f.get("deviceName"), f.get("locale")));
        });

        // profile, settings, actions
        r.add("GET", "/profile", user((u, q) -> store.profile(u, false)));
        r.add("GET", "/profile/league", user((u, q) -> store.profile(u, true)));
        r.add("GET", "/users/{id}/profile", user((u, q) -> store.learnerProfile(q.intParam("id"))));
        r.add("POST", "/profile/email", user((u, q) -> store.updateEmail(u, q.fields().get("email"))));
        r.add("POST", "/profile/language", user((u, q) -> store.updateLanguage(u, q.fields().get("language"))));
        r.add("POST", "/profile/tutorial", user((u, q) -> store.updateTutorialComplete(u)));
        r.add("POST", "/options", user((u, q) -> store.setOption(u, q.jsonObject())));
        r.add("POST", "/user-actions", user((u, q) -> {
            Map<String, String> f = q.fields();
            return store.userAction(u, f.get("type"), f.get("value") == null ? 0 : Long.parseLong(f.get("value")));
        }));

        // notifications
        r.add("GET", "/notifications/next", user((u, q) -> store.nextNotification(u)));
        r.add("GET", "/notifications/{id}", user((u, q) -> store.notificationById(u, q.intParam("id"))));
        r.add("POST", "/notifications/{id}/read", user((u, q) -> store.markNotificationRead(u, q.intParam("id"))));

        // islands, thematics, lessons, results
        r.add("GET", "/islands", user((u, q) -> store.map(u)));
        r.add("GET", "/islands/{level}", user((u, q) -> store.island(u, q.intParam("level"),
                q.query.containsKey("locale") ? Content.language(q.query.get("locale")) : lang(q))));
        r.add("GET", "/islands/{id}/monster", user((u, q) -> store.monsterLesson(u, q.intParam("id"), lang(q))));
        r.add("GET", "/thematics/{id}", user((u, q) -> store.thematicDto(u, q.intParam("id"), lang(q))));
        r.add("GET", "/daily-lessons", request -> {
            User u = store.userByToken(request.header("Auth-Token"));
            return u == null ? Http.Response.json(401, Http.error(401, "Please sign in again.")) : Http.Response.json(store.dailyLessons(u));
        });
        r.add("GET", "/grammars/{level}", user((u, q) -> store.grammars(u, q.intParam("level"))));
        r.add("GET", "/lessons/{id}", user((u, q) -> store.lesson(u, q.intParam("id"), lang(q))));
        r.add("GET", "/lessons/{id}/friends", user((u, q) -> store.lessonFriendsDto(u, q.intParam("id"))));
        r.add("GET", "/lessons/{id}/expression-exercise", user((u, q) -> store.expressionExercise(u, q.intParam("id"), lang(q))));
        r.add("GET", "/exercises/{id}", user((u, q) -> store.randomExercise(u, q.intParam("id"), lang(q))));
        r.add("POST", "/lessons/{id}/result", user((u, q) -> store.evaluate(u, "LESSON", q.intParam("id"), q.jsonObject(), lang(q))));
        r.add("POST", "/lessons/{id}/expression-exercise/result",
                user((u, q) -> store.evaluate(u, "LESSON_EXPRESSION_EXERCISE", q.intParam("id"), q.jsonObject(), lang(q))));
        r.add("POST", "/expressions/test/result", user((u, q) -> store.evaluate(u, "EXPRESSION_EXERCISE", null, q.jsonObject(), lang(q))));
        r.add("POST", "/exercises/result", user((u, q) -> store.evaluate(u, "EXERCISE", null, q.jsonObject(), lang(q))));

        // word learner
        r.add("GET", "/expressions/categories", user((u, q) -> store.expressionCategories(u)));
        r.add("GET", "/expressions/categories/{id}", user((u, q) -> store.expressionCategory(u, q.intParam("id"), optInt(q.query.get("page")), lang(q))));
        r.add("GET", "/expressions/test", user((u, q) -> store.expressionTest(u, optInt(q.query.get("categoryId")), lang(q))));

        // friends
        r.add("POST", "/friends/{id}", user((u, q) -> store.addFriend(u, q.intParam("id"))));
        r.add("DELETE", "/friends/{id}", user((u, q) -> store.removeFriend(u, q.intParam("id"))));
        r.add("POST", "/contacts", user((u, q) -> store.contacts(u, q.json(), bool(q.query.get("inviteAll")))));

        // shop, coins, coupons
        r.add("GET", "/shop/items", request -> Http.Response.json(store.shopItems(store.userByToken(request.header("Auth-Token")))));
        r.add("POST", "/shop/virtual-currency", user((u, q) -> {
            Map<String, String> f = q.fields();
            return store.storePurchase(u, f.get("purchase"), f.get("platform"),
                    f.get("price") == null ? 0 : Double.parseDouble(f.get("price")), f.get("currency"));
        }));
        r.add("POST", "/coupons/redeem", user((u, q) -> store.redeemCoupon(u, q.fields().get("code"))));
        r.add("GET", "/tradable-contents/{id}/pricing", request -> Http.Response.json(store.pricingFor(request.intParam("id"))));
        r.add("POST", "/tradable-contents/{id}/purchase", user((u, q) -> store.buyTradable(u, q.intParam("id"))));

        // daily challenges
        r.add("GET", "/daily-challenges", user((u, q) -> store.dailyChallenges(u, bool(q.query.get("forceRefresh")))));
        r.add("GET", "/daily-challenges/next", user((u, q) -> store.nextDailyChallenges(u)));
        r.add("POST", "/daily-challenges/{id}/collect", user((u, q) -> store.collectChallenge(u, q.intParam("id"))));

        // pictures named by the answers
        r.add("GET", "/media/word/{file}", request -> {
            int id = Integer.parseInt(request.param("file").replace(".png", ""));
            JsonObject word = store.content().words.get(id);
            if (word == null) {
                return Http.Response.text(404, "text/plain", "no such word");
            }
            return png(store.media().card("word" + id, store.content().translation(word, "en"), 480, 360));
        });
        r.add("GET", "/media/cover/{file}", request -> {
            int id = Integer.parseInt(request.param("file").replace(".png", ""));
            JsonObject lesson = store.content().lessons.get(id);
            if (lesson == null) {
                return Http.Response.text(404, "text/plain", "no such lesson");
            }
            return png(store.media().card("cover" + id, lesson.get("name").getAsString(), 720, 400));
        });
        r.add("GET", "/media/avatar/{file}", request -> {
            String id = request.param("file").replace(".png", "");
            return png(store.media().card("avatar" + id, "#" + id, 200, 200));
        });
        r.add("GET", "/media/picture/{file}", request -> {
            String name = request.param("file").replace(".png", "");
            JsonObject pictures = store.content().data.getAsJsonObject("pictures");
            if (!pictures.has(name)) {
                return Http.Response.text(404, "text/plain", "no such picture");
            }
            return png(store.media().picture(name, pictures.getAsJsonObject(name), 640, 480));
        });
        return r;
    }

    private static Http.Response png(byte[] bytes) {
        return new Http.Response(200, "image/png", bytes);
    }
}
