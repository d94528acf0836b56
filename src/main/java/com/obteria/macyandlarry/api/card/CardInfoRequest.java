/*
 * Fetches the family numbers of one student card and hands the parsed FamilyCodeAllResult to the
 * listener.
 */
package com.obteria.macyandlarry.api.card;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.obteria.macyandlarry.entity.FamilyCodeAllResult;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;

/**
 * 学生卡接口。
 */
public class CardInfoRequest extends ApiHelper {

    /**
     * 学生卡的亲情号(带当前用户的公共参数)。
     */
    public static void getFamilyInfo(Context context, String studentAccount,
                                     Response.Listener<FamilyCodeAllResult> listener,
                                     Response.ErrorListener errorListener) {
        // The URL is the API server address followed by the path held in the url_family_info
        // string resource.
        VcomApi api = new VcomApi(getApiServerUrl() + context.getString(R.string.url_family_info));
        addCommonParams(api);
        api.addParams("student_account", studentAccount);
        // JsonParser reads the answer; an object carrying error or error_code becomes a
        // DataParseError instead of a FamilyCodeAllResult.
        RequestManager.doRequest(new VCRequest<FamilyCodeAllResult>(context, api, listener, errorListener,
                new JsonParser<FamilyCodeAllResult>(new TypeToken<FamilyCodeAllResult>() {
                })) {
        }, context);
    }
}
