package com.obteria.macyandlarry.api.contacts;

import android.content.Context;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;

import org.json.JSONObject;

/**
 * 通讯录接口。
 */
public class ContactsApi extends ApiHelper {

    /* 同步应答 {"user":{...}} 中的用户资料 */
    private static final IParser<User> SYNC_PARSER = new IParser<User>() {
        @Override
        public User parse(String json) throws DataParseError {
            JsonParser.checkError(json);
            try {
                JSONObject user = new JSONObject(json).optJSONObject("user");
                return user == null ? null : GsonUtil.fromJson(user.toString(), User.class);
            } catch (org.json.JSONException e) {
                throw new DataParseError(e);
            }
        }
    };

    /**
     * 同步当前用户的通讯录。
     */
    public static void syncContacts(Context context, Response.Listener<Void> listener,
                                    Response.ErrorListener errorListener) {
        syncContacts(context, listener, errorListener, null);
    }

    /**
     * 同步当前用户的通讯录；应答里的用户资料交给 userProcessor 保存（保留本地的密码和域名）。
     */
    public static void syncContacts(Context context, final Response.Listener<Void> listener,
                                    Response.ErrorListener errorListener, final LocalProcessor<User> userProcessor) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_sync_contacts));
        addCommonParams(api);
        VCRequest<User> request = new VCRequest<User>(context, api, new Response.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (listener != null) {
                    listener.onResponse(null);
                }
            }
        }, errorListener, SYNC_PARSER) {
        };
        request.setLocalProcessor(new LocalProcessor<User>() {
            @Override
            public void save2Local(Context context, User user) throws DBError {
                if (user == null || userProcessor == null) {
                    return;
                }
                User current = ProcessUtil.getUser(context);
                if (current != null) {
                    user.setPassword(current.getPassword());
                    user.setDomain(current.getDomain());
                }
                userProcessor.save2Local(context, user);
            }
        });
        RequestManager.doRequest(request, context);
    }

    /**
     * 请服务端按当前的学校、班级重新生成当前用户的通讯录(如转班之后)。
     */
    public static void updateContacts(Context context, Response.Listener<Void> listener,
                                      Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_update_contacts));
        addCommonParams(api);
        RequestManager.doRequest(new VCRequest<Void>(context, api, listener, errorListener, new IParser<Void>() {
            @Override
            public Void parse(String json) throws DataParseError {
                JsonParser.checkError(json);
                return null;
            }
        }) {
        }, context);
    }
}
