/*
 * Lists areas from RequestApi.getDomainList and returns the one the user taps. Two parallel lists
 * back the screen: areas keeps the Domain objects, and the ArrayAdapter keeps only their names,
 * added in the same order so one list position indexes both. A progress dialog covers the request.
 * On success both lists are rebuilt; on error a parsed message is shown and the list is left
 * unchanged. SelectCityActivity reuses the loading and overrides onItemClick.
 */
package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.request.RequestApi;
import com.obteria.macyandlarry.entity.Domain;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域：列出区域域名服务上的全部区域，选中的区域以 JSON（id 为区域编号，name 为区域名）
 * 放在 extra "result" 里返回 RESULT_OK。
 */
@Route(path = "/register/SelectAreaActivity")
public class SelectAreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Protected so a subclass can read the Domain behind a tapped position. It must stay in step
     * with adapter, index for index.
     */
    protected final List<Domain> areas = new ArrayList<Domain>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_area);
        ((TextView) findViewById(R.id.title)).setText(R.string.select_area_title);
        initTitleBar();

        ListView listView = (ListView) findViewById(R.id.lv_area);
        // Starts empty; rows appear only after the network response arrives.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadAreas();
    }

    private void loadAreas() {
        showProgress(R.string.waiting);
        RequestApi.getDomainList(getContext(), new Response.Listener<List<Domain>>() {
            @Override
            public void onResponse(List<Domain> response) {
                dismissProgress();
                // Both lists are cleared together before refilling so their indexes stay aligned.
                // A null response leaves the list empty.
                areas.clear();
                adapter.clear();
                if (response != null) {
                    for (Domain domain : response) {
                        areas.add(domain);
                        adapter.add(domain.getAreaName());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                showMessage(new ErrorMessageParser().getErrorMessage(getContext(), error));
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the adapter, which was filled in the same order as areas, so
        // this is the Domain behind the tapped row.
        Domain domain = areas.get(position);
        try {
            JSONObject area = new JSONObject();
            area.put("id", domain.getAreaCode());
            area.put("name", domain.getAreaName());
            Intent data = new Intent();
            // Returns JSON text, not the Domain. For example, area code "A1" named "North" gives
            // {"id":"A1","name":"North"}.
            data.putExtra("result", area.toString());
            setResult(RESULT_OK, data);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
