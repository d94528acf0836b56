// Stand-in for the app's backend (see StubServer): sign-in (relation accounts, login, token login, WeChat code).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** RequestApi.getRelationAccounts / login / loginWithToken / getWeixinAccessToken, and the answer shapes they share. */
final class UserHandlers {

    /** Where authFlg 84 sends the user to pay (not served here: payment can't be had). */
    static final String PAY_PATH = "/pay/phone";

    private UserHandlers() {
    }

    static void register(Router router, Store store) {
        // user_name (a user name or a mobile) → [Friend, ...]; [] when nothing matches
        router.route("/api/user/relationAccounts", p -> {
            String name = p.get("user_name");
            Account account = store.account(name);
            List<Account> found = account != null ? List.of(account) : store.byMobile(name);
            JsonArray list = new JsonArray();
            for (Account a : found) {
                list.add(friend(a));
            }
            return list.toString();
        });
        // user_name, user_password (MD5), device_type, device_identifier, time → User, or an error
        router.route("/api/user/login", p -> {
            Account account = store.account(p.get("user_name"));
            if (account == null || !store.passwordMatches(account, p.get("user_password"))) {
                return Router.error(1001, "用户名或密码错误");
            }
            return signIn(store, account);
        });
        // the same plus token (one-time, issued for this user); user_password is "" (checked when given)
        router.route("/api/user/loginWithToken", p -> {
            Account account = store.account(p.get("user_name"));
            String pwd = p.get("user_password");
            if (account == null || (pwd != null && !pwd.isEmpty() && !store.passwordMatches(account, pwd))) {
                return Router.error(1001, "用户名或密码错误");
            }
            if (!store.takeLoginToken(p.get("token"), account.registerName)) {
                return Router.error(1003, "登录凭证无效或已过期");
            }
            return signIn(store, account);
        });
        // code → WeChat's access_token answer. WeChat can't be had: every code is refused the way WeChat does.
        router.route("/api/weixin/accessToken", p -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("errcode", 40029);
            answer.addProperty("errmsg", "invalid code");
            return answer.toString();
        });
    }

    private static String signIn(Store store, Account account) {
        String refusal = refusal(store, account);
        return refusal != null ? refusal : user(store, account, store.openSession(account)).toString();
    }

    /**
     * Why the account may not sign in, in the error shape sign-in reads ({"error":{..,"extra":"{authFlg,..}"}}), or
     * null. Same order as the app's checks: authFlg 100 (must change password) comes first, paid or not; then
     * authFlg 84 (unpaid).
     */
    static String refusal(Store store, Account account) {
        if (account.mustChangePassword) {
            JsonObject extra = new JsonObject();
            extra.addProperty("authFlg", "100");
            extra.addProperty("authInfo", "您的密码过于简单，请修改密码后再登录");
            extra.addProperty("tmpToken", store.issueTmpToken(account.registerName));
            return Router.error(100, "您的密码过于简单，请修改密码后再登录", extra);
        }
        if (!store.isPaid(account.registerName)) {
            JsonObject extra = new JsonObject();
            extra.addProperty("authFlg", "84");
            extra.addProperty("authInfo", "您的帐号尚未开通服务，请缴费后使用");
            extra.addProperty("phonePayUrl", store.baseUrl() + PAY_PATH + "?user_name="
                    + URLEncoder.encode(account.registerName, StandardCharsets.UTF_8));
            return Router.error(84, "您的帐号尚未开通服务，请缴费后使用", extra);
        }
        return null;
    }

    /** The app's User: the account plus yjt_response, its SSO info as a JSON string. */
    static JsonObject user(Store store, Account a, String ut) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", a.userId);
        user.addProperty("registerName", a.registerName);
        user.addProperty("type", a.type);
        user.addProperty("realName", a.realName);
        user.addProperty("mobile", a.mobile);
        user.addProperty("header_image_url", a.header_image_url);
        user.addProperty("school_id", a.school_id);
        user.addProperty("area_id", a.area_id);
        user.addProperty("yjt_response", sso(store, a, ut).toString());
        return user;
    }

    /** The app's SSOAuthInfo. */
    static JsonObject sso(Store store, Account a, String ut) {
        JsonObject sso = new JsonObject();
        sso.addProperty("ut", ut);
        sso.addProperty("infoAllowUseNeed", a.infoAllowUseNeed ? "1" : "0");
        sso.addProperty("infoAllowUseNeedTip", a.infoAllowUseNeed
                ? "为向您提供服务，我们需要使用您的姓名、学校、班级等信息。请阅读并同意后继续使用。" : "");
        sso.addProperty("buyState", store.isPaid(a.registerName) ? "1" : "0");
        sso.addProperty("regFlg", "1");
        sso.addProperty("schoolId", a.school_id);
        sso.addProperty("schoolName", a.schoolName);
        JsonArray classes = new JsonArray();
        for (Account.SchoolClass c : a.classes) {
            JsonObject item = new JsonObject();
            item.addProperty("classId", c.classId);
            item.addProperty("className", c.className);
            classes.add(item);
        }
        sso.add("schoolClasses", classes);
        sso.addProperty("headPhoto", a.header_image_url);
        JsonObject areaInfo = new JsonObject();
        areaInfo.addProperty("areaId", a.area_id);
        sso.add("areaInfo", areaInfo);
        JsonObject studentInfo = SettingsHandlers.studentInfo(store, a);
        if (studentInfo != null) {
            sso.add("studentInfo", studentInfo);
        }
        return sso;
    }

    /** The app's Friend (a relation account). */
    static JsonObject friend(Account a) {
        JsonObject friend = new JsonObject();
        friend.addProperty("userId", a.userId);
        friend.addProperty("registerName", a.registerName);
        friend.addProperty("realName", a.realName);
        friend.addProperty("mobile", a.mobile);
        friend.addProperty("type", a.type);
        friend.addProperty("header_image_url", a.header_image_url);
        friend.addProperty("student_number", a.student_number);
        return friend;
    }
}
