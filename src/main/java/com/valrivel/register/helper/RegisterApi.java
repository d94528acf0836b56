/*
 * Builds and sends the registration requests. Each public method makes a VcomApi whose URL is the
 * API server base followed by a path string resource, adds form parameters, and hands an anonymous
 * VCRequest to RequestManager. sendValidCode, loadSchools and loadGrades decode the answer as JSON
 * into CodeMessage or lists of School and GradeInfo. The two account checks and the final submit
 * pass the raw answer text to the listener, which reads status or error itself. Account fields
 * come from the caller's AcountInfo2, except in validateEduCode, which reads the account saved by
 * AccountCache, so that account has to be saved before the edu-card check.
 */
package com.valrivel.register.helper;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.obteria.macyandlarry.util.StringUtil;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.parser.IParser;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.register.entity.AcountInfo2;
import com.valrivel.register.entity.GradeInfo;
import com.valrivel.register.entity.School;
import com.valrivel.register.manager.AccountCache;

import java.util.List;

/**
 * 注册相关的接口：发送和校验短信验证码、查学校和年级班级、提交注册。地址为所选区域的 api 服务。
 */
public class RegisterApi extends ApiHelper {

    /**
     * getApiServerUrl is called on every request rather than held here, and the resource path is
     * appended to it directly, so any separator has to be part of one of the two strings.
     */
    private static VcomApi serverApi(Context context, int urlRes) {
        return new VcomApi(getApiServerUrl() + context.getString(urlRes));
    }

    /**
     * Adds the four fields shared by validateMobile, validateEduCode and submitRegister; only role
     * goes through StringUtil.getNotNullStr, and the other three are added exactly as the getters
     * return them.
     */
    private static void addAccountParams(VcomApi api, AcountInfo2 account) {
        api.addParams("mobile", account.getMobile());
        api.addParams("code", account.getValidationCode());
        api.addParams("realname", account.getRealname());
        api.addParams("role", StringUtil.getNotNullStr(account.getRole()));
    }

    /** 应答原文交给 listener（页面自己读 status / error） */
    private static void doRawRequest(Context context, VcomApi api, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        // The empty braces create an anonymous subclass of VCRequest, as every request in this
        // class does; IParser.RAW with String as the result type hands the listener the answer
        // text.
        RequestManager.doRequest(new VCRequest<String>(context, api, listener, errorListener, IParser.RAW) {
        }, context);
    }

    /**
     * 给手机号发送短信验证码，应答为 CodeMessage。
     */
    public static void sendValidCode(Context context, String mobile, Response.Listener<CodeMessage> listener,
                                     Response.ErrorListener errorListener) {
        VcomApi api = serverApi(context, R.string.url_register_send_code);
        api.addParams("mobile", mobile);
        // The anonymous TypeToken subclass keeps the generic type at runtime, which lets
        // JsonParser build a CodeMessage from the answer.
        RequestManager.doRequest(new VCRequest<CodeMessage>(context, api, listener, errorListener,
                new JsonParser<CodeMessage>(new TypeToken<CodeMessage>() {
                })) {
        }, context);
    }

    /**
     * 用手机号和验证码校验帐户（只填姓名和手机号的注册模式）。应答原文：{"status":{"code":1,"message":..}} 或 {"error":{..}}。
     */
    public static void validateMobile(Context context, AcountInfo2 account, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        VcomApi api = serverApi(context, R.string.url_register_validate_mobile);
        addAccountParams(api, account);
        doRawRequest(context, api, listener, errorListener);
    }

    /**
     * 校验验证码并用注册中帐户的教育卡号和密码查教育卡。应答原文：{"error":{..}}，
     * 或 {"isNewReg":"1","username":..}（新帐户），或 {"isNewReg":"0","forRole":"t"|"s","username":..,"teacher"|"student":..}。
     */
    public static void validateEduCode(Context context, String code, Response.Listener<String> listener,
                                       Response.ErrorListener errorListener) {
        VcomApi api = serverApi(context, R.string.url_register_validate_edu_code);
        // Reads the account from preferences; when none is saved it is null, and the account,
        // card_no and card_password parameters are all skipped.
        AcountInfo2 account = AccountCache.getInstance().getAccount(context);
        if (account != null) {
            addAccountParams(api, account);
            api.addParams("card_no", account.getJiaoyuka());
            api.addParams("card_password", account.getPasswrod());
        }
        // The code argument is added last, after any account fields, and it is sent even when no
        // account is saved.
        api.addParams("code", code);
        doRawRequest(context, api, listener, errorListener);
    }

    /**
     * 区域内某学段的学校。
     */
    public static void loadSchools(Context context, String regionCode, String stageCode,
                                   Response.Listener<List<School>> listener, Response.ErrorListener errorListener) {
        VcomApi api = serverApi(context, R.string.url_register_schools);
        api.addParams("region_code", regionCode);
        api.addParams("stage", stageCode);
        // Gson's TypeToken keeps List<School> with its element type, so each element is parsed as
        // a School rather than a generic map.
        RequestManager.doRequest(new VCRequest<List<School>>(context, api, listener, errorListener,
                new JsonParser<List<School>>(new TypeToken<List<School>>() {
                })) {
        }, context);
    }

    /**
     * 学校的年级和班级。
     */
    public static void loadGrades(Context context, String schoolId, Response.Listener<List<GradeInfo>> listener,
                                  Response.ErrorListener errorListener) {
        VcomApi api = serverApi(context, R.string.url_register_grades);
        api.addParams("school_id", schoolId);
        // Same TypeToken pattern as loadSchools, here producing a list of GradeInfo for one school
        // id.
        RequestManager.doRequest(new VCRequest<List<GradeInfo>>(context, api, listener, errorListener,
                new JsonParser<List<GradeInfo>>(new TypeToken<List<GradeInfo>>() {
                })) {
        }, context);
    }

    /**
     * 提交注册：帐户加上选定的学校、年级、班级。应答原文：{"status":{"code":1,"message":..}} 或 {"error":{..}}。
     */
    public static void submitRegister(Context context, AcountInfo2 account, String schoolId, String gradeCode,
                                      String classCode, Response.Listener<String> listener,
                                      Response.ErrorListener errorListener) {
        // submitRegister is the only call that sends the account password under the name password;
        // validateEduCode sends the same getter's value as card_password.
        VcomApi api = serverApi(context, R.string.url_register_submit);
        addAccountParams(api, account);
        api.addParams("password", account.getPasswrod());
        api.addParams("school_id", schoolId);
        api.addParams("grade_code", gradeCode);
        api.addParams("class_code", classCode);
        doRawRequest(context, api, listener, errorListener);
    }
}
