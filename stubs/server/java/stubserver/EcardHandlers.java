// Stand-in for the app's backend (see StubServer): the student e-card's two platforms, which can't be had: the
// student-card platform (/ecard/*) and the TianBo (Telpo) platform (/telpo/*), plus the school's e-card switches.
package stubserver;

import static stubserver.ContactsHandlers.signedIn;
import static stubserver.ContactsHandlers.signedUser;
import static stubserver.Router.codeMessage;
import static stubserver.Router.errorCode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

/**
 * StudentInfoApi.getStudentInfo, ESCardPermissionApi.getPermission, StudentCardApi (net.api) and TelpoApi (net.api).
 * Seed: data/ecard.json. The /ecard and /telpo calls carry the common params, signed as in ContactsHandlers; a card
 * is reached only by a user whose student (itself, or a parent's student_number) it is bound to. The student-card
 * platform serves the cards whose cardProvider is not "5", the TianBo platform those whose cardProvider is "5"; a card
 * keeps what it is sent (numbers, phone, class mode, texts).
 */
final class EcardHandlers {

    /** The most numbers a list may hold: TianBo white list 25, TianBo SOS 1; student-card contacts 100, SOS 3. */
    private static final int TELPO_WHITE_LIST_MAX = 25;
    private static final int TELPO_SOS_MAX = 1;
    private static final int CARD_CONTACT_MAX = 100;
    private static final int CARD_SOS_MAX = 3;
    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};

    private EcardHandlers() {
    }

    static void register(Router router, Store store) {
        // common params + register_name (the signed user) → StudentInfo {result, studentAccount, realName, cardType,
        // patCard, concatNumber, headPhoto, cardProvider, userId}; result 0 when the account has no student
        router.route("/ecard/student/info", p -> {
            Account user = signedUser(store, p);
            if (user == null || !user.registerName.equals(p.get("register_name"))) {
                return Router.error(1002, "身份验证失败，请重新登录");
            }
            Account student = store.account(studentOf(user));
            JsonObject info = new JsonObject();
            if (student == null) {
                info.addProperty("result", 0);
                return info.toString();
            }
            info.addProperty("result", 1);
            info.addProperty("studentAccount", student.registerName);
            info.addProperty("userId", student.userId);
            info.addProperty("realName", student.realName);
            info.addProperty("headPhoto", student.header_image_url);
            synchronized (store) {
                String cardNo = boundCard(store, student.registerName);
                JsonObject card = cardNo == null ? null : card(store, cardNo);
                info.addProperty("patCard", cardNo == null ? "" : cardNo);
                info.addProperty("cardType", card == null ? "" : card.get("cardType").getAsString());
                info.addProperty("cardProvider", card == null ? "" : card.get("cardProvider").getAsString());
                info.addProperty("concatNumber", card == null ? "" : card.get("mobile").getAsString());
            }
            return info.toString();
        });

        // ut (SSO session) → ESCardPermission {code, msg, data:[{id, schoolId, keyType, val, flag}]} of its school
        router.route("/sso/ecard/permission", p -> {
            Account account = store.session(p.get("ut"));
            if (account == null) {
                return Router.error(1002, "登录已过期，请重新登录");
            }
            JsonArray data = new JsonArray();
            synchronized (store) {
                JsonObject school = store.ecard().getAsJsonObject("permissions").getAsJsonObject(account.school_id);
                int id = 1;
                if (school != null) {
                    for (Map.Entry<String, JsonElement> e : school.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", id++);
                        item.addProperty("schoolId", account.school_id);
                        item.addProperty("keyType", e.getKey());
                        item.addProperty("val", e.getValue().getAsInt());
                        item.addProperty("flag", true);
                        data.add(item);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("msg", "");
            answer.add("data", data);
            return answer.toString();
        });

        registerStudentCard(router, store);
        registerTelpo(router, store);
    }

    // ---- the student-card platform

    private static void registerStudentCard(Router router, Store store) {
        // card_no → {"card_id"} when it can be bound to the user's student; {"error_code","error_msg"} otherwise
        router.route("/ecard/card/check", p -> {
            Account user = signedIn(store, p);
            String cardNo = p.getOrDefault("card_no", "").trim();
            synchronized (store) {
                if (card(store, cardNo) == null) {
                    return errorCode(3101, "卡号不存在，请核对后重新输入");
                }
                String holder = holderOf(store, cardNo);
                if (holder != null && !holder.equals(studentOf(user))) {
                    return errorCode(3102, "该卡已被其他学生绑定");
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("card_id", cardNo);
            return answer.toString();
        });
        // card_id, user_id (the signed user's) → the card becomes its student's card (the one before is unbound);
        // CodeMessage {"code":"1","message"}
        router.route("/ecard/card/bind", p -> {
            Account user = signedUser(store, p);
            if (user == null || !user.userId.equals(p.get("user_id"))) {
                return Router.error(1002, "身份验证失败，请重新登录");
            }
            String student = studentOf(user);
            if (student.isEmpty()) {
                return Router.error(3103, "帐号下没有学生");
            }
            String cardNo = p.getOrDefault("card_id", "");
            synchronized (store) {
                if (card(store, cardNo) == null) {
                    return Router.error(3101, "卡号不存在，请核对后重新输入");
                }
                String holder = holderOf(store, cardNo);
                if (holder != null && !holder.equals(student)) {
                    return Router.error(3102, "该卡已被其他学生绑定");
                }
                store.ecard().getAsJsonObject("bindings").addProperty(student, cardNo);
            }
            return codeMessage("1", "绑定成功");
        });
        // card_no, user_id, mobile → the card's phone; CodeMessage (any provider: the phone is kept by this platform)
        router.route("/ecard/card/phone", p -> {
            Account user = signedUser(store, p);
            if (user == null || !user.userId.equals(p.get("user_id"))) {
                return Router.error(1002, "身份验证失败，请重新登录");
            }
            String mobile = p.getOrDefault("mobile", "");
            if (!mobile.matches("1[3-9]\\d{9}")) {
                return codeMessage("0", "手机号格式不正确");
            }
            synchronized (store) {
                JsonObject card = userCard(store, user, p.get("card_no"));
                if (card == null) {
                    return codeMessage("0", "学生卡不存在或未绑定");
                }
                card.addProperty("mobile", mobile);
            }
            return codeMessage("1", "修改成功");
        });
        // student_number (the user's student) → ClassPatternTimeResult {study_time_switch, data:[{time, week}]}
        router.route("/ecard/classPattern", p -> {
            Account user = signedIn(store, p);
            synchronized (store) {
                JsonObject card = studentCard(store, user, p.get("student_number"));
                if (card == null) {
                    return Router.error(3104, "学生没有绑定学生卡");
                }
                JsonArray data = new JsonArray();
                for (JsonElement e : card.getAsJsonArray("periods")) {
                    JsonObject period = e.getAsJsonObject();
                    StringBuilder week = new StringBuilder("星期");
                    for (JsonElement d : period.getAsJsonArray("weekdays")) {
                        week.append(week.length() > 2 ? "、" : "").append(WEEK[d.getAsInt() - 1]);
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("time", period.get("time").getAsString());
                    item.addProperty("week", week.toString());
                    data.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("study_time_switch", card.get("classMode").getAsInt());
                answer.add("data", data);
                return answer.toString();
            }
        });
        // student_number, mode ("1" on, "0" off) → {} ; {"error":{..}} when refused
        router.route("/ecard/classPattern/switch", p -> {
            Account user = signedIn(store, p);
            String mode = p.getOrDefault("mode", "");
            if (!"1".equals(mode) && !"0".equals(mode)) {
                return Router.error(1, "参数错误");
            }
            synchronized (store) {
                JsonObject card = studentCard(store, user, p.get("student_number"));
                if (card == null) {
                    return Router.error(3104, "学生没有绑定学生卡");
                }
                card.addProperty("classMode", Integer.parseInt(mode));
            }
            return "{}";
        });
        // card_no, type (contact, family, sos) → CardContactResult {success, msg, data:{phone:name}}
        router.route("/ecard/numbers", p -> {
            Account user = signedUser(store, p);
            if (user == null) {
                return cardResult(false, "身份验证失败，请重新登录");
            }
            String list = listName(p.get("type"));
            synchronized (store) {
                JsonObject card = userCard(store, user, p.get("card_no"));
                if (card == null || isTelpo(card) || list == null) {
                    return cardResult(false, "学生卡不存在或未绑定");
                }
                JsonObject data = new JsonObject();
                for (JsonElement e : card.getAsJsonArray(list)) {
                    data.addProperty(e.getAsJsonObject().get("phone").getAsString(),
                            e.getAsJsonObject().get("name").getAsString());
                }
                JsonObject answer = JsonParser.parseString(cardResult(true, "")).getAsJsonObject();
                answer.add("data", data);
                return answer.toString();
            }
        });
        // card_no, type, data ({phone:name}, the whole list) → CardContactResult {success, msg}
        router.route("/ecard/numbers/set", p -> {
            Account user = signedUser(store, p);
            if (user == null) {
                return cardResult(false, "身份验证失败，请重新登录");
            }
            String list = listName(p.get("type"));
            JsonObject data;
            try {
                data = JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return cardResult(false, "号码格式不正确");
            }
            int max = "sos".equals(list) ? CARD_SOS_MAX : CARD_CONTACT_MAX;
            if (data.size() > max) {
                return cardResult(false, "最多只能设置" + max + "个号码");
            }
            JsonArray numbers = new JsonArray();
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                numbers.add(number(e.getValue().getAsString(), e.getKey()));
            }
            synchronized (store) {
                JsonObject card = userCard(store, user, p.get("card_no"));
                if (card == null || isTelpo(card) || list == null) {
                    return cardResult(false, "学生卡不存在或未绑定");
                }
                card.add(list, numbers);
            }
            return cardResult(true, "保存成功");
        });
    }

    // ---- the TianBo (Telpo) platform: cards by imei (the card number)

    private static void registerTelpo(Router router, Store store) {
        // → TelpoTokenBean {code, data:{accessToken, expirationTime (s)}}
        router.route("/telpo/token", p -> {
            Account user = signedUser(store, p);
            if (user == null) {
                return telpo(401, "身份验证失败", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            synchronized (store) {
                tokens(store).addProperty(token, user.registerName);
            }
            JsonObject data = new JsonObject();
            data.addProperty("accessToken", token);
            data.addProperty("expirationTime", 7200);
            return telpo(0, "", data);
        });
        // access_token, imei, device_id, redirect_url → TelpoSecurityUrl {code, message, data:{redirectUrl}}
        router.route("/telpo/securityUrl", p -> {
            Account user = signedUser(store, p);
            synchronized (store) {
                JsonElement owner = tokens(store).get(p.getOrDefault("access_token", ""));
                if (user == null || owner == null || !owner.getAsString().equals(user.registerName)) {
                    return telpo(401, "访问令牌无效", null);
                }
                if (telpoCard(store, user, p.get("imei")) == null) {
                    return telpo(404, "设备不存在", null);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("redirectUrl", store.baseUrl() + "/telpo/page/security?imei=" + p.get("imei"));
            return telpo(0, "", data);
        });
        // imei → TelpoClassPatternTimeResult {code, data:{status}}
        router.route("/telpo/classPattern/status", p -> {
            Account user = signedUser(store, p);
            synchronized (store) {
                JsonObject card = user == null ? null : telpoCard(store, user, p.get("imei"));
                if (card == null) {
                    return telpo(404, "设备不存在", null);
                }
                JsonObject data = new JsonObject();
                data.addProperty("status", card.get("classMode").getAsInt() == 1);
                return telpo(0, "", data);
            }
        });
        // imei, status ("true"/"false") → TelpoCardContactResult {code, msg}
        router.route("/telpo/classPattern/switch", p -> {
            Account user = signedUser(store, p);
            synchronized (store) {
                JsonObject card = user == null ? null : telpoCard(store, user, p.get("imei"));
                if (card == null) {
                    return telpoResult(404, "设备不存在");
                }
                card.addProperty("classMode", "true".equals(p.get("status")) ? 1 : 0);
            }
            return telpoResult(0, "设置成功");
        });
        // imei → TelpoClassPatternTimeResult {code, data:{status, items:[{datetime, weekdays}]}}: one item per
        // period and day, day by day (Monday first)
        router.route("/telpo/classPattern", p -> {
            Account user = signedUser(store, p);
            synchronized (store) {
                JsonObject card = user == null ? null : telpoCard(store, user, p.get("imei"));
                if (card == null) {
                    return telpo(404, "设备不存在", null);
                }
                JsonArray items = new JsonArray();
                for (int day = 1; day <= 7; day++) {
                    for (JsonElement e : card.getAsJsonArray("periods")) {
                        for (JsonElement d : e.getAsJsonObject().getAsJsonArray("weekdays")) {
                            if (d.getAsInt() == day) {
                                JsonObject item = new JsonObject();
                                item.addProperty("datetime", e.getAsJsonObject().get("time").getAsString());
                                item.addProperty("weekdays", day);
                                items.add(item);
                            }
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("status", card.get("classMode").getAsInt() == 1);
                data.add("items", items);
                return telpo(0, "", data);
            }
        });
        // imei, key (whiteList, familyNo, sos), value ([{contactName, mobile, pressKey}], the whole list)
        // → TelpoCardContactResult {code, msg}
        router.route("/telpo/param/set", p -> {
            Account user = signedUser(store, p);
            String list = listName(p.get("key"));
            JsonArray value;
            try {
                value = JsonParser.parseString(p.getOrDefault("value", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                return telpoResult(400, "参数格式不正确");
            }
            int max = "sos".equals(list) ? TELPO_SOS_MAX : "contact".equals(list) ? TELPO_WHITE_LIST_MAX : Integer.MAX_VALUE;
            if (value.size() > max) {
                return telpoResult(400, "最多只能设置" + max + "个号码");
            }
            JsonArray numbers = new JsonArray();
            for (JsonElement e : value) {
                JsonObject bean = e.getAsJsonObject();
                JsonObject number = number(bean.get("contactName").getAsString(), bean.get("mobile").getAsString());
                if (bean.has("pressKey")) {
                    number.addProperty("pressKey", bean.get("pressKey").getAsString());
                }
                numbers.add(number);
            }
            synchronized (store) {
                JsonObject card = user == null ? null : telpoCard(store, user, p.get("imei"));
                if (card == null || list == null) {
                    return telpoResult(404, "设备不存在");
                }
                card.add(list, numbers);
            }
            return telpoResult(0, "设置成功");
        });
        // imei, type → TelpoFanilyNo {code, message, data:[{mobile, contactName}]}
        router.route("/telpo/numbers", p -> {
            Account user = signedUser(store, p);
            String list = listName(p.get("type"));
            synchronized (store) {
                JsonObject card = user == null ? null : telpoCard(store, user, p.get("imei"));
                if (card == null || list == null) {
                    return telpo(404, "设备不存在", null);
                }
                JsonArray data = new JsonArray();
                for (JsonElement e : card.getAsJsonArray(list)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("mobile", e.getAsJsonObject().get("phone").getAsString());
                    item.addProperty("contactName", e.getAsJsonObject().get("name").getAsString());
                    data.add(item);
                }
                return telpo(0, "", data);
            }
        });
        // data = TelpoDeviceMessage {imeis:[..], senderNumber, relationShip, smsContent} → {code, message}; the text
        // is kept on each card
        router.route("/telpo/device/message", p -> {
            Account user = signedUser(store, p);
            JsonObject message;
            try {
                message = JsonParser.parseString(p.getOrDefault("data", "")).getAsJsonObject();
            } catch (RuntimeException e) {
                return telpoResult(400, "参数格式不正确");
            }
            String content = message.has("smsContent") ? message.get("smsContent").getAsString() : "";
            if (content.trim().isEmpty() || !message.has("imeis")) {
                return telpoResult(400, "消息不能为空");
            }
            synchronized (store) {
                for (JsonElement imei : message.getAsJsonArray("imeis")) {
                    if (user == null || telpoCard(store, user, imei.getAsString()) == null) {
                        return telpoResult(404, "设备不存在");
                    }
                }
                for (JsonElement imei : message.getAsJsonArray("imeis")) {
                    JsonObject kept = new JsonObject();
                    kept.addProperty("relationShip", message.has("relationShip") ? message.get("relationShip").getAsString() : "");
                    kept.addProperty("smsContent", content);
                    card(store, imei.getAsString()).getAsJsonArray("messages").add(kept);
                }
            }
            return telpoResult(0, "发送成功");
        });
    }

    // ---- helpers (callers hold the store's lock where they read or change ecard())

    /** The account's student: itself for a student, its student_number for a parent; "" when none. */
    private static String studentOf(Account user) {
        String student = "1".equals(user.type) ? user.registerName : user.student_number;
        return student == null ? "" : student;
    }

    static JsonObject card(Store store, String cardNo) {
        JsonObject cards = store.ecard().getAsJsonObject("cards");
        return cardNo == null || !cards.has(cardNo) ? null : cards.getAsJsonObject(cardNo);
    }

    private static String boundCard(Store store, String student) {
        JsonElement cardNo = store.ecard().getAsJsonObject("bindings").get(student);
        return cardNo == null ? null : cardNo.getAsString();
    }

    private static String holderOf(Store store, String cardNo) {
        for (Map.Entry<String, JsonElement> e : store.ecard().getAsJsonObject("bindings").entrySet()) {
            if (e.getValue().getAsString().equals(cardNo)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The card, when it is the one bound to the user's student. */
    private static JsonObject userCard(Store store, Account user, String cardNo) {
        String bound = boundCard(store, studentOf(user));
        return bound != null && bound.equals(cardNo) ? card(store, bound) : null;
    }

    /** The student-card platform's card of the named student, when that is the user's student. */
    private static JsonObject studentCard(Store store, Account user, String student) {
        if (student == null || !student.equals(studentOf(user))) {
            return null;
        }
        String bound = boundCard(store, student);
        JsonObject card = bound == null ? null : card(store, bound);
        return card == null || isTelpo(card) ? null : card;
    }

    private static JsonObject telpoCard(Store store, Account user, String imei) {
        JsonObject card = userCard(store, user, imei);
        return card != null && isTelpo(card) ? card : null;
    }

    private static boolean isTelpo(JsonObject card) {
        return "5".equals(card.get("cardProvider").getAsString());
    }

    private static JsonObject tokens(Store store) {
        if (!store.ecard().has("telpoTokens")) {
            store.ecard().add("telpoTokens", new JsonObject());
        }
        return store.ecard().getAsJsonObject("telpoTokens");
    }

    /** The card's list for a type of either platform; null for an unknown type. */
    private static String listName(String type) {
        if ("contact".equals(type) || "whiteList".equals(type)) {
            return "contact";
        }
        if ("family".equals(type) || "familyNo".equals(type)) {
            return "family";
        }
        return "sos".equals(type) ? "sos" : null;
    }

    private static JsonObject number(String name, String phone) {
        JsonObject number = new JsonObject();
        number.addProperty("name", name);
        number.addProperty("phone", phone);
        return number;
    }

    private static String cardResult(boolean success, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("msg", msg);
        return answer.toString();
    }

    private static String telpo(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer.toString();
    }

    private static String telpoResult(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer.toString();
    }
}
