// Stand-in for the app's backend (see StubServer): the calls of the "me" tab and the settings screens.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;

import com.google.gson.JsonObject;


/**
 * VersionApi.getLatestVersion, ContactsApi.updateContacts, CardInfoRequest.getFamilyInfo, GroupApi.renameGroup. Seed:
 * data/settings.json. The calls with the common params are signed as in ContactsHandlers.
 */
final class SettingsHandlers {

    private SettingsHandlers() {
    }

    static void register(Router router, Store store) {
        // device_type → UxinVersion {"version_id","version_name","intro_Url"}
        router.route("/api/version/latest", p -> store.latestVersion().toString());
        // common params → the user's contacts are rebuilt from its school and classes (nothing else is kept);
        // {"status":{"code":"1",..}}
        router.route("/api/contacts/update", p -> {
            Account user = signedIn(store, p);
            return SsoHandlers.status(1, "通讯录已更新");
        });
        // common params + student_account (the user itself or a student linked to it) → FamilyCodeAllResult
        // {"success":true,"data":[{"order","parent_mobile","remark"}]}
        router.route("/api/card/familyInfo", p -> {
            Account user = signedIn(store, p);
            String student = p.get("student_account");
            if (!user.registerName.equals(student) && !user.relations.contains(student)) {
                return Router.error(3009, "学生帐号不存在");
            }
            JsonObject card = store.studentCard(student);
            if (card == null) {
                return Router.error(3020, "该学生没有学生卡");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("data", card.getAsJsonArray("family"));
            return answer.toString();
        });
        // common params + group_id, group_name (1..20 characters): a member renames the group →
        // CodeMessage {"code":"1","message"}
        router.route("/api/group/rename", p -> {
            Account user = signedIn(store, p);
            String name = p.getOrDefault("group_name", "").trim();
            if (name.isEmpty() || name.length() > 20) {
                return Router.error(3031, "群名称应为1到20个字");
            }
            synchronized (store) {
                JsonObject group = store.group(p.get("group_id"));
                if (group == null || !ChatHandlers.isMember(group, user)) {
                    return Router.error(3030, "您不是该群的成员");
                }
                store.renameGroup(p.get("group_id"), name);
            }
            return Router.codeMessage("1", "修改成功");
        });
    }

    /** The "studentInfo" of an account's SSO info: its student (itself, or a parent's child) and that card's type. */
    static JsonObject studentInfo(Store store, Account a) {
        String student = "1".equals(a.type) ? a.registerName : a.student_number;
        if (student == null || student.isEmpty()) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("studentAccount", student);
        JsonObject card = store.studentCard(student);
        info.addProperty("cardType", card == null ? 0 : card.get("cardType").getAsInt());
        return info;
    }
}
