/*
 * Uploads a batch of TemData readings to a server whose base address is read from SpUtils. Each
 * reading is mapped to a Tempreture record, and the list is serialized by Gson into a single data
 * parameter. The request is sent through RequestManager, and the callback gets exactly one
 * onSuccess or onFailure per upload. A missing server address fails at once without a request.
 */
package com.valrivel.lib_bt;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.lib_bt.bean.Tempreture;
import com.valrivel.lib_bt.db.bean.TemData;
import com.valrivel.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 把体温数据整批传到体温服务器(SpUtils 的 upload_server，由体温枪页面的参数给出)：
 * 参数 data 为 Tempreture 的 JSON 数组。整批成功或整批失败，回调在主线程。
 */
public class TemDataUploader {

    public interface UploadCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public static void upload(List<TemData> temDataList, final UploadCallback callback) {
        Context context = UxinApplication.getContext();
        String server = SpUtils.getInstance().getString("upload_server");
        // An empty or missing address fails immediately with a fixed message, and no request is
        // built.
        if (TextUtils.isEmpty(server)) {
            callback.onFailure("没有体温上传服务器");
            return;
        }
        // Only one trailing slash is removed before the path resource is appended; a base ending
        // in two slashes keeps one.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        List<Tempreture> records = new ArrayList<>();
        // Fields are copied one to one; an empty list still sends an empty JSON array.
        for (TemData temData : temDataList) {
            Tempreture record = new Tempreture();
            record.setUsername(temData.getName());
            record.setTemperature(temData.getTem());
            record.setMeasureTime(temData.getTimeLong());
            record.setCreateUser(temData.getUserId());
            record.setUsertype(temData.getUsertype());
            records.add(record);
        }
        VcomApi api = new VcomApi(server + context.getString(R.string.url_bt_tem_upload));
        api.addParams("data", new Gson().toJson(records));
        // The anonymous TypeToken subclass keeps the JsonObject type at runtime, so the response
        // is parsed as a raw JSON object.
        RequestManager.doRequest(new VCRequest<>(context, api, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Any response that parses as a JsonObject counts as success, and its contents are
                // not checked.
                callback.onSuccess();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null error message into the text null, so the callback
                // never receives a null string.
                callback.onFailure(String.valueOf(error.getMessage()));
            }
        }, new JsonParser<>(new TypeToken<JsonObject>() {
        })), context);
    }
}
