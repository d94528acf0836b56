/*
 * Builds and sends the location-service HTTP requests. Each public method builds a VcomApi through
 * api() from a URL resource and the caller's parameter map, wraps it in a VCRequest or
 * RequestHandle with a Gson TypeToken for the reply type, and hands it to RequestManager. Only the
 * latest-location call returns its request. Its replies go to a LocalProcessor, and replies
 * carrying error_code are kept apart from transport failures. The other calls report through plain
 * Volley listeners.
 */
package com.valrivel.lbs.logic.http;

import android.content.Context;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ApiHelper;
import com.obteria.macyandlarry.api.parser.JsonParser;
import com.valrivel.common.http.RequestManager;
import com.valrivel.common.http.VcomApi;
import com.valrivel.common.http.listener.LocalProcessor;
import com.valrivel.common.http.request.VCRequest;
import com.valrivel.lbs.datafactory.bean.AreaBean;
import com.valrivel.lbs.datafactory.bean.ErrorBean;
import com.valrivel.lbs.datafactory.bean.LocInfoBean;
import com.valrivel.lbs.datafactory.bean.ResultBean;
import com.valrivel.lbs.datafactory.bean.TracksBean;

import java.util.List;
import java.util.Map;

/**
 * 平安通定位服务的接口：辅卡的最新位置、一天的轨迹、设置和列出安全区域。参数之外带上公共参数(登录用户)。
 */
public class AreaRequestService extends ApiHelper {

    private static final AreaRequestService instance = new AreaRequestService();

    public static AreaRequestService getInstance() {
        return instance;
    }

    /**
     * 设置圆形安全区域：cardId、postionName、postionDesc、lat、lon(度)、radius(米)。
     */
    public void submit(Context context, Map<String, String> params, Response.Listener<ResultBean> listener,
                       Response.ErrorListener errorListener) {
        // The success body is parsed as ResultBean, which has no fields, so a success only signals
        // that the area was accepted.
        RequestManager.doRequest(new VCRequest<ResultBean>(context, api(R.string.url_lbs_area_add, params), listener,
                errorListener, new JsonParser<ResultBean>(new TypeToken<ResultBean>() {
                })), context);
    }

    /**
     * 辅卡(cardId)的最新位置，交给 processor；返回的句柄用于取消。
     */
    public RequestHandle<LocInfoBean> request(Context context, Map<String, String> params,
                                              LocalProcessor<LocInfoBean> processor,
                                              Response.Listener<ErrorBean> serverErrorListener,
                                              Response.ErrorListener errorListener) {
        // There is no success listener: results go to the processor, and the returned handle lets
        // the caller cancel a lookup it no longer needs.
        RequestHandle<LocInfoBean> request = new RequestHandle<LocInfoBean>(context,
                api(R.string.url_lbs_location, params), serverErrorListener, errorListener,
                new JsonParser<LocInfoBean>(new TypeToken<LocInfoBean>() {
                }));
        // The processor is set before doRequest, so no reply can arrive before it is in place.
        request.setLocalProcessor(processor);
        RequestManager.doRequest(request, context);
        return request;
    }

    /**
     * 辅卡(cardId)一天(date，yyyy-MM-dd)的轨迹。
     */
    public void requestTracks(Context context, Map<String, String> params, Response.Listener<TracksBean> listener,
                              Response.ErrorListener errorListener) {
        RequestManager.doRequest(new VCRequest<TracksBean>(context, api(R.string.url_lbs_tracks, params), listener,
                errorListener, new JsonParser<TracksBean>(new TypeToken<TracksBean>() {
                })), context);
    }

    /**
     * 辅卡(cardId)已设置的安全区域。
     */
    public void requestAreas(Context context, Map<String, String> params, Response.Listener<List<AreaBean>> listener,
                             Response.ErrorListener errorListener) {
        // The anonymous TypeToken subclass keeps the generic List<AreaBean> type, so the parser
        // can build typed elements.
        RequestManager.doRequest(new VCRequest<List<AreaBean>>(context, api(R.string.url_lbs_area_list, params),
                listener, errorListener, new JsonParser<List<AreaBean>>(new TypeToken<List<AreaBean>>() {
                })), context);
    }

    /**
     * params must not be null; its entries are added after the common parameters, in the map's
     * iteration order.
     */
    private static VcomApi api(int urlRes, Map<String, String> params) {
        VcomApi api = new VcomApi(getApiUrl(urlRes));
        addCommonParams(api);
        for (Map.Entry<String, String> e : params.entrySet()) {
            api.addParams(e.getKey(), e.getValue());
        }
        return api;
    }
}
