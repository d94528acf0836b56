// Stand-in for the app's backend (see StubServer): notices (通知), their reads, reminders and replies.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * NoticeApi: the signed-in user's notices (sent and received) with their read counts and replies, a recipient's read,
 * the sender's reminder to those who have not read, and replies. Seed: data/notices.json, kept and changed in memory.
 * The calls carry the common params, signed as in ContactsHandlers.
 */
final class NoticeHandlers {

    private NoticeHandlers() {
    }

    static void register(Router router, Store store) throws IOException {
        JsonArray notices = JsonParser.parseString(Files.readString(Store.dataDir().resolve("notices.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("notices");
        // common params → [MessageTheme]: the notices the user sent or received, newest first
        router.route("/api/notice/list", p -> {
            Account user = signedIn(store, p);
            List<JsonObject> mine = new ArrayList<>();
            synchronized (notices) {
                for (JsonElement e : notices) {
                    JsonObject notice = e.getAsJsonObject();
                    if (isSender(notice, user) || isRecipient(notice, user)) {
                        mine.add(theme(store, notice, user));
                    }
                }
            }
            mine.sort((a, b) -> b.get("create_at").getAsString().compareTo(a.get("create_at").getAsString()));
            JsonArray answer = new JsonArray();
            mine.forEach(answer::add);
            return answer.toString().replace(Store.BASE, store.baseUrl());
        });
        // common params, notice_id → CodeMessage; a recipient's read is kept once
        router.route("/api/notice/read", p -> {
            Account user = signedIn(store, p);
            synchronized (notices) {
                JsonObject notice = find(notices, p);
                if (!isRecipient(notice, user)) {
                    return Router.error(4030, "这条通知不是发给你的");
                }
                if (!contains(notice.getAsJsonArray("read"), user.registerName)) {
                    notice.getAsJsonArray("read").add(user.registerName);
                }
                return Router.codeMessage("1", "已阅");
            }
        });
        // common params (the sender), notice_id → CodeMessage naming how many unread recipients were reminded
        router.route("/api/notice/remind", p -> {
            Account user = signedIn(store, p);
            synchronized (notices) {
                JsonObject notice = find(notices, p);
                if (!isSender(notice, user)) {
                    return Router.error(4031, "只有发通知的人可以提醒");
                }
                JsonArray unread = new JsonArray();
                for (JsonElement to : notice.getAsJsonArray("to")) {
                    if (!contains(notice.getAsJsonArray("read"), to.getAsString())) {
                        unread.add(to);
                    }
                }
                if (unread.size() == 0) {
                    return Router.codeMessage("0", "全部已阅，不用提醒");
                }
                JsonObject remind = new JsonObject();
                remind.addProperty("create_at", now());
                remind.add("to", unread);
                notice.getAsJsonArray("reminds").add(remind);
                return Router.codeMessage("1", "已提醒" + unread.size() + "人");
            }
        });
        // common params (the sender or a recipient), notice_id, content → the kept reply (ThemeComment)
        router.route("/api/notice/reply", p -> {
            Account user = signedIn(store, p);
            String content = p.getOrDefault("content", "").trim();
            synchronized (notices) {
                JsonObject notice = find(notices, p);
                if (!isSender(notice, user) && !isRecipient(notice, user)) {
                    return Router.error(4030, "这条通知不是发给你的");
                }
                if (content.isEmpty()) {
                    return Router.error(4001, "回复内容不能为空");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("sender_name", user.realName);
                comment.addProperty("content", content);
                comment.addProperty("create_at", now());
                notice.getAsJsonArray("comments").add(comment);
                return comment.toString();
            }
        });
    }

    /** The notice as the app's MessageTheme reads it, for this user. */
    private static JsonObject theme(Store store, JsonObject notice, Account user) {
        Account sender = store.account(notice.get("sender").getAsString());
        JsonArray read = notice.getAsJsonArray("read");
        int total = notice.getAsJsonArray("to").size();
        int unread = 0;
        for (JsonElement to : notice.getAsJsonArray("to")) {
            unread += contains(read, to.getAsString()) ? 0 : 1;
        }
        JsonObject theme = new JsonObject();
        theme.add("id", notice.get("id"));
        theme.addProperty("sender_id", sender == null ? "" : sender.userId);
        theme.add("text", notice.get("text"));
        theme.add("create_at", notice.get("create_at"));
        theme.add("attach_list", notice.get("attach_list").deepCopy());
        theme.addProperty("total_num", total);
        theme.addProperty("no_read_num", unread);
        theme.addProperty("is_all_post_read", unread == 0 ? 1 : 0);
        theme.addProperty("is_post_read", contains(read, user.registerName) ? 1 : 0);
        theme.add("commentList", notice.get("comments").deepCopy());
        return theme;
    }

    private static JsonObject find(JsonArray notices, Map<String, String> p) throws Router.HttpError {
        for (JsonElement e : notices) {
            if (e.getAsJsonObject().get("id").getAsString().equals(p.get("notice_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Router.HttpError(200, Router.error(4040, "通知不存在"));
    }

    private static boolean isSender(JsonObject notice, Account user) {
        return notice.get("sender").getAsString().equals(user.registerName);
    }

    private static boolean isRecipient(JsonObject notice, Account user) {
        return contains(notice.getAsJsonArray("to"), user.registerName);
    }

    private static boolean contains(JsonArray names, String name) {
        for (JsonElement e : names) {
            if (e.getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }
}
