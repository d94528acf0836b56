/*
 * Fetches the app configuration for the signed-in user and keeps its adInfo text in the
 * preferences under a per-user key. getAdInfoKey builds that key. refresh sends the user's name
 * and type, stores the parsed adInfo, then passes it to the optional listener. Nothing happens
 * without a signed-in user.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's configuration from the server: the signed-in user's advert information, kept in the preferences. */
public class AppConfig {
    /**
     * The instance is created eagerly, so getInstance needs no locking.
     */
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public String getAdInfoKey() {
        User user = ProcessUtil.getUser(UxinApplication.getContext());
        // For example, user id 1001 gives "ad_info_1001". With no user, the key is just
        // "ad_info_".
        return "ad_info_" + (user == null ? "" : user.getUserId());
    }

    /** Fetches the configuration and keeps its advert information; the listener, when given, gets it too. */
    public void refresh(final Response.Listener<String> listener) {
        final Context context = UxinApplication.getContext();
        User user = ProcessUtil.getUser(context);
        // With no user, no request is sent and the listener is never called.
        if (user == null) {
            return;
        }
        VcomApi api = new VcomApi(ApiHelper.getApiUrl(R.string.url_app_config));
        api.addParams("user_name", user.getRegisterName());
        api.addParams("user_type", user.getType());
        // The key is taken before the request, so the answer is saved under the user who asked,
        // even if the session changes before it arrives.
        final String key = getAdInfoKey();
        RequestManager.doRequest(new VCRequest<String>(context, api, new Response.Listener<String>() {
            @Override
            public void onResponse(String adInfo) {
                // The value is stored before the listener runs, so code that reads the preference
                // from the listener sees the new value.
                PreferencesUtils.putString(context, key, adInfo);
                if (listener != null) {
                    listener.onResponse(adInfo);
                }
            }
        }, null, new IParser<String>() {
            @Override
            public String parse(String json) throws DataParseError {
                try {
                    // optString gives "" when adInfo is missing, while JSON that cannot be parsed
                    // becomes a DataParseError.
                    return new JSONObject(json).optString("adInfo");
                } catch (JSONException e) {
                    throw new DataParseError(e);
                }
            }
        }), context);
    }
}
