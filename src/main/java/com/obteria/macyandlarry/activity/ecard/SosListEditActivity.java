/*
 * Lets the user edit the SOS contact list of the current student card and submit it to one of two
 * card services. The list is filled from saved instance state or, failing that, from the JSON in
 * the "sso_list_key" intent extra. It is then padded with blank rows up to maxContacts, and the
 * same list object is handed to ContactListAdapter2 and later read by submitContacts. On confirm,
 * filled rows are validated and sent through TelpoApi or StudentCardApi, depending on the card
 * type. On success the phone-to-name JSON is returned to the caller as the "data" extra with
 * RESULT_OK.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.ecard.ContactListAdapter2;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.entity.CardContact;
import com.obteria.macyandlarry.entity.CardContactResult;
import com.obteria.macyandlarry.entity.SetTelpoFamilyBean;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.TelpoCardContactResult;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SosListEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 最多可设置的联系人个数
     */
    private static int maxContacts = 3;

    RecyclerView recyclerView;
    /**
     * Holds both filled and blank rows; blank rows are the empty slots the user can fill in the
     * adapter.
     */
    List<CardContact> contacts = new ArrayList<>();
    ContactListAdapter2 adapter;

    private static final String saveListKey = "save_list_key";
    TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_list_edit);
        // Restoring here first makes contacts non-empty, so initList skips the intent extra and
        // rows are not added twice after a recreate.
        if (savedInstanceState != null) {
            String jsonStr = savedInstanceState.getString(saveListKey);
            Type type = new TypeToken<List<CardContact>>() {
            }.getType();
            List<CardContact> list = new Gson().fromJson(jsonStr, type);
            contacts.addAll(list);
        }
        initViews();
        initList();
    }

    void initViews() {
        saveButton = (TextView) findViewById(R.id.save_btn_right);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        saveButton.setOnClickListener(this);
    }

    void initList() {
        initTitleBar();
        setTitleText(R.string.sos_setting);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.confirm_string);
        // The intent extra is read only when nothing was restored from saved state.
        if (contacts.size() == 0) {
            String dataStr = getIntent().getStringExtra("sso_list_key");
            Type type = new TypeToken<List<CardContact>>() {
            }.getType();
            List<CardContact> list = new Gson().fromJson(dataStr, type);
            contacts.addAll(list);
        }
        StudentCardInfo info = CacheManager.getStudentCardInfo();
        if (info != null && !TextUtils.isEmpty(info.getCard_no())) {
            if (info.isTianBoECard()) {
                //天波卡只能设置一个
                maxContacts = 1;
            } else {
                maxContacts = 3;
            }
        }
        // size is captured before the loop because each add grows the list; with 1 contact and a
        // limit of 3, exactly 2 blank rows are appended, and a list already longer than the limit
        // is left as is.
        if (contacts.size() < maxContacts) {
            int size = contacts.size();
            for (int i = 0; i < maxContacts - size; i++) {
                contacts.add(new CardContact());
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ContactListAdapter2(SosListEditActivity.this, contacts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Serializes the whole padded list, blank rows included, so a restore brings back the same
        // number of rows.
        outState.putString(saveListKey, new Gson().toJson(contacts));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.save_btn_right) {
            submitContacts();
        }
    }

    /**
     * 提交设置的联系人列表
     */
    private void submitContacts() {
        // Keyed by phone number, so two rows with the same phone collapse to one entry with the
        // later name, while the bean list keeps both rows.
        JSONObject jsonObject = new JSONObject();
        List<SetTelpoFamilyBean> setTelpoFamilyBeans = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            CardContact contact = contacts.get(i);
            boolean nameEmpty = TextUtils.isEmpty(contact.getName());
            boolean phoneEmpty = TextUtils.isEmpty(contact.getPhone());
            // Fully blank rows are skipped, but a row with only one field filled stops the whole
            // submission with a toast naming the other field.
            if (nameEmpty && phoneEmpty) {
                continue;
            }
            if (nameEmpty) {
                showToast("手机号为" + contact.getPhone() + "的联系人姓名不能为空");
                return;
            } else if (phoneEmpty) {
                showToast(contact.getName() + "的手机号不能为空");
                return;
            } else if (!StringUtil.isMobile(contact.getPhone())) {
                showToast(contact.getName() + "的手机号格式错误");
                return;
            }
            try {
                jsonObject.put(contact.getPhone(), contact.getName());

                SetTelpoFamilyBean bean = new SetTelpoFamilyBean();
                bean.setContactName(contact.getName());
                bean.setMobile(contact.getPhone());
                setTelpoFamilyBeans.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Emptiness is judged on the JSON object, so a list of only blank rows is rejected before
        // any request is made.
        if (jsonObject.length() == 0) {
            showToast(R.string.list_is_empty);
            return;
        }
        // Card info is read again at submit time to pick the service; a Telpo card gets the bean
        // list plus the "sos" type, other cards get the phone-to-name JSON.
        StudentCardInfo info = CacheManager.getStudentCardInfo();
        if (info != null && !TextUtils.isEmpty(info.getCard_no())) {
            showProgressDialog(R.string.waiting);
            // This JSON is what the caller receives back on success in both branches, even when
            // the request payload was the bean list.
            String jsonStr = jsonObject.toString();
            if (info.isTianBoECard()) {
                String setData = new Gson().toJson(setTelpoFamilyBeans);
                setTelpoContacts(info.getCard_no(), setData, jsonStr, "sos");
            } else {
                setSosContacts(info.getCard_no(), jsonStr);
            }
        } else {
            showToast(R.string.get_student_card_info_failure);
        }
    }

    /**
     * udid carries the card number, data is the payload sent to the server, and sendData is only
     * used as the result extra returned to the caller.
     */
    public void setTelpoContacts(String udid, String data, final String sendData, String type) {
        TelpoApi.setContacts(SosListEditActivity.this, udid, type, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSosResponse((JSONObject) response);
            }

            public void handleSosResponse(JSONObject response) {
                dismissProgressDialog();
                TelpoCardContactResult result = new Gson().fromJson(response.toString(), TelpoCardContactResult.class);
                // A null parse result only dismisses the dialog; no toast is shown and the screen
                // stays open.
                if (result != null) {
                    if (result.isSuccess()) {
                        Intent data = new Intent();
                        data.putExtra("data", sendData);
                        showToast(R.string.set_sso_list_success);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(result.getMsg())) {
                            showToast(result.getMsg());
                        } else {
                            showToast(R.string.set_sso_list_failure);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showToast(R.string.set_sso_list_failure);
            }
        });
    }

    /**
     * Same response handling as setTelpoContacts, except that data serves both as the request
     * payload and as the "data" result extra.
     */
    public void setSosContacts(String card_no, final String data) {
        StudentCardApi.setSosList(SosListEditActivity.this, card_no, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleSosResponse((JSONObject) response);
            }

            public void handleSosResponse(JSONObject response) {
                dismissProgressDialog();
                CardContactResult result = new Gson().fromJson(response.toString(), CardContactResult.class);
                if (result != null) {
                    if (result.isSuccess()) {
                        Intent intent = new Intent();
                        intent.putExtra("data", data);
                        showToast(R.string.set_sso_list_success);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        if (!TextUtils.isEmpty(result.getMsg())) {
                            showToast(result.getMsg());
                        } else {
                            showToast(R.string.set_sso_list_failure);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showToast(R.string.set_sso_list_failure);
            }
        });
    }
}
