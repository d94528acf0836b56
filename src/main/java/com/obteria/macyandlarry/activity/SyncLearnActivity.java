/*
 * Web screen that counts its open instances in a static counter and keeps Init.hasCreatedSyncLearn
 * true while any is open. The count rises in onCreate and falls in onDestroy. Each instance is
 * registered on the event bus between those two calls, so one posted SyncLearnEvent closes every
 * open instance.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseWebActivity;
import com.obteria.macyandlarry.business.event.SyncLearnEvent;
import com.obteria.macyandlarry.util.Init;
import com.valrivel.common.widget.webview.PBWebView;

import org.json.JSONArray;
import org.json.JSONException;

import de.greenrobot.event.EventBus;

/**
 * 同步学习页：网页(openCustomerWebPage)打开的新网页，地址在 extra "data"([{"url":..}]，载入第一个)。
 * 打开时记录在Init.hasCreatedSyncLearn，收到SyncLearnEvent(新的同步学习页要打开)时关闭。
 */
public class SyncLearnActivity extends BaseWebActivity {

    /**
     * Shared by all instances and changed only in onCreate and onDestroy.
     */
    private static int openCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        openCount++;
        Init.getInstance().hasCreatedSyncLearn = true;
        EventBus.getDefault().register(this);
        try {
            // Only the url of the first array element is loaded; any other entries are ignored.
            loadUrl(new JSONArray(getIntent().getStringExtra("data")).getJSONObject(0).getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_sync_learn;
    }

    @Override
    protected PBWebView createWebView() {
        return (PBWebView) findViewById(R.id.webview_layout);
    }

    public void onEventMainThread(SyncLearnEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        openCount--;
        // Stays true while another instance is open: with two open and one closed, the count is 1
        // and the flag stays true.
        Init.getInstance().hasCreatedSyncLearn = openCount > 0;
        super.onDestroy();
    }
}
