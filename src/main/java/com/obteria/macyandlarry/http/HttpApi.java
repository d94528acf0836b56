/*
 * Process-wide singleton that makes blocking server calls. Its one call fetches a friend's
 * profile: it signs the request with the account name, the MD5 of the password, the device id and
 * the current time. FRIEND_PARSER then turns the reply into a Friend.
 */
package com.obteria.macyandlarry.http;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONObject;

/**
 * Server calls waited for on the calling thread (never the main thread), signed with the account given.
 */
public class HttpApi {
    /**
     * Created lazily, under the class lock, in getInstance.
     */
    private static HttpApi instance;
    private final Context context;

    private HttpApi(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so two threads calling at the same time cannot create two instances; the first
     * caller's context is the one kept.
     */
    public static synchronized HttpApi getInstance(Context context) {
        if (instance == null) {
            instance = new HttpApi(context);
        }
        return instance;
    }

    /** A {"friend":{...}} answer: the friend, or null when the answer has none. */
    private static final IParser<Friend> FRIEND_PARSER = new IParser<Friend>() {
        @Override
        public Friend parse(String json) throws DataParseError {
            com.obteria.macyandlarry.api.parser.JsonParser.checkError(json);
            try {
                // optJSONObject gives null when "friend" is missing or is not an object, and that
                // becomes a null result rather than an error.
                JSONObject friend = new JSONObject(json).optJSONObject("friend");
                return friend == null ? null : GsonUtil.fromJson(friend.toString(), Friend.class);
            } catch (org.json.JSONException e) {
                // Malformed JSON is rethrown as DataParseError, so callers deal with a single
                // parse-error type.
                throw new DataParseError(e);
            }
        }
    };

    /**
     * The profile of user userId, asked as the account registerName (plain password) on device deviceId.
     */
    public Friend getFriendInfo(String registerName, String password, String deviceId, String userId)
            throws VolleyError {
        // Read once, so the time param and the signature use the same value; reading the clock
        // twice could make them differ.
        long time = System.currentTimeMillis();
        VcomApi api = new VcomApi(ApiHelper.getApiServerUrl() + context.getString(R.string.url_friend_info));
        api.addParams("user_name", registerName);
        api.addParams("device_type", "2");
        api.addParams("device_identifier", deviceId);
        api.addParams("time", String.valueOf(time));
        // The signature is built from the MD5 of the password, and the plain password is not added
        // as a param.
        api.addParams("security_sign", SHAUtil.generateCode(registerName, Md5Util.getMD5(password), deviceId, time));
        api.addParams("user_id", userId);
        // The cast matches FRIEND_PARSER's result type; a reply with no friend comes back as null.
        return (Friend) SynRequest.instance(context, api, FRIEND_PARSER).getResult();
    }
}
