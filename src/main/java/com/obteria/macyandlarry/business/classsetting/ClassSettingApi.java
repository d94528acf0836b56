/*
 * Sends the two class-change requests to the API server. Each builds a VcomApi from the server
 * base URL plus a path from string resources, adds ApiHelper's shared parameters and its own form
 * fields, and hands it to doRequest. doRequest queues a VCRequest that parses the JSON reply into
 * a CodeMessage and passes it to the listener, or passes the error to errorListener.
 */
package com.obteria.macyandlarry.business.classsetting;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.CodeMessage;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 修改班级的接口（带当前用户的公共参数），应答为 CodeMessage。
 */
class ClassSettingApi extends ApiHelper {

    static void updateStudentClass(Context context, String studentAccount, String schoolId, String gradeCode,
                                   String classCode, Response.Listener<CodeMessage> listener,
                                   Response.ErrorListener errorListener) {
        // context must be non-null, because the path comes from its string resources; it is also
        // the context the request is queued with.
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_update_student_class));
        // The common parameters go in before the method's own fields.
        addCommonParams(api);
        api.addParams("student_account", studentAccount);
        api.addParams("school_id", schoolId);
        api.addParams("grade_code", gradeCode);
        api.addParams("class_code", classCode);
        doRequest(context, api, listener, errorListener);
    }

    static void updateTeacherClass(Context context, String operType, String schoolId, String gradeCode,
                                   String classCode, String classId, Response.Listener<CodeMessage> listener,
                                   Response.ErrorListener errorListener) {
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_update_teacher_class));
        addCommonParams(api);
        // operType is sent exactly as given; ClassSettingPresenter documents "A" as add.
        api.addParams("oper_type", operType);
        api.addParams("school_id", schoolId);
        api.addParams("grade_code", gradeCode);
        api.addParams("class_code", classCode);
        api.addParams("class_id", classId);
        doRequest(context, api, listener, errorListener);
    }

    private static void doRequest(Context context, VcomApi api, Response.Listener<CodeMessage> listener,
                                  Response.ErrorListener errorListener) {
        // The anonymous TypeToken subclass is how Gson keeps CodeMessage as the runtime parse
        // target; both update calls share this request shape.
        RequestManager.doRequest(new VCRequest<CodeMessage>(context, api, listener, errorListener,
                new JsonParser<CodeMessage>(new TypeToken<CodeMessage>() {
                })) {
        }, context);
    }
}
