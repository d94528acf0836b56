// Stand-in for the app's backend (see StubServer): the calls of the app grid (teaching and parent apps).
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;


/**
 * AppRequest (app states, homework messages, app pages, app hints), AdvertisingRequest, ParentFriendRequest. Seed:
 * data/appgrid.json. The per-user calls carry the common params, signed as in ContactsHandlers. Opening an app's page
 * clears that user's badge of the app.
 */
final class AppGridHandlers {

    private AppGridHandlers() {
    }

    static void register(Router router, Store store) {
        // common params → [{"type","title","code" (2: a badge or a homework message, else 1),"auth" (0: no permission)}]
        router.route("/api/app/states", p -> {
            Account user = signedIn(store, p);
            JsonArray states = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.appGrid().getAsJsonArray("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    int type = app.get("type").getAsInt();
                    JsonObject state = new JsonObject();
                    state.addProperty("type", type);
                    state.addProperty("title", app.get("title").getAsString());
                    state.addProperty("code", isNew(store, user, type) ? 2 : 1);
                    state.addProperty("auth", allowed(store, user, app) ? 1 : 0);
                    states.add(state);
                }
            }
            return states.toString();
        });
        // common params → {"hw_msgs": "[{"type","code"}]"} (a JSON array as a string)
        router.route("/api/app/hwMessages", p -> {
            Account user = signedIn(store, p);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                JsonObject all = store.appGrid().getAsJsonObject("hwMessages");
                answer.addProperty("hw_msgs", all.has(user.registerName) ? all.get(user.registerName).toString() : "[]");
            }
            return answer.toString();
        });
        // common params + type → {"url","title"} of the app's page; the user's badge and homework messages of the app
        // are cleared
        router.route("/api/app/page", p -> {
            Account user = signedIn(store, p);
            synchronized (store) {
                JsonObject app = app(store, p.get("type"));
                if (app == null) {
                    return Router.error(4040, "该应用暂未开放");
                }
                if (!allowed(store, user, app)) {
                    return Router.error(4030, "您还没有开通“" + app.get("title").getAsString() + "”");
                }
                badges(store, user).remove(app.get("type"));
                JsonArray messages = store.appGrid().getAsJsonObject("hwMessages").getAsJsonArray(user.registerName);
                if (messages != null) {
                    messages.asList().removeIf(m -> m.getAsJsonObject().get("type").equals(app.get("type")));
                }
                JsonObject page = new JsonObject();
                page.addProperty("url", store.baseUrl() + "/page/app/" + app.get("type").getAsInt() + ".html");
                page.addProperty("title", app.get("title").getAsString());
                return page.toString();
            }
        });
        // → {"classChange"}
        router.route("/api/app/hints", p -> {
            synchronized (store) {
                return store.appGrid().getAsJsonObject("appHints").toString();
            }
        });
        // common params + ads_no → {"statusCode":1} when ads_no is the current version, else
        // {"statusCode":0,"adsNo","messageContent":[{"title","pic_url","content_url"}]} (URLs on this server)
        router.route("/api/ads/list", p -> {
            JsonObject answer = new JsonObject();
            synchronized (store) {
                JsonObject adverts = store.appGrid().getAsJsonObject("adverts");
                String adsNo = adverts.get("adsNo").getAsString();
                if (adsNo.equals(p.get("ads_no"))) {
                    answer.addProperty("statusCode", 1);
                    return answer.toString();
                }
                JsonArray items = new JsonArray();
                for (JsonElement e : adverts.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.addProperty("pic_url", store.baseUrl() + item.get("pic_url").getAsString());
                    item.addProperty("content_url", store.baseUrl() + item.get("content_url").getAsString());
                    items.add(item);
                }
                answer.addProperty("statusCode", 0);
                answer.addProperty("adsNo", adsNo);
                answer.add("messageContent", items);
            }
            return answer.toString();
        });
        // common params → {"newsId"} of the newest parent-circle news
        router.route("/api/parentFriend/latest", p -> {
            signedIn(store, p);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                answer.add("newsId", store.appGrid().get("parentFriendNewsId"));
            }
            return answer.toString();
        });
    }

    /** The known app of that type, or null. */
    private static JsonObject app(Store store, String type) {
        for (JsonElement e : store.appGrid().getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An app in the paid package needs a paid account. */
    private static boolean allowed(Store store, Account user, JsonObject app) {
        return !(app.has("package") && app.get("package").getAsBoolean()) || store.isPaid(user.registerName);
    }

    /** A badge, or a homework message with new content (code other than 1), for the user's app of that type. */
    private static boolean isNew(Store store, Account user, int type) {
        if (badges(store, user).contains(new JsonPrimitive(type))) {
            return true;
        }
        JsonArray messages = store.appGrid().getAsJsonObject("hwMessages").getAsJsonArray(user.registerName);
        for (JsonElement m : messages == null ? new JsonArray() : messages) {
            if (m.getAsJsonObject().get("type").getAsInt() == type && m.getAsJsonObject().get("code").getAsInt() != 1) {
                return true;
            }
        }
        return false;
    }

    /** The user's badge list (types with new content), created empty when missing. */
    private static JsonArray badges(Store store, Account user) {
        JsonObject badges = store.appGrid().getAsJsonObject("badges");
        if (!badges.has(user.registerName)) {
            badges.add(user.registerName, new JsonArray());
        }
        return badges.getAsJsonArray(user.registerName);
    }
}
