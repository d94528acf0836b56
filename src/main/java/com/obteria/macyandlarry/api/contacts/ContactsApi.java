/*
 * Synchronises the current user's contacts and asks the server to rebuild them. syncContacts sends
 * the request, and its local processor replaces the stored groups and passes the user record to an
 * optional caller processor. The success listener itself gets only null, so callers read the
 * result from the local store. updateContacts only checks its answer for an error.
 */
package com.obteria.macyandlarry.api.contacts;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.database.FriendGroupDao;
import com.obteria.macyandlarry.entity.FriendGroup;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.common.exception.DBError;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

/**
 * 通讯录接口。
 */
public class ContactsApi extends ApiHelper {

    /* 同步应答 {"user":{...},"groups":[{"groupId",...,"friends":[...]}]}：用户资料和用户所在的群组及其成员 */
    private static class Contacts {
        /**
         * Filled from the answer's user and groups keys when JsonParser reads it; either may be
         * absent and then stays null.
         */
        User user;
        List<FriendGroup> groups;
    }

    /**
     * 同步当前用户的通讯录。
     */
    public static void syncContacts(Context context, Response.Listener<Void> listener,
                                    Response.ErrorListener errorListener) {
        // Without a user processor the user record in the answer is not saved; only the groups
        // are.
        syncContacts(context, listener, errorListener, null);
    }

    /**
     * 同步当前用户的通讯录；应答里的用户资料交给 userProcessor 保存（保留本地的密码和域名）。
     */
    public static void syncContacts(Context context, final Response.Listener<Void> listener,
                                    Response.ErrorListener errorListener, final LocalProcessor<User> userProcessor) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_sync_contacts));
        addCommonParams(api);
        VCRequest<Contacts> request = new VCRequest<Contacts>(context, api, new Response.Listener<Contacts>() {
            @Override
            public void onResponse(Contacts response) {
                if (listener != null) {
                    // The parsed Contacts is dropped here; its data reaches callers only through
                    // save2Local below.
                    listener.onResponse(null);
                }
            }
        }, errorListener, new JsonParser<Contacts>(new TypeToken<Contacts>() {
        })) {
        };
        request.setLocalProcessor(new LocalProcessor<Contacts>() {
            @Override
            public void save2Local(Context context, Contacts contacts) throws DBError {
                // 群组换成应答里的(成员存入本地联系人)，联系人和群组的名称从这里查
                if (contacts.groups != null) {
                    // A null groups list keeps the stored groups untouched; an empty list deletes
                    // them all and saves none.
                    FriendGroupDao groupDao = new FriendGroupDao();
                    groupDao.deleteAll(context);
                    for (FriendGroup group : contacts.groups) {
                        groupDao.saveFriendGroup(context, group);
                    }
                }
                User user = contacts.user;
                // Returning here still keeps the groups saved above.
                if (user == null || userProcessor == null) {
                    return;
                }
                User current = ProcessUtil.getUser(context);
                // With no signed-in user stored locally, the answer's user is saved with whatever
                // password and domain the answer carries.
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
        // Any answer that is not an error object counts as success, including text that is not an
        // object at all, since checkError skips it; the listener gets null.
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
