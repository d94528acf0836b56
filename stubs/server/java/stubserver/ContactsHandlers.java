// Stand-in for the app's backend (see StubServer): contacts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

/** ContactsApi.syncContacts. */
final class ContactsHandlers {

    private ContactsHandlers() {
    }

    static void register(Router router, Store store) {
        // common params: user_name, device_type, device_identifier, time, security_sign
        // → {"user":User, "groups":[the user's groups with their members, as /api/group/members answers each]}
        router.route("/api/contacts/sync", p -> {
            Account account = signedIn(store, p);
            JsonObject answer = new JsonObject();
            answer.add("user", UserHandlers.user(store, account, store.openSession(account)));
            JsonArray groups = new JsonArray();
            for (JsonObject group : store.groups()) {
                if (ChatHandlers.isMember(group, account)) {
                    groups.add(ChatHandlers.members(store, group));
                }
            }
            answer.add("groups", groups);
            return answer.toString();
        });
    }

    /** The account named by user_name when the common params carry its signature, else null. */
    static Account signedUser(Store store, Map<String, String> p) {
        Account account = store.account(p.get("user_name"));
        return account != null && signed(account, p) ? account : null;
    }

    /** The same; without one the call ends with the business error 1002 (HTTP 200) the app expects. */
    static Account signedIn(Store store, Map<String, String> p) throws Router.HttpError {
        Account account = signedUser(store, p);
        if (account == null) {
            throw new Router.HttpError(200, Router.error(1002, "身份验证失败，请重新登录"));
        }
        return account;
    }

    /** security_sign = SHA-1 hex of user_name + MD5(password) + device_identifier + time (SHAUtil.generateCode). */
    static boolean signed(Account account, Map<String, String> p) {
        String sign = p.get("security_sign");
        long time;
        try {
            time = Long.parseLong(p.get("time"));
        } catch (RuntimeException e) {
            return false;
        }
        if (sign == null) {
            return false;
        }
        String prefix = account.registerName + account.passwordMd5 + p.getOrDefault("device_identifier", "");
        return sign.equalsIgnoreCase(sha1(prefix + time));
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
