/*
 * Shows the logged-in user's call records in a pull-to-refresh list, fetched page by page through
 * CallListApi with Volley callbacks. loadedCount serves both as the offset for the next request
 * and as the number of rows in calls, while totalCount holds the total from the latest successful
 * reply. Pulling down resets the offset and replaces the rows; pulling up appends the next page
 * until loadedCount reaches totalCount, when pulling is switched off. The adapter shares the calls
 * list, so each change is followed by notifyDataSetChanged.
 */
package com.obteria.macyandlarry.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.CallListAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.rtc.CallListApi;
import com.obteria.macyandlarry.model.CallRecord;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.valrivel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RTCCallListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private ImageView backButton;
    private PullToRefreshListView listView;
    private ListView listContent;
    private LinearLayout noDataLayout;
    private CallListAdapter adapter;
    /**
     * Stays 0 until the first reply with code 0; it gates both pull-up loading and the disabling
     * of the list.
     */
    private int totalCount;
    /**
     * After every reply, good or bad, this is set back to calls.size(), so a failed pull-down,
     * which zeroed it, does not leave the offset out of step with the rows shown.
     */
    private int loadedCount = 0;
    private List<CallRecord> calls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_call_list);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
        loadCalls(false);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.image_btn_left);
        backButton.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.call_list);
        listView.setOnRefreshListener(this);
        // BOTH lets a pull down reload and a pull up fetch more; loadCalls may later set DISABLED
        // once everything is loaded.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listContent = listView.getRefreshableView();
        adapter = new CallListAdapter(this, calls);
        listContent.setAdapter(adapter);
        noDataLayout = findViewById(R.id.ll_no_data);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Checking the first child's top as well means the first row is fully in view, not
                // just partly scrolled in.
                if(firstVisibleItem == 0){
                    // re-enable both pull directions once the list is back at the top
                    View v = listView.getChildAt(0);
                    if (v != null && v.getTop() == 0) {
                        // This turns pulling back on even after a fully loaded list disabled it; a
                        // pull-up then ends at once in onPullUpToRefresh because loadedCount still
                        // equals totalCount.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
            }

        });
    }

    private void loadCalls(boolean loadMore) {
        showProgressDialog("请稍后，加载中...");
        CallListApi.getCallList(this, PreferencesUtils.getString(this, "login_name"), loadedCount, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                parseResponse((String) o);
            }

            private void parseResponse(String obj) {
                try {
                    JSONObject obj2 = new JSONObject(obj);
                    if (obj2.optInt("code") == 0) {
                        totalCount = obj2.optInt("total");
                        // getJSONArray throws if "data" is missing, which lands in the catch block
                        // with the generic failure toast.
                        JSONArray jsonArray = obj2.getJSONArray("data");
                        if(jsonArray == null || jsonArray.length() <= 0){
                            // An empty page swaps in the no-data view only on a fresh load; an
                            // empty page while loading more keeps the current rows.
                            if(!loadMore){
                                noDataLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }else{
                            if(!loadMore) {
                                // Rows are cleared only once a non-empty fresh page has arrived,
                                // so a failed reload keeps the old list on screen.
                                calls.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                calls.add(new CallRecord(jsonArray.getJSONObject(i).optString("name"),
                                        jsonArray.getJSONObject(i).optString("calling_number"),
                                        jsonArray.getJSONObject(i).optString("day"),
                                        jsonArray.getJSONObject(i).optString("if_accept"),
                                        jsonArray.getJSONObject(i).optInt("calling_int"),
                                        jsonArray.getJSONObject(i).optInt("calling_at")));
                            }
                            loadedCount = calls.size();
                            adapter.setList(calls);
                            adapter.notifyDataSetChanged();
                        }
                        listView.onRefreshComplete();
                        // Example: with totalCount 45, loadedCount 20 keeps pull-up on; once
                        // appended pages bring it to 45 the list is disabled.
                        if(loadedCount >= totalCount){
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    } else {
                        ToastUtils.show(obj2.optString("msg"));
                        loadedCount = calls.size();
                        // Must run on every path, or the pull header stays in its refreshing
                        // state.
                        listView.onRefreshComplete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show("加载失败");
                    loadedCount = calls.size();
                    listView.onRefreshComplete();
                } finally {
                    // The progress dialog opened in loadCalls is closed here whatever the outcome,
                    // including parse errors.
                    dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors show no toast; they only close the dialog, restore the offset and
                // end the refresh.
                dismissProgressDialog();
                loadedCount = calls.size();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.image_btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Zeroing the offset makes the request start again from the first record.
        loadedCount = 0;
        loadCalls(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Nothing is left to fetch, so the indicator is ended without a network call.
        if(loadedCount >= totalCount){
            listView.onRefreshComplete();
            return;
        }
        loadCalls(true);
    }
}
