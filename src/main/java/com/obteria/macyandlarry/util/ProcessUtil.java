/*
 * Holds the signed-in user in a static field and as Gson JSON in preferences. getUser loads it
 * from the store on first use; updateUser replaces both copies. The methods that change it lock on
 * the class.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.google.gson.Gson;
import com.obteria.macyandlarry.entity.User;

/** Keeps the signed-in user in the app's preference store and in memory. */
public class ProcessUtil {
    private static final String KEY_USER = "current_user";
    private static User user;

    public static synchronized User getUser(Context context) {
        if (user == null) {
            user = getUserFromDb(context);
        }
        return user;
    }

    public static User getUserFromDb(Context context) {
        // Reads the store directly, without lock or cache, so it can differ from getUser while an
        // update is running.
        return PreferencesUtils.parseJsonToBean(PreferencesUtils.getString(context, KEY_USER, null), User.class);
    }

    public static synchronized void addUser(Context context, User newUser) {
        updateUser(context, newUser);
    }

    /** 记下正在查看的会话(通知不再提示它)；没有登录用户时不记 */
    public static synchronized void updateSessionId(Context context, String sessionId) {
        User current = getUser(context);
        if (current != null) {
            // Changes the cached object in place, then writes it back so the stored copy matches.
            current.setSessionId(sessionId);
            updateUser(context, current);
        }
    }

    public static synchronized void updateUser(Context context, User newUser) {
        user = newUser;
        // A null user stores "" and clears the cache, so the next getUser reloads from the store.
        PreferencesUtils.putString(context, KEY_USER, newUser == null ? "" : new Gson().toJson(newUser));
    }
}
