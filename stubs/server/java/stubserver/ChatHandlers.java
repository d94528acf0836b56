// Stand-in for the app's backend (see StubServer): chat messages and group members.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


/** MessageUploader.upload, GroupApi.getGroupMembers. The calls carry the common params, signed as in ContactsHandlers. */
final class ChatHandlers {

    private ChatHandlers() {
    }

    static void register(Router router, Store store) {
        // common params + receiver_type (1 a person, 2 a group), receiver_id (a userId or a groupId), group_id,
        // message_type, content, created_at → the message as kept, with its new message_id and sender_id
        router.route("/api/message/send", p -> {
            Account user = signedIn(store, p);
            String receiver = p.getOrDefault("receiver_id", "");
            if ("2".equals(p.get("receiver_type"))) {
                JsonObject group = store.group(receiver);
                if (group == null || !isMember(group, user)) {
                    return Router.error(3030, "您不是该群的成员");
                }
            } else if (store.accountById(receiver) == null) {
                return Router.error(3040, "接收人不存在");
            }
            if (p.getOrDefault("content", "").trim().isEmpty()) {
                return Router.error(3041, "消息不能为空");
            }
            JsonObject message = new JsonObject();
            message.addProperty("sender_id", user.userId);
            for (String key : new String[]{"receiver_id", "receiver_type", "group_id", "message_type", "content",
                    "created_at"}) {
                String value = p.get(key);
                if (value != null && !value.isEmpty()) {
                    message.addProperty(key, value);
                }
            }
            return store.addMessage(message).toString();
        });
        // common params + group_id → FriendGroup {"groupId","groupName","groupType","friends":[Friend]} (members only)
        router.route("/api/group/members", p -> {
            Account user = signedIn(store, p);
            JsonObject group = store.group(p.get("group_id"));
            if (group == null || !isMember(group, user)) {
                return Router.error(3030, "您不是该群的成员");
            }
            return members(store, group).toString();
        });
    }

    /** The group as the app's FriendGroup reads it, with its members' Friend records. */
    static JsonObject members(Store store, JsonObject group) {
        JsonArray friends = new JsonArray();
        for (JsonElement member : group.getAsJsonArray("members")) {
            Account a = store.account(member.getAsString());
            if (a != null) {
                friends.add(UserHandlers.friend(a));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groupId", group.get("groupId"));
        answer.add("groupName", group.get("groupName"));
        answer.add("groupType", group.get("groupType"));
        answer.add("friends", friends);
        return answer;
    }

    /** Whether the user is among the group's members (user names). */
    static boolean isMember(JsonObject group, Account user) {
        for (JsonElement member : group.getAsJsonArray("members")) {
            if (member.getAsString().equals(user.registerName)) {
                return true;
            }
        }
        return false;
    }
}
