package com.valrivel.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.request.RequestApi;
import com.obteria.macyandlarry.entity.Domain;
import com.valrivel.register.manager.ActivityCollector;
import com.valrivel.register.router.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：列出区域域名服务上的全部区域，选中的区域编号作为 regionCode 交给选择学校页。
 * 从设置打开(isFromSetting)时等待选择学校页的结果，选定后把 "selected" 交回设置页。
 */
@Route(path = "/register/SelectCityActivity")
public class SelectCityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final int REQUEST_SELECT_SCHOOL = 1540;

    @Autowired(name = "isFromSetting")
    boolean fromSetting = false;

    private final List<Domain> cities = new ArrayList<Domain>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        setContentView(R.layout.act_select_area);
        Navigator.inject(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.register_select_city_title);
        initTitleBar();

        ListView listView = (ListView) findViewById(R.id.lv_area);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadCities();
    }

    private void loadCities() {
        showProgress(R.string.waiting);
        RequestApi.getDomainList(getContext(), new Response.Listener<List<Domain>>() {
            @Override
            public void onResponse(List<Domain> response) {
                dismissProgress();
                cities.clear();
                adapter.clear();
                if (response != null) {
                    for (Domain domain : response) {
                        cities.add(domain);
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
        Bundle bundle = new Bundle();
        bundle.putString("regionCode", cities.get(position).getAreaCode());
        if (fromSetting) {
            bundle.putBoolean("fromSetting", true);
            Navigator.navigateForResult(this, "/register/SelectSchoolActivity", bundle, REQUEST_SELECT_SCHOOL);
        } else {
            Navigator.navigate("/register/SelectSchoolActivity", bundle);
        }
    }

    /**
     * 选择学校页关闭时带回 "selected"；选定了班级才把结果交回并关闭，否则留在本页重选城市。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_SCHOOL && data != null && data.getBooleanExtra("selected", false)) {
            setResult(resultCode, data);
            finish();
        }
    }
}
