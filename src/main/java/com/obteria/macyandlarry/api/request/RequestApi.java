/*
 * Sign-in calls. Area domains come from a domain service whose address a preference can override,
 * while relation accounts, password logins and token logins go to the API server. The two logins
 * share one parameter builder and one request builder that attaches the caller's local processor.
 * The WeChat token exchange and the consent call hand back answer text without reading it.
 */
package com.obteria.macyandlarry.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;

import java.util.List;

/**
 * 登录相关的接口：区域域名、关联帐号、登录、微信登录、个人信息使用授权。
 */
public class RequestApi extends ApiHelper {

    /* 偏好设置里覆盖区域域名服务地址的键 */
    public static final String KEY_DOMAIN_SERVICE_URL = "domain_service_url";

    /**
     * 区域域名服务的地址：偏好设置 domain_service_url，未设置时用资源 domain_service_url。
     */
    private static String getDomainServiceUrl(Context context) {
        // An empty stored value counts as unset, so setting the preference to empty text restores
        // the resource address.
        String url = PreferencesUtils.getString(context, KEY_DOMAIN_SERVICE_URL, "");
        return TextUtils.isEmpty(url) ? context.getString(R.string.domain_service_url) : url;
    }

    /**
     * 查询区域的服务域名。
     */
    public static void getDomain(String areaId, Context context, Response.Listener<Domain> listener,
                                 Response.ErrorListener errorListener) {
        // Domain calls use the domain service address instead of getApiServerUrl and add no shared
        // user parameters.
        VcomApi api = new VcomApi(getDomainServiceUrl(context) + context.getString(R.string.url_get_domain));
        api.addParams("area_id", areaId);
        RequestManager.doRequest(new VCRequest<Domain>(context, api, listener, errorListener,
                new JsonParser<Domain>(new TypeToken<Domain>() {
                })) {
        }, context);
    }

    /**
     * 查询全部区域的服务域名。
     */
    public static void getDomainList(Context context, Response.Listener<List<Domain>> listener,
                                     Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getDomainServiceUrl(context) + context.getString(R.string.url_domain_list));
        // Read with JsonParser like the other lists; an error object fails rather than giving an
        // empty list.
        RequestManager.doRequest(new VCRequest<List<Domain>>(context, api, listener, errorListener,
                new JsonParser<List<Domain>>(new TypeToken<List<Domain>>() {
                })) {
        }, context);
    }

    /**
     * 查询登录名（帐号或手机号）下的关联帐号。
     */
    public static void getRelationAccounts(Context context, String userName, Response.Listener<List<Friend>> listener,
                                           Response.ErrorListener errorListener,
                                           LocalProcessor<List<Friend>> localProcessor) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_relation_accounts));
        api.addParams("user_name", userName);
        // No shared user parameters here; the account is named only by user_name and the device
        // type.
        api.addParams("device_type", getDeviceType());
        VCRequest<List<Friend>> request = new VCRequest<List<Friend>>(context, api, listener, errorListener,
                new JsonParser<List<Friend>>(new TypeToken<List<Friend>>() {
                })) {
        };
        request.setLocalProcessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 帐号密码登录，应答为登录用户。
     */
    public static void login(Context context, String userName, String pwd, Response.Listener<User> listener,
                             Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_login));
        // Login sends the user name, hashed password, device type, device id and time; no shared
        // user parameters are added.
        addLoginParams(context, api, userName, pwd);
        doUserRequest(context, api, listener, errorListener, localProcessor);
    }

    /**
     * 用一次性 token 登录（微信登录绑定后），应答为登录用户。
     */
    public static void loginWithToken(Context context, String userName, String pwd, String token,
                                      Response.Listener<User> listener, Response.ErrorListener errorListener,
                                      LocalProcessor<User> localProcessor) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_login_with_token));
        addLoginParams(context, api, userName, pwd);
        // The token is added after the common login fields, so the two login calls differ only by
        // URL and this parameter.
        api.addParams("token", token);
        doUserRequest(context, api, listener, errorListener, localProcessor);
    }

    private static void addLoginParams(Context context, VcomApi api, String userName, String pwd) {
        api.addParams("user_name", userName);
        // The password travels as its MD5 digest; a null or empty password is sent as empty text
        // rather than the digest of empty text.
        api.addParams("user_password", TextUtils.isEmpty(pwd) ? "" : Md5Util.getMD5(pwd));
        api.addParams("device_type", getDeviceType());
        api.addParams("device_identifier", DeviceUtil.getId(context));
        api.addParams("time", String.valueOf(getCurrentTime()));
    }

    private static void doUserRequest(Context context, VcomApi api, Response.Listener<User> listener,
                                      Response.ErrorListener errorListener, LocalProcessor<User> localProcessor) {
        VCRequest<User> request = new VCRequest<User>(context, api, listener, errorListener,
                new JsonParser<User>(new TypeToken<User>() {
                })) {
        };
        // The caller's LocalProcessor is given the parsed User to store, as in ContactsApi.
        request.setLocalProcessor(localProcessor);
        RequestManager.doRequest(request, context);
    }

    /**
     * 用微信授权码换取 access_token 和 openid，应答原文（JSON）交给监听。
     */
    public static void getWeixinAccessToken(Context context, String code, Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_wx_access_token));
        api.addParams("code", code);
        // The listener gets the answer text; unlike the JsonParser-based calls, it is not checked
        // for error fields here.
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, errorListener, IParser.RAW) {
        }, context);
    }

    /**
     * 同意个人信息使用授权，不关心结果。
     */
    public static void agreeInfoUse(Context context, String ssoUrl, String ut) {
        // The address is the given SSO server, not the API server; with both listeners null, the
        // result and any failure are ignored.
        VcomApi api = new VcomApi(ssoUrl + context.getString(R.string.url_agree_info_use));
        api.addParams("ut", ut);
        RequestManager.doRequest(new VCRequest<String>(context, api, null, null, IParser.RAW) {
        }, context);
    }
}
