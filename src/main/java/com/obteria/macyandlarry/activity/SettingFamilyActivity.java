/*
 * Shows the student's family numbers as a list and opens an edit screen for the tapped row.
 * initViews creates fixed placeholder rows, three when the cached card type is 2 and five
 * otherwise. Each onResume asks CardInfoRequest for the stored numbers and copies them into the
 * matching rows by their 1-based order. The request needs the student account read from
 * CacheManager in onCreate; when that account is empty, a warning is shown and no request is made.
 */
package com.obteria.macyandlarry.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.FamilyNumAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.api.ErrorMessageParser;
import com.obteria.macyandlarry.api.card.CardInfoRequest;
import com.obteria.macyandlarry.entity.FamilyCodeAllResult;
import com.obteria.macyandlarry.entity.FamilyNumAllEntity;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.LogUtil;
import com.obteria.macyandlarry.util.ProcessUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 亲情号 修改
 *
 */
public class SettingFamilyActivity extends BaseActivity {
    private ListView listView;
    private FamilyNumAdapter adapter;
    /**
     * Filled with placeholders once in initViews; loadFamilyInfo updates these entries in place
     * and never adds rows, so the size stays 3 or 5.
     */
    private List<FamilyNumAllEntity> familyNumList = new ArrayList<FamilyNumAllEntity>();
    private User user;
    private String studentAccount;

    @SuppressLint("NewApi")
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_set_family);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.image_btn_left);
        if (leftBtn != null) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new FamilyNumAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Passes the tapped row index and the adapter's whole list to the edit screen.
                Intent intent = new Intent(SettingFamilyActivity.this, FamilyModifyActivity.class);
                intent.putExtra("pos", arg2);
                intent.putExtra("parents", (Serializable) adapter.getData());
                startActivity(intent);
            }
        });
        int type = CacheManager.getStudentCartType();

        familyNumList.add(new FamilyNumAllEntity("0", "", "亲情号一"));
        familyNumList.add(new FamilyNumAllEntity("0", "", "亲情号二"));
        familyNumList.add(new FamilyNumAllEntity("0", "", "亲情号三"));
        //类型为 2 时只有三个亲情号
        if (type != 2) {
            familyNumList.add(new FamilyNumAllEntity("0", "", "亲情号四"));
            familyNumList.add(new FamilyNumAllEntity("0", "", "亲情号五"));
        }
        adapter.setData(familyNumList);
    }

    private void loadFamilyInfo() {

        if (!TextUtils.isEmpty(studentAccount)) {
            CardInfoRequest.getFamilyInfo(this, studentAccount, new Response.Listener<FamilyCodeAllResult>() {
                @Override
                public void onResponse(FamilyCodeAllResult result) {
                    // Rows change and the adapter is notified only for a successful, non-empty
                    // result; otherwise the rows keep their previous values.
                    if (result.isSuccess() && result.getData() != null && result.getData().size() > 0) {

                        for (FamilyNumAllEntity bean : result.getData()) {

                            int order = bean.getOrder();
                            // Order is 1-based: order 2 fills index 1. With five rows, orders 1 to
                            // 5 are used, and 0, negatives or 6 are skipped. Rows without a
                            // matching result keep their placeholder values.
                            if (order > 0 && order < familyNumList.size() + 1) {
                                familyNumList.get(order - 1).setOrder(order);
                                familyNumList.get(order - 1).setParent_mobile(bean.getParent_mobile());
                                familyNumList.get(order - 1).setRemark(bean.getRemark());
                            }

                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, and the list stays as it was.
                    LogUtil.e("getFamilyInfo error: " + new ErrorMessageParser().getErrorMessage(SettingFamilyActivity.this, error));
                }
            });
        } else {
            showWarning(R.string.scm_errorinfo_param);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_family);
        user = ProcessUtil.getUser(this);
        // The account is read before the first onResume, which is where loadFamilyInfo checks it.
        studentAccount = CacheManager.getStudentAccount();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from FamilyModifyActivity, so stored
        // values are fetched again each time.
        loadFamilyInfo();
    }

}
