/*
 * Builds request URLs and common request parameters for the app's server APIs, using the logged-in
 * user from ProcessUtil and that user's Domain, or DomainManager's domain when no user is logged
 * in. Most per-service URL getters join a domain base URL with a string-resource path. When there
 * is no user or no domain, they post a login-expired toast on the main thread and return "".
 * addCommonParams stamps each request built by api() with user name, device type, device id, a
 * millisecond time and, when a password is stored, a signature over that same time. SSO login
 * comes in an asynchronous form through RequestManager and a blocking form through SynRequest, and
 * both send the same JSON "data" payload. getApiServerUrl and getPublishBaseUrl share a lazily
 * filled host cache in the static Init.SERVICEIP.
 */
package com.obteria.macyandlarry.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.api.parser.SsoAuthInfoParser;
import com.obteria.macyandlarry.api.parser.SsoUploadInfoParser;
import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.entity.SSOAuthInfo;
import com.obteria.macyandlarry.entity.SSOUploadInfo;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.Des3Util;
import com.obteria.macyandlarry.util.DeviceUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.Md5Util;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.obteria.macyandlarry.util.SHAUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.SynRequest;
import com.valrivel.common.http.request.VCRequest;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.register.manager.DomainManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于给接口拼接公共的参数
 */
public class ApiHelper {
    /**
     * Captured once when the class loads; every static helper that takes no Context uses it for
     * resources, preferences, device id and toasts.
     */
    protected static Context appContext = UxinApplication.getContext();
    private static String CHARSET = "UTF-8";//默认使用UTF-8
    protected static final String DEVICE_TYPE = "2"; //设备类型  1,手机，2，平板,3，PC,4mac

    /**
     * 生成鉴权用的安全签名
     */
    protected static String getSecuritySign(long time) {
        // The time argument must be the same value sent as the "time" parameter, as
        // addCommonParams does, because it is one of the four inputs to the hash alongside the
        // name, the MD5 of the stored password and the device id.
        String user_name = getRegisterName();
        String password = Md5Util.getMD5(getPassword2());
        String deviceId = getDeviceId();
        return SHAUtil.generateCode(user_name, password, deviceId, time);
    }

    /**
     * 拼接出完整的API接口url。
     */
    public static String getApiUrl(int resId) {
        // The API host comes from the cached Init.SERVICEIP, filled on first use by
        // getApiServerUrl.
        return getApiServerUrl() + appContext.getResources().getString(resId);
    }

    /**
     * 拼接出完整的推送接口url。
     */
    public static String getPublishUrl(Context context, int resId) {
        return getPublishBaseUrl() + context.getResources().getString(resId);
    }

    /**
     * 拼接出推送图片服务器的路径的url，通过相对路径，拼接出可用的绝对路径
     */
    public static String resolvePublishPath(Context context, String urlPath) {
        String urlBase = ApiHelper.getPublishBaseUrl();
        String url = urlBase.substring(0, urlBase.lastIndexOf("/")) + urlPath;
        return url;
    }

    /**
     * 请求sso登录
     *
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public static void requestSsoLogin(Response.Listener<SSOAuthInfo> listener, Response.ErrorListener errorListener) {
        // With no logged-in user this returns "" and shows the expiry toast, and the request is
        // still built and sent.
        final String username = getRegisterName();
        // The name is 3DES-encrypted (isEncrypt 1) and sent as "username", while the plain name
        // goes as "inputname".
        Des3Util des3Util = new Des3Util();
        des3Util.setKeyStr("YOUR_3DES_KEY");
        des3Util.setIsEncrypt(1);
        des3Util.setMessage(username);
        final String usernameEnoyed = des3Util.Vcom3DESChiper();

        String url = getSsoUrl(R.string.url_sso_login);
        VcomApi api = new VcomApi(url);
        // {"appFlg":"xxx","inputname":"xxx","pwd":"xxxx","username":"xxx","isPortal":"0"}
        JSONObject data = new JSONObject();
        try {
            data.put("appFlg", "uxin");
            data.put("inputname", username);
            data.put("username", usernameEnoyed);
            data.put("pwd", "");
            data.put("isPortal", "1");
            // Token is the stored "sso_token" preference, "#", and Unix seconds (not milliseconds
            // as in "time"); stored "abc" at 1700000000 s encodes "abc#1700000000".
            String token = PreferencesUtils.getString(appContext, "sso_token", "") + "#" + System.currentTimeMillis() / 1000;
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON value.
            token = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
            data.put("token", token);
            data.put("device_identifier", getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole JSON object travels as one string parameter named "data".
        api.addParams("data", data.toString());

        // An anonymous VCRequest subclass with no overrides; RequestManager queues it and
        // SsoAuthInfoParser turns the reply into the SSOAuthInfo handed to listener.
        RequestManager.doRequest(new VCRequest<SSOAuthInfo>(appContext, api, listener, errorListener, new SsoAuthInfoParser()) {
        }, appContext);
    }

    /**
     * 加入通用的参数
     */
    protected static void addCommonParams(VcomApi api) {
        //公共参数
        Map<String, String> params = new ArrayMap<>();
        params.put("user_name", getRegisterName());
        params.put("device_type", DEVICE_TYPE);
        params.put("device_identifier", getDeviceId());
        // One time value feeds both "time" and the signature so the two always match.
        long time = getCurrentTime();
        params.put("time", time + "");
        // Without a stored password, no security_sign is added.
        if (!StringUtil.isEmpty(getPassword2())) {
            params.put("security_sign", getSecuritySign(time));
        }
        // putAll overwrites any parameter the caller already set under the same keys.
        api.getParams().putAll(params);
    }

