/*
 * Wraps VCRequest so that error replies carrying an error_code are delivered as ErrorBean instead
 * of as failures.
 */
package com.valrivel.lbs.logic.http;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.valrivel.common.exception.DataParseError;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.common.utils.GsonUtil;
import com.valrivel.lbs.datafactory.bean.ErrorBean;

/**
 * 定位服务的请求，也是请求方取消它(RequestManager.cancelRequest)的句柄。应答交给 LocalProcessor 处理；
 * 接口报错({"error_code":..,"error_msg":..})交给 serverErrorListener，其余失败交给 errorListener。
 */
public class RequestHandle<T> extends VCRequest<T> {

    public RequestHandle(Context context, VcomApi api, Response.Listener<ErrorBean> serverErrorListener,
                         Response.ErrorListener errorListener, JsonParser<T> parser) {
        // The success listener is null; replies are delivered to the LocalProcessor that the
        // caller sets.
        super(context, api, null, route(serverErrorListener, errorListener), parser);
    }

    /**
     * A server error shows up as a DataParseError whose message is the raw body, and a body
     * mentioning error_code is parsed as ErrorBean. If that parse fails, or the error is of
     * another kind, the original VolleyError goes to errorListener. Neither listener is
     * null-checked, so both must be supplied.
     */
    private static Response.ErrorListener route(final Response.Listener<ErrorBean> serverErrorListener,
                                                final Response.ErrorListener errorListener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = error.getMessage();
                if (error instanceof DataParseError && body != null && body.contains("error_code")) {
                    try {
                        serverErrorListener.onResponse(GsonUtil.fromJson(body, ErrorBean.class));
                        return;
                    } catch (DataParseError e) {
                        // not an ErrorBean: reported as the failure it is
                    }
                }
                errorListener.onErrorResponse(error);
            }
        };
    }
}
