// Stand-in for the app's backend (see StubServer): the class circle (topics) and the sender look-up of notices.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** TopicSender.postTopic / postVideoTopic, TopicApi (list, like, comment, delete) (hdxx), HttpApi.getFriendInfo. */
final class TopicHandlers {

    private TopicHandlers() {
    }

    static void register(Router router, Store store) throws IOException {
        // the seed topics (data/topics.json), oldest first: kept as posted ones, with their likers and comments
        String seed = Files.readString(Store.dataDir().resolve("topics.json"), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(seed).getAsJsonObject().getAsJsonArray("topics")) {
            store.addTopic(e.getAsJsonObject());
        }
        // common params, content, classIds (comma-separated), attachments (JSON array of TopicAttach) → BJQCodeMsg
        router.route("/bjq/topic/send", p -> send(store, p, false));
        // the same; attachments: the uploaded video with its first frame
        router.route("/bjq/topic/sendVideo", p -> send(store, p, true));
        // common params, ut, classId (one of the ut's account), offset, size → the class's topics, newest first, each
        // with likenum, plList (the likers' names), replynum and commentList
        router.route("/bjq/topic/list", p -> {
            Account account = store.session(p.get("ut"));
            if (account == null) {
                return Router.error(1002, "登录已过期，请重新登录");
            }
            String classId = p.getOrDefault("classId", "");
            if (account.classes.stream().noneMatch(c -> c.classId.equals(classId))) {
                return Router.error(1003, "不能查看这个班级");
            }
            int offset;
            int size;
            try {
                offset = Integer.parseInt(p.get("offset"));
                size = Integer.parseInt(p.get("size"));
            } catch (RuntimeException e) {
                return Router.error(1, "参数错误");
            }
            List<JsonObject> kept = store.topics();
            JsonArray list = new JsonArray();
            for (int i = kept.size() - 1, skipped = 0; i >= 0 && list.size() < size; i--) {
                JsonObject topic = kept.get(i);
                if (topic.getAsJsonArray("classIds").contains(new JsonPrimitive(classId)) && skipped++ >= offset) {
                    list.add(shown(store, topic));
                }
            }
            return list.toString();
        });
        // common params, topicId (a topic of one of the sender's classes) → BJQCodeMsg; a topic is liked once by each
        router.route("/bjq/topic/like", p -> {
            Account account = signedIn(store, p);
            synchronized (store) {
                JsonObject topic = visible(store, account, p.get("topicId"));
                if (topic == null) {
                    return answer(2, "话题不存在");
                }
                JsonArray likers = array(topic, "likers");
                if (likers.contains(new JsonPrimitive(account.registerName))) {
                    return answer(1, "已经赞过了");
                }
                likers.add(account.registerName);
                return answer(0, "点赞成功");
            }
        });
        // common params, topicId, content → BJQCodeMsg; the comment is kept with the sender's names
        router.route("/bjq/topic/comment", p -> {
            Account account = signedIn(store, p);
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) {
                return answer(3, "请勿发送空白文本");
            }
            synchronized (store) {
                JsonObject topic = visible(store, account, p.get("topicId"));
                if (topic == null) {
                    return answer(2, "话题不存在");
                }
                JsonObject comment = new JsonObject();
                comment.addProperty("username", account.registerName);
                comment.addProperty("truename", account.realName);
                comment.addProperty("content", content);
                array(topic, "commentList").add(comment);
                return answer(0, "评论成功");
            }
        });
        // common params, topicId (the sender's own topic) → BJQCodeMsg
        router.route("/bjq/topic/delete", p -> {
            Account account = signedIn(store, p);
            synchronized (store) {
                JsonObject topic = visible(store, account, p.get("topicId"));
                if (topic == null) {
                    return answer(2, "话题不存在");
                }
                if (!account.registerName.equals(topic.get("username").getAsString())) {
                    return answer(1, "只能删除自己发表的话题");
                }
                store.removeTopic(topic);
                return answer(0, "删除成功");
            }
        });
        // signed user_name (common params), user_id → {"friend":{userId, registerName, realName, mobile, header_image_url}}
        router.route("/api/friend/info", p -> {
            Account account = signedIn(store, p);
            Account friend = store.accountById(p.get("user_id"));
            if (friend == null) {
                return Router.error(1004, "用户不存在");
            }
            JsonObject json = new JsonObject();
            json.addProperty("userId", friend.userId);
            json.addProperty("registerName", friend.registerName);
            json.addProperty("realName", friend.realName);
            json.addProperty("mobile", friend.mobile);
            json.addProperty("header_image_url", friend.header_image_url);
            JsonObject answer = new JsonObject();
            answer.add("friend", json);
            return answer.toString();
        });
    }

    /** Checks the sender, the classes (each one of the sender's) and the content, and keeps the topic. */
    private static String send(Store store, java.util.Map<String, String> p, boolean video) throws Router.HttpError {
        Account account = signedIn(store, p);
        String classIds = p.getOrDefault("classIds", "");
        JsonArray classes = new JsonArray();
        for (String id : classIds.split(",")) {
            if (account.classes.stream().noneMatch(c -> c.classId.equals(id))) {
                return answer(1, "不能发表到这个班级");
            }
            classes.add(id);
        }
        JsonArray attachments;
        try {
            attachments = JsonParser.parseString(p.getOrDefault("attachments", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return answer(2, "附件格式不对");
        }
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty() && attachments.size() == 0) {
            return answer(3, "请勿发送空白文本");
        }
        if (video && attachments.size() == 0) {
            return answer(4, "没有视频");
        }
        JsonObject topic = new JsonObject();
        topic.addProperty("username", account.registerName);
        topic.addProperty("truename", account.realName);
        topic.addProperty("content", content);
        topic.addProperty("createtime", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        topic.addProperty("video", video);
        topic.add("classIds", classes);
        topic.add("cattList", attachments);
        store.addTopic(topic);
        return answer(0, "发表成功");
    }

    /** The kept topic, if it is posted to one of the account's classes (live; the caller holds the store), or null. */
    private static JsonObject visible(Store store, Account account, String topicId) {
        JsonObject topic = store.topic(topicId);
        if (topic == null) {
            return null;
        }
        for (JsonElement id : topic.getAsJsonArray("classIds")) {
            if (account.classes.stream().anyMatch(c -> c.classId.equals(id.getAsString()))) {
                return topic;
            }
        }
        return null;
    }

    /** The topic's array member, added empty when it has none. */
    private static JsonArray array(JsonObject topic, String name) {
        if (!topic.has(name)) {
            topic.add(name, new JsonArray());
        }
        return topic.getAsJsonArray(name);
    }

    /** A kept topic (a copy) as the list shows it: the likers' names and the counts added. */
    private static JsonObject shown(Store store, JsonObject topic) {
        JsonArray names = new JsonArray();
        for (JsonElement liker : array(topic, "likers")) {
            Account account = store.account(liker.getAsString());
            names.add(account == null ? liker.getAsString() : account.realName);
        }
        topic.add("plList", names);
        topic.addProperty("likenum", names.size());
        topic.addProperty("replynum", array(topic, "commentList").size());
        return topic;
    }

    private static String answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer.toString();
    }
}
