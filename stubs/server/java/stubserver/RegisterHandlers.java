// Stand-in for the app's backend (see StubServer): registration (SMS code, edu card, schools, classes, new account).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RegisterApi.sendValidCode / validateMobile / validateEduCode / loadSchools / loadGrades / submitRegister. Seed:
 * data/register.json (schools with grades and classes, known edu cards). The SMS code can't be sent: the store keeps
 * it (StubServer.smsCode gives it to tests). A registered account is stored like any other: unpaid, and it can sign in.
 */
final class RegisterHandlers {

    private final Store store;
    private final Map<String, JsonObject> schools = new LinkedHashMap<>();
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();

    private RegisterHandlers(Store store) throws IOException {
        this.store = store;
        JsonObject seed = JsonParser.parseString(Files.readString(Store.dataDir().resolve("register.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("schools")) {
            schools.put(e.getAsJsonObject().get("schoolId").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("eduCards")) {
            cards.put(e.getAsJsonObject().get("cardNo").getAsString(), e.getAsJsonObject());
        }
    }

    /** Registers the calls; the instance answers ClassSettingHandlers' school and class look-ups. */
    static RegisterHandlers register(Router router, Store store) throws IOException {
        RegisterHandlers h = new RegisterHandlers(store);
        // mobile (11 digits) → CodeMessage {"code":"1","message"}; a new code replaces the one sent before
        router.route("/register/sendValidCode", p -> {
            String mobile = p.get("mobile");
            if (mobile == null || !mobile.matches("\\d{11}")) {
                return Router.error(3001, "手机号格式不正确");
            }
            store.issueSmsCode(mobile);
            return Router.codeMessage("1", "验证码已发送");
        });
        // mobile, code, realname, role → {"status":{"code":"1",..}} when the code is the one sent and the mobile
        // has no account yet; else {"error":{..}}
        router.route("/register/validateMobile", p -> {
            String refusal = h.checkCode(p);
            if (refusal == null && store.account(p.get("mobile")) != null) {
                refusal = Router.error(3003, "该手机号已注册");
            }
            return refusal != null ? refusal : SsoHandlers.status(1, "验证通过");
        });
        // code, mobile, card_no, card_password, realname, role → {"error":..} | {"isNewReg":"1","username"} for a card
        // the edu system doesn't know | {"isNewReg":"0","forRole":"t"|"s","username","teacher"|"student"}. A student
        // card is activated here: its account is stored with the card password (the app then shows the success page).
        router.route("/register/validateEduCode", p -> {
            String refusal = h.checkCode(p);
            if (refusal != null) {
                return refusal;
            }
            String cardNo = p.getOrDefault("card_no", "");
            JsonObject card = h.cards.get(cardNo);
            JsonObject answer = new JsonObject();
            if (card == null) {
                answer.addProperty("isNewReg", "1");
                answer.addProperty("username", cardNo);
                return answer.toString();
            }
            if (!card.get("password").getAsString().equals(p.get("card_password"))) {
                return Router.error(3004, "教育卡号或密码错误");
            }
            String username = card.get("username").getAsString();
            if (store.account(username) != null) {
                return Router.error(3005, "该教育卡已注册");
            }
            JsonObject school = h.schools.get(card.get("schoolId").getAsString());
            answer.addProperty("isNewReg", "0");
            answer.addProperty("username", username);
            if ("t".equals(card.get("role").getAsString())) {
                answer.addProperty("forRole", "t");
                answer.addProperty("teacher", h.teacher(card, school).toString());
            } else {
                answer.addProperty("forRole", "s");
                answer.addProperty("student", h.student(card, school).toString());
                Account account = h.newAccount(username, "1", card.get("realName").getAsString(),
                        p.get("mobile"), card.get("password").getAsString(), school,
                        h.findClass(school, card.get("classId").getAsString()));
                store.addAccount(account);
                store.clearSmsCode(p.get("mobile"));
            }
            return answer.toString();
        });
        // region_code, stage → [School {schoolId, schoolName, stage}] of that area and stage
        router.route("/register/schools", p -> {
            JsonArray list = new JsonArray();
            for (JsonObject s : h.schools.values()) {
                if (s.get("areaCode").getAsString().equals(p.get("region_code"))
                        && s.get("stage").getAsString().equals(p.get("stage"))) {
                    JsonObject school = new JsonObject();
                    school.addProperty("schoolId", s.get("schoolId").getAsString());
                    school.addProperty("schoolName", s.get("schoolName").getAsString());
                    school.addProperty("stage", s.get("stage").getAsString());
                    list.add(school);
                }
            }
            return list.toString();
        });
        // school_id → [GradeInfo {gradeCode, gradeName, shoolClasses [{classId, classCode, className, schoolId,
        // gradeCode}]}]
        router.route("/register/grades", p -> {
            JsonObject school = h.schools.get(p.get("school_id"));
            if (school == null) {
                return Router.error(3006, "学校不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement g : school.getAsJsonArray("grades")) {
                JsonObject grade = g.getAsJsonObject();
                JsonArray classes = new JsonArray();
                for (JsonElement c : grade.getAsJsonArray("classes")) {
                    JsonObject item = c.getAsJsonObject().deepCopy();
                    item.addProperty("schoolId", school.get("schoolId").getAsString());
                    item.addProperty("gradeCode", grade.get("gradeCode").getAsString());
                    classes.add(item);
                }
                JsonObject info = new JsonObject();
                info.addProperty("gradeCode", grade.get("gradeCode").getAsString());
                info.addProperty("gradeName", grade.get("gradeName").getAsString());
                info.add("shoolClasses", classes);
                list.add(info);
            }
            return list.toString();
        });
        // mobile, code, realname, role, password, school_id, grade_code, class_code → {"status":{"code":"1",..}} and a
        // new account named by the mobile, in that class; its password is the one sent, or the SMS code when none
        // was (the mobile-only registration asks for no password). Role "1"/"2"/"3" is kept, anything else is "3".
        router.route("/register/submit", p -> {
            String refusal = h.checkCode(p);
            if (refusal != null) {
                return refusal;
            }
            String mobile = p.get("mobile");
            if (store.account(mobile) != null) {
                return Router.error(3003, "该手机号已注册");
            }
            String realName = p.getOrDefault("realname", "").trim();
            if (realName.isEmpty()) {
                return Router.error(3007, "请填写姓名");
            }
            JsonObject school = h.schools.get(p.get("school_id"));
            JsonObject cls = h.findClass(school, p.get("grade_code"), p.get("class_code"));
            if (cls == null) {
                return Router.error(3008, "班级不存在");
            }
            String role = p.getOrDefault("role", "");
            if (!role.matches("[123]")) {
                role = "3";
            }
            String password = p.getOrDefault("password", "");
            store.addAccount(h.newAccount(mobile, role, realName, mobile,
                    password.isEmpty() ? p.get("code") : password, school, cls));
            store.clearSmsCode(mobile);
            return SsoHandlers.status(1, "注册成功");
        });
        return h;
    }

    /** The seed school, or null. */
    JsonObject school(String schoolId) {
        return schoolId == null ? null : schools.get(schoolId);
    }

    /** null when "code" is the code last sent to "mobile"; else the error answer. */
    private String checkCode(Map<String, String> p) {
        String sent = store.smsCode(p.get("mobile"));
        if (sent == null || !sent.equals(p.get("code"))) {
            return Router.error(3002, "验证码错误");
        }
        return null;
    }

    private Account newAccount(String username, String type, String realName, String mobile, String password,
                               JsonObject school, JsonObject cls) {
        Account account = new Account();
        account.registerName = username;
        account.password = password;
        account.type = type;
        account.realName = realName;
        account.mobile = mobile == null ? "" : mobile;
        account.area_id = school.get("areaCode").getAsString();
        account.school_id = school.get("schoolId").getAsString();
        account.schoolName = school.get("schoolName").getAsString();
        Account.SchoolClass sc = new Account.SchoolClass();
        sc.classId = cls.get("classId").getAsString();
        sc.className = cls.get("className").getAsString();
        account.classes.add(sc);
        return account;
    }

    /** The class of the school with this classId, or null. */
    JsonObject findClass(JsonObject school, String classId) {
        if (school == null) {
            return null;
        }
        for (JsonElement g : school.getAsJsonArray("grades")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("classId").getAsString().equals(classId)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The class of the school with this grade and class code, or null. */
    JsonObject findClass(JsonObject school, String gradeCode, String classCode) {
        if (school == null) {
            return null;
        }
        for (JsonElement g : school.getAsJsonArray("grades")) {
            if (!g.getAsJsonObject().get("gradeCode").getAsString().equals(gradeCode)) {
                continue;
            }
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("classCode").getAsString().equals(classCode)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The teacher answer: groupOfUser is JSON text, and its areaId is JSON text of an object. */
    private JsonObject teacher(JsonObject card, JsonObject school) {
        JsonObject area = new JsonObject();
        area.addProperty("areaId", school.get("areaCode").getAsString());
        JsonObject group = new JsonObject();
        group.addProperty("areaId", area.toString());
        group.addProperty("groupCode", school.get("schoolId").getAsString());
        group.addProperty("groupName", school.get("schoolName").getAsString());
        JsonObject teacher = new JsonObject();
        teacher.addProperty("realName", card.get("realName").getAsString());
        teacher.addProperty("groupOfUser", group.toString());
        teacher.add("studyStageCodes", card.getAsJsonArray("studyStageCodes").deepCopy());
        teacher.add("subjects", card.getAsJsonArray("subjects").deepCopy());
        return teacher;
    }

    /** The student answer: parent1..3 are JSON text {contactNumber} or "", school is JSON text {groupName}. */
    private JsonObject student(JsonObject card, JsonObject school) {
        JsonObject student = new JsonObject();
        student.addProperty("realName", card.get("realName").getAsString());
        JsonArray mobiles = card.getAsJsonArray("parentMobiles");
        for (int i = 0; i < 3; i++) {
            String parent = "";
            if (mobiles != null && i < mobiles.size()) {
                JsonObject contact = new JsonObject();
                contact.addProperty("contactNumber", mobiles.get(i).getAsString());
                parent = contact.toString();
            }
            student.addProperty("parent" + (i + 1), parent);
        }
        JsonObject group = new JsonObject();
        group.addProperty("groupName", school.get("schoolName").getAsString());
        student.addProperty("school", group.toString());
        student.addProperty("schoolId", school.get("schoolId").getAsString());
        return student;
    }
}
