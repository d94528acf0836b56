// Stand-in for the app's backend (see StubServer): the class circle (topics) and the sender look-up of notices.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** TopicSender.postTopic / postVideoTopic (hdxx), HttpApi.getFriendInfo. */
final class TopicHandlers {

    private TopicHandlers() {
    }

    static void register(Router router, Store store) {
        // common params, content, classIds (comma-separated), attachments (JSON array of TopicAttach) → BJQCodeMsg
        router.route("/bjq/topic/send", p -> send(store, p, false));
        // the same; attachments: the uploaded video with its first frame
        router.route("/bjq/topic/sendVideo", p -> send(store, p, true));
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

    private static String answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer.toString();
    }
}
