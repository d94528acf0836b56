/*
 * Requests the student information for an account from the API server. The request carries the
 * common parameters plus register_name, and JsonParser turns the JSON answer into a StudentInfo
 * for the listener.
 */
package com.obteria.macyandlarry.net.student;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 学生信息：帐户(家长为其孩子，学生为自己)的学生姓名、头像和绑定的学生卡。
 */
public class StudentInfoApi extends ApiHelper {

    /** registerName 为当前帐户的登录名；应答 result 为 1 时有学生信息 */
    public static void getStudentInfo(Context context, String registerName, Response.Listener<StudentInfo> listener,
                                      Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_ecard_student_info));
        addCommonParams(api);
        api.addParams("register_name", registerName);
        // The TypeToken's anonymous subclass keeps the StudentInfo type available to the parser at
        // run time, since generic arguments are otherwise erased.
        RequestManager.doRequest(new VCRequest<StudentInfo>(context, api, listener, errorListener,
                new JsonParser<StudentInfo>(new TypeToken<StudentInfo>() {
                })) {
        }, context);
    }
}
