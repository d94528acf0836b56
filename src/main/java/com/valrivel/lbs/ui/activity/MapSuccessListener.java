/*
 * On a successful save, shows the saved toast, reports a positive result through returnResult and
 * closes CustomCycleAreaActivity; the ResultBean contents are not read.
 */
package com.valrivel.lbs.ui.activity;

import android.widget.Toast;

import com.android.volley.Response;
import com.obteria.macyandlarry.R;
import com.valrivel.lbs.datafactory.bean.ResultBean;

/**
 * 安全区域已保存：通知区域列表需要刷新，并关闭界面。
 */
class MapSuccessListener implements Response.Listener<ResultBean> {

    private final CustomCycleAreaActivity activity;

    MapSuccessListener(CustomCycleAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ResultBean response) {
        Toast.makeText(activity, R.string.safearea_saved, Toast.LENGTH_SHORT).show();
        activity.returnResult(true);
        activity.finish();
    }
}
