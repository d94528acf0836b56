/*
 * Lists a card's safe areas by name and opens CustomCycleAreaActivity, either to show one area or
 * to add a new one. onCreate reads the cardid extra, wires up the title buttons and the list, and
 * calls loadAreas. loadAreas fetches the areas through AreaRequestService and refills both the
 * areas list and the adapter together, so a row position indexes the matching AreaBean. After an
 * add, the list is reloaded only if the result carries need_update set to true.
 */
package com.valrivel.lbs.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.valrivel.lbs.datafactory.bean.AreaBean;
import com.valrivel.lbs.logic.http.AreaRequestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 辅卡(cardid)的安全区域列表：点一个区域查看，添加时打开设置安全区域界面，它保存后(need_update)重新读取列表。
 */
public class CustomAreaListActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Request code matched in onActivityResult; item taps use startActivity and never return a
     * result.
     */
    private static final int REQUEST_ADD_AREA = 1;

    private String cardId;

    /**
     * Parallel to the adapter rows; loadAreas clears and refills both in the same loop.
     */
    private final List<AreaBean> areas = new ArrayList<AreaBean>();

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_area_list);
        // May be null if the extra is absent; it is sent as the cardId parameter and passed on to
        // the add screen.
        cardId = getIntent().getStringExtra("cardid");
        findViewById(R.id.image_btn_left).setOnClickListener(new BackClickListener(this));
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomAreaListActivity.this, CustomCycleAreaActivity.class);
                intent.putExtra("cardid", cardId);
                startActivityForResult(intent, REQUEST_ADD_AREA);
            }
        });
        ListView listView = (ListView) findViewById(R.id.area_list);
        // Starts empty with an ArrayList because ArrayAdapter.add and clear need a modifiable
        // backing list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadAreas();
    }

    private void loadAreas() {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("cardId", cardId);
        AreaRequestService.getInstance().requestAreas(this, params, new Response.Listener<List<AreaBean>>() {
            @Override
            public void onResponse(List<AreaBean> response) {
                // Both lists are cleared even for a null response, which then shows an empty list.
                areas.clear();
                adapter.clear();
                if (response != null) {
                    for (AreaBean area : response) {
                        areas.add(area);
                        adapter.add(area.getName());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are shown as a toast text from ErrorMessageParser, and the current list
                // is left unchanged.
                Toast.makeText(CustomAreaListActivity.this,
                        new ErrorMessageParser().getErrorMessage(CustomAreaListActivity.this, error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes areas directly because areas mirrors the adapter's order.
        AreaBean area = areas.get(position);
        Intent intent = new Intent(this, CustomCycleAreaActivity.class);
        // The viewer gets name, lat, lon and radius but no cardid, and it is started without a
        // result, so viewing an area never triggers a reload.
        intent.putExtra("name", area.getName());
        intent.putExtra("lat", area.getLat());
        intent.putExtra("lon", area.getLon());
        intent.putExtra("radius", area.getRadius());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload needs the add request code, RESULT_OK, non-null data and need_update set to
        // true; cancelling, or saving without the flag, keeps the current list.
        if (requestCode == REQUEST_ADD_AREA && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("need_update", false)) {
            loadAreas();
        }
    }
}
