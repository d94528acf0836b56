// Stand-in for the app's backend (see StubServer): single sign-on (SSO info, consent) and the upload token.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** ApiHelper.requestSsoLogin / fetchSsoAuthInfo / requestUploadToken, RequestApi.agreeInfoUse. */
final class SsoHandlers {

    private SsoHandlers() {
    }

    static void register(Router router, Store store) {
        // data = {"appFlg","inputname","username"(3DES),"pwd","isPortal","token","device_identifier"} → SSOAuthInfo.
        // The account is the one named by inputname; it must be allowed to sign in (authFlg 100/84 otherwise).
        router.route("/sso/login", p -> {
            String name;
            try {
                name = JsonParser.parseString(p.get("data")).getAsJsonObject().get("inputname").getAsString();
            } catch (RuntimeException e) {
                return Router.error(1, "参数错误");
            }
            Account account = store.account(name);
            if (account == null) {
                return Router.error(1001, "用户不存在");
            }
            String refusal = UserHandlers.refusal(store, account);
            return refusal != null ? refusal : UserHandlers.sso(store, account, store.openSession(account)).toString();
        });
        // ut → the consent is recorded for its account; {"status":{"code":"1",..}} (the app ignores the answer)
        router.route("/sso/agreeInfoUse", p -> {
            Account account = store.session(p.get("ut"));
            if (account == null) {
                return Router.error(1002, "登录已过期，请重新登录");
            }
            store.agreeInfoUse(account);
            return status(1, "ok");
        });
        // user_name, user_password (MD5) → SSOUploadInfo {"token"}
        router.route("/upload/token", p -> {
            Account account = store.account(p.get("user_name"));
            if (account == null || !store.passwordMatches(account, p.get("user_password"))) {
                return Router.error(1001, "用户名或密码错误");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("token", store.issueUploadToken(account.registerName));
            return answer.toString();
        });
    }

    static String status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", String.valueOf(code));
        status.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer.toString();
    }
}
