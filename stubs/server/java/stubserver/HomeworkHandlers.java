// Stand-in for the app's backend (see StubServer): the homework calls (teacher's dashboard, lists, corrections).
package stubserver;

import static stubserver.ContactsHandlers.signedIn;
import static stubserver.ContactsHandlers.signedUser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;

/**
 * HWApi: the dashboard's sections (preview by SSO ut, online, extension, class-circle news), the homework lists and
 * their status, batch and content refreshes, and the correction submit. Seed: data/homework.json. The per-user calls
 * carry the common params, signed as in ContactsHandlers.
 */
final class HomeworkHandlers {

    private HomeworkHandlers() {
    }

    static void register(Router router, Store store) {
        // ut (SSO) → the teacher's newest preview homework {"item":{"name"},"finishCount","count"}
        router.route("/homework/preview", p -> {
            Account user = store.session(p.get("ut"));
            if (user == null) {
                return Router.error(1002, "登录已过期，请重新登录");
            }
            return section(store, user, "preview");
        });
        // common params → the newest online homework {"homeworkName","numsubmitted","tnumpublished","avgDuration"}
        router.route("/homework/online", p -> section(store, signedUser(store, p), "online"));
        // common params, page (from 1), type, size → {"messages":[{"content": an HTML link}]}, newest first
        router.route("/homework/extension", p -> {
            Account user = signedIn(store, p);
            JsonArray page = new JsonArray();
            synchronized (store) {
                JsonArray all = dashboard(store, user).getAsJsonArray("extension");
                int size = Integer.parseInt(p.getOrDefault("size", "10"));
                int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * size;
                for (int i = from; all != null && i < all.size() && i < from + size; i++) {
                    page.add(all.get(i));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", page);
            return withBase(store, answer.toString());
        });
        // common params → {"isnet": whether the class circle has new topics}
        router.route("/homework/bjqNews", p -> {
            Account user = signedIn(store, p);
            JsonObject answer = new JsonObject();
            synchronized (store) {
                JsonElement news = dashboard(store, user).get("bjqNews");
                answer.addProperty("isnet", news != null && news.getAsBoolean());
            }
            return answer.toString();
        });
        // common params, message_type, offset, size → the user's homework of that type, newest first, each with its
        // submission (messageTheme) and that submission's kept corrections
        router.route("/homework/list", p -> {
            Account user = signedIn(store, p);
            JsonArray list = new JsonArray();
            synchronized (store) {
                int type = Integer.parseInt(p.get("message_type"));
                int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
                int size = Integer.parseInt(p.getOrDefault("size", "10"));
                int index = 0;
                for (JsonElement e : store.homework().getAsJsonArray("homeworks")) {
                    JsonObject hw = e.getAsJsonObject();
                    if (hw.get("owner").getAsString().equals(user.registerName) && hw.get("message_type").getAsInt() == type
                            && index++ >= offset && list.size() < size) {
                        list.add(withSubmission(store, hw));
                    }
                }
            }
            return withBase(store, list.toString());
        });
        // common params, ids (message ids, comma-separated) → {"hw_msgs":[{"message_id","submit_num","total_num",
        // "cost_time","is_correct"}]}
        router.route("/homework/status", p -> {
            Account user = signedIn(store, p);
            JsonArray msgs = new JsonArray();
            synchronized (store) {
                for (JsonObject hw : matching(store, user, "message_id", p.get("ids"))) {
                    JsonObject status = new JsonObject();
                    for (String key : new String[]{"message_id", "submit_num", "total_num", "cost_time", "is_correct"}) {
                        if (hw.has(key)) {
                            status.add(key, hw.get(key));
                        }
                    }
                    msgs.add(status);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("hw_msgs", msgs);
            return answer.toString();
        });
        // common params, batch_ids (comma-separated) → the user's homework of those batches
        Router.Handler batch = p -> {
            Account user = signedIn(store, p);
            JsonArray list = new JsonArray();
            synchronized (store) {
                matching(store, user, "batch_id", p.get("batch_ids")).forEach(list::add);
            }
            return withBase(store, list.toString());
        };
        router.route("/homework/batchStatus", batch);
        router.route("/homework/batchContent", batch);
        router.route("/homework/messageContent", batch);
        // common params (a teacher), theme_id (a submission), user_id, true_name, content, create_at, attach_list (JSON)
        // → the kept correction (ThemeComment); the submitted homework is marked corrected (is_correct 1)
        router.route("/homework/correct", p -> {
            Account user = signedIn(store, p);
            synchronized (store) {
                JsonObject submission = submission(store, p.get("theme_id"));
                if (submission == null) {
                    return Router.error(4040, "作业不存在");
                }
                JsonObject comment = new JsonObject();
                for (String key : new String[]{"theme_id", "user_id", "true_name", "content", "create_at"}) {
                    comment.addProperty(key, p.get(key));
                }
                comment.add("attach_list", JsonParser.parseString(p.getOrDefault("attach_list", "[]")));
                JsonObject corrections = store.homework().getAsJsonObject("corrections");
                if (!corrections.has(p.get("theme_id"))) {
                    corrections.add(p.get("theme_id"), new JsonArray());
                }
                corrections.getAsJsonArray(p.get("theme_id")).add(comment);
                for (JsonObject hw : matching(store, user, "message_id",
                        submission.get("hw_message_id").getAsString())) {
                    hw.addProperty("is_correct", 1);
                }
                return comment.toString();
            }
        });
    }

    /** The kept corrections of a submission (oldest first), or an empty array. */
    static JsonArray corrections(Store store, String themeId) {
        synchronized (store) {
            JsonArray list = store.homework().getAsJsonObject("corrections").getAsJsonArray(themeId);
            return list == null ? new JsonArray() : list.deepCopy();
        }
    }

    /** The homework as the lists show it: with the submission (MessageTheme) made for it and its kept corrections. */
    private static JsonObject withSubmission(Store store, JsonObject hw) {
        JsonObject row = hw.deepCopy();
        for (JsonElement e : store.homework().getAsJsonArray("submissions")) {
            JsonObject submission = e.getAsJsonObject();
            if (hw.has("message_id") && hw.get("message_id").equals(submission.get("hw_message_id"))) {
                JsonObject theme = submission.deepCopy();
                theme.add("commentList", corrections(store, submission.get("id").getAsString()));
                row.add("messageTheme", theme);
            }
        }
        return row;
    }

    private static JsonObject submission(Store store, String id) {
        for (JsonElement e : store.homework().getAsJsonArray("submissions")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String section(Store store, Account user, String name) {
        if (user == null) {
            return Router.error(1002, "身份验证失败，请重新登录");
        }
        synchronized (store) {
            JsonElement section = dashboard(store, user).get(name);
            return section == null ? Router.error(4040, "还没有作业") : section.toString();
        }
    }

    private static JsonObject dashboard(Store store, Account user) {
        JsonObject all = store.homework().getAsJsonObject("dashboards");
        return all.has(user.registerName) ? all.getAsJsonObject(user.registerName) : new JsonObject();
    }

    /** The user's homework whose key (message_id, batch_id) is among the comma-separated ids. */
    private static List<JsonObject> matching(Store store, Account user, String key, String ids) {
        List<String> wanted = Arrays.asList(ids == null ? new String[0] : ids.split(","));
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement e : store.homework().getAsJsonArray("homeworks")) {
            JsonObject hw = e.getAsJsonObject();
            if (hw.get("owner").getAsString().equals(user.registerName) && hw.has(key)
                    && wanted.contains(hw.get(key).getAsString())) {
                found.add(hw);
            }
        }
        return found;
    }

    private static String withBase(Store store, String json) {
        return json.replace(Store.BASE, store.baseUrl());
    }
}