    /** 接口服务(api)上的地址 urlRes，带通用参数 */
    protected static VcomApi api(Context context, int urlRes) {
        // The common parameters, including the time stamp, are fixed when the api is built, not
        // when it is sent.
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(urlRes));
        addCommonParams(api);
        return api;
    }

    /** 异步请求，应答按 type 解析后交给 listener */
    protected static <T> void request(Context context, VcomApi api, TypeToken<T> type, Response.Listener<T> listener,
                                      Response.ErrorListener errorListener) {
        // JsonParser takes the TypeToken so the generic T, such as a List of beans, is kept for
        // parsing.
        RequestManager.doRequest(new VCRequest<T>(context, api, listener, errorListener, new JsonParser<T>(type)),
                context);
    }


    protected static long getCurrentTime() {
        return System.currentTimeMillis();
    }


    protected static String getDeviceId() {
        return DeviceUtil.getId(appContext);
    }

    //current user

    protected static User getCurrentUser() {
        return ProcessUtil.getUser(appContext);
    }

    private static String showLoginExpiredToast() {
        // Posting to the main looper lets the toast be shown from any calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, appContext.getString(R.string.login_expire_message), Toast.LENGTH_SHORT).show();
            }
        });
        // Returning "" lets each getter below return this call's result directly as its fallback.
        return "";
    }

    /**
     * These user-field getters share one shape: a field of the current user, or "" plus the expiry
     * toast when none is logged in.
     */
    protected static String getRegisterName() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getRegisterName();
        }
        return showLoginExpiredToast();
    }

    protected static String getPassword2() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getPassword();
        }
        return showLoginExpiredToast();
    }

    protected static String getSchoolId() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getSchool_id();
        }
        return showLoginExpiredToast();
    }

    protected static String getUserId() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getUserId();
        }
        return showLoginExpiredToast();
    }

    protected static String getAreaId() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getArea_id();
        }
        return showLoginExpiredToast();
    }

    protected static String getUserType() {
        User user = getCurrentUser();
        if (user != null) {
            return user.getType();
        }
        return showLoginExpiredToast();
    }


    @NonNull
    public static String getApiServerUrl() {
        // The host is resolved only while the cache is empty; a logged-in user's domain wins over
        // DomainManager's, and this method never resets it, so a later user or domain change does
        // not alter what it returns.
        if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
            User user = ProcessUtil.getUser(appContext);
            if (user == null) {
                Domain domain = DomainManager.getInstance().getDomain(appContext);
                if (domain != null) {
                    Init.SERVICEIP = domain.getApi_url();
                } else {
                    // Leaves the cache unset, so the next call tries again.
                    LogUtil.e("getApiUrl domain is null");
                }
            } else {
                Init.SERVICEIP = user.getDomain().getApi_url();
            }
        }
        return Init.SERVICEIP;
    }

    protected static String getSsoUrl(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getSso_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }

    protected static String getPlsUrl(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getPls_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }

    /**
     * Builds exactly the same URL as getPlsUrl.
     */
    protected static String getPlsUrlForUser(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getPls_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }


    protected static String getTmsUrl(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getTms_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }

    public static String getTqmsUrl(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getTqms_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }

    public static String getPublishBaseUrl() {
        // Reads and fills the same Init.SERVICEIP cache as getApiServerUrl.
        if (StringUtil.getNotNullStr(Init.SERVICEIP).equals("")) {
            User user = ProcessUtil.getUser(appContext);
            if (user == null) {
                Domain domain = DomainManager.getInstance().getDomain(appContext);
                if (domain != null) {
                    Init.SERVICEIP = domain.getApi_url();
                } else {
                    LogUtil.e("getApiUrl domain is null");
                }
            } else {
                Init.SERVICEIP = user.getDomain().getApi_url();
            }
        }
        return Init.SERVICEIP + ":8080" + "/publish";
    }

    /**
     * 拼接出hdxx服务的完整url串。
     */
    public static String getHdxxUrl(Context context, int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getHdxx_url() + context.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }

    /**
     * 请求上传服务的token
     *
     * @param listener      成功回调
     * @param errorListener 失败回调
     */
    public static void requestUploadToken(Response.Listener<SSOUploadInfo> listener, Response.ErrorListener errorListener) {
        String username = getRegisterName();
        // Only the MD5 hash of the stored password is sent.
        String password = Md5Util.getMD5(getPassword2());
        String url = getUploadUrlForUser(R.string.url_upload_token);
        VcomApi api = new VcomApi(url);
        JSONObject data = new JSONObject();
        try {
            data.put("user_name", username);
            data.put("user_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Name and hashed password go as plain form parameters; the JSON object built above is not
        // attached to the request.
        api.addParams("user_name", username);
        api.addParams("user_password", password);
        RequestManager.doRequest(new VCRequest<SSOUploadInfo>(appContext, api, listener, errorListener, new SsoUploadInfoParser()) {
        }, appContext);
    }

    protected static String getUploadUrlForUser(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                // Uses the logged-in user's domain, whereas getUploadBaseUrl reads DomainManager's
                // domain regardless of login.
                return domain.getUpload_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }

    protected static String getEngUrl(int resId) {
        User user = getCurrentUser();
        if (user != null) {
            Domain domain = user.getDomain();
            if (domain != null) {
                return domain.getEng_url() + appContext.getResources().getString(resId);
            }
        }
        return showLoginExpiredToast();
    }


    protected static String getDeviceType() {
        return DEVICE_TYPE;
    }

    @NonNull
    public static String getUploadBaseUrl() {
        // Starts as "" so a missing domain still returns a non-null string, as @NonNull requires.
        String uploadBaseUrl = "";
        Domain domain = DomainManager.getInstance().getDomain(appContext);
        if (domain != null) {
            uploadBaseUrl = domain.getUpload_url();
        } else {
            LogUtil.e("getApiUrl domain is null");
        }
        return uploadBaseUrl;
    }

    public static String getUploadUrl(int resId) {
        return getUploadBaseUrl() + appContext.getResources().getString(resId);
    }

    /**
     * Blocking counterpart of requestSsoLogin with the identical payload; the parsed result comes
     * straight back, and failures surface as the declared VolleyError.
     */
    public static SSOAuthInfo fetchSsoAuthInfo() throws VolleyError {
        final String username = getRegisterName();
        Des3Util des3Util = new Des3Util();
        des3Util.setKeyStr("YOUR_3DES_KEY");
        des3Util.setIsEncrypt(1);
        des3Util.setMessage(username);
        final String usernameEnoyed = des3Util.Vcom3DESChiper();

        String url = getSsoUrl(R.string.url_sso_login);
        VcomApi api = new VcomApi(url);
        // {"appFlg":"xxx","inputname":"xxx","pwd":"xxxx","username":"xxx","isPortal":"0"}
        JSONObject data = new JSONObject();
        try {
            data.put("appFlg", "uxin");
            data.put("inputname", username);
            data.put("username", usernameEnoyed);
            data.put("pwd", "");
            data.put("isPortal", "1");
            String token = PreferencesUtils.getString(appContext, "sso_token", "") + "#" + System.currentTimeMillis() / 1000;
            token = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
            data.put("token", token);
            data.put("device_identifier", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.addParams("data", data.toString());

        // The parser's output is cast to SSOAuthInfo.
        return (SSOAuthInfo) SynRequest.instance(appContext, api, new SsoAuthInfoParser()).getResult();
    }
}
