/*
 * Edits the family contact numbers of the cached student card and saves them to one of two
 * backends. The contact list comes from saved instance state after recreation, otherwise from the
 * "family_number_list_key" intent extra. It is padded with empty rows up to four and given to
 * ContactListAdapter as the same list object, and onSaveInstanceState serializes it back to JSON.
 * On confirm, submit validates every non-blank row and builds both a phone-to-name JSON object and
 * a list of SetTelpoFamilyBean. It sends them through TelpoApi when isTianBoECard is true,
 * otherwise through StudentCardApi, and on success returns the phone-to-name JSON as the "data"
 * extra with RESULT_OK.
 */
package com.obteria.macyandlarry.activity.ecard;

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
import com.obteria.macyandlarry.adapter.ecard.ContactListAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyNumberListEditActivity extends BaseActivity implements View.OnClickListener  {
    TextView saveButton;
    RecyclerView recyclerView;
    ContactListAdapter adapter;
    /**
     * Shared with the adapter and read back by submit, so it must stay the same list instance
     * after the adapter is created.
     */
    List<CardContact> contacts = new ArrayList<>();

    private static final String SAVE_FAMILY_LIST_KEY = "save_family_list_key";
    /**
     * Minimum row count: shorter lists are padded with empty contacts, and longer lists are kept
     * unchanged.
     */
    private static final int FAMILY_NUMBER_COUNT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_list_edit);
        // Restoring before initData makes the list non-empty, so initData skips the intent extra
        // and the user's unsaved edits survive recreation.
        if (savedInstanceState != null) {
            String data = savedInstanceState.getString(SAVE_FAMILY_LIST_KEY);
            List<CardContact> tmp = new Gson().fromJson(data, new TypeToken<List<CardContact>>() {
            }.getType());
            contacts.addAll(tmp);
        }
        initViews();
        initData();
    }


    void initViews() {
        saveButton = findViewById(R.id.save_btn_right);
        recyclerView = findViewById(R.id.recyclerView);
        saveButton.setOnClickListener(this);
    }

    void initData() {
        initTitleBar();
        setTitleText(R.string.family_number_setting);
        TextView hintTxt = findViewById(R.id.tv_operation_hint);
        hintTxt.setText(R.string.student_family_list_tip);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.confirm_string);
        // The intent extra is read only when nothing was restored.
        if (contacts.size() == 0) {
            String json = getIntent().getStringExtra("family_number_list_key");
            List<CardContact> tmpList = new Gson().fromJson(json, new TypeToken<List<CardContact>>() {
            }.getType());
            contacts.addAll(tmpList);
        }
        if (contacts.size() < FAMILY_NUMBER_COUNT) {
            // The size is captured before the loop because each add grows the list; e.g. 1 contact
            // gives left 1 and the loop adds 3, for 4 rows.
            int left = contacts.size();
            for (int i = 0; i < FAMILY_NUMBER_COUNT - left; i++) {
                contacts.add(new CardContact());
            }
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ContactListAdapter(this, contacts);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Empty padding rows are saved too, so the restored screen shows the same rows.
        String contactsJson = gson.toJson(contacts);
        outState.putString(SAVE_FAMILY_LIST_KEY, contactsJson);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn_right:
                submit();
                break;
        }
    }

    private void submit() {
        JSONObject json = new JSONObject();
        List<SetTelpoFamilyBean> familyList=new ArrayList<>();
        // Index i is kept because it becomes the row's press key.
        for (int i = 0; i < contacts.size(); i++) {
            CardContact contact = contacts.get(i);
            boolean nameEmpty = TextUtils.isEmpty(contact.getName());
            boolean phoneEmpty = TextUtils.isEmpty(contact.getPhone());
            // Fully blank rows, including padding, are skipped silently.
            if (nameEmpty && phoneEmpty) {
                continue;
            }
            // The first row with only one field filled aborts the whole save, with a toast naming
            // the field that is present.
            if (nameEmpty) {
                showToast("手机号为" + contact.getPhone() + "的联系人姓名不能为空");
                return;
            }
            if (phoneEmpty) {
                showToast("" + contact.getName() + "的手机号不能为空");
                return;
            }
            if (!StringUtil.isMobile(contact.getPhone())) {
                showToast("" + contact.getName() + "的手机号格式错误");
                return;
            }
            try {
                // The JSON is keyed by phone, so a repeated number keeps only the later name
                // there, while familyList still gets one entry per row.
                json.put(contact.getPhone(), contact.getName());
                SetTelpoFamilyBean setFamilyBean=new SetTelpoFamilyBean();
                setFamilyBean.setContactName(contact.getName());
                setFamilyBean.setMobile(contact.getPhone());
                // The press key is the 1-based row position, not a count of filled rows: if rows 1
                // and 3 are filled, the keys are "1" and "3".
                setFamilyBean.setPressKey((i+1)+"");
                familyList.add(setFamilyBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty object means every row was blank.
        if (json.length() == 0) {
            showToast(R.string.list_is_empty);
            return;
        }
        final StudentCardInfo studentCardInfo = CacheManager.getStudentCardInfo();
        if (studentCardInfo == null || TextUtils.isEmpty(studentCardInfo.getCard_no())) {
            showToast(R.string.get_student_card_info_failure);
            return;
        }
        // Shown only after all checks pass; every callback of both save paths dismisses it.
        showLoading(R.string.waiting);
        final String familyJson=json.toString();

        if(studentCardInfo.isTianBoECard()){
            // Telpo receives the serialized bean list with type "familyNo"; familyJson is passed
            // only so it can be returned to the caller on success.
            saveToTelpo(studentCardInfo.getCard_no(),new Gson().toJson(familyList),familyJson,"familyNo");
        }else{
            saveToStudentCard(studentCardInfo.getCard_no(),familyJson);
        }
    }
    /**
     * Sends the phone-to-name JSON and, on success, returns the same string as the "data" result
     * before finishing.
     */
    public void saveToStudentCard(String cardNo,String familyJson){
        StudentCardApi.setFamilyNumbers(this, cardNo, familyJson, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResult((JSONObject) response);
            }
            public void handleResult(JSONObject response){
                dismissLoading();
                // The response is re-parsed into CardContactResult; if that gives null, only the
                // loading indicator is dismissed and no toast appears.
                CardContactResult result = new Gson().fromJson(response.toString(), CardContactResult.class);
                if(result != null){
                    if(result.isSuccess()){
                        Intent intent = new Intent();
                        intent.putExtra("data", familyJson);
                        showToast(R.string.set_family_list_success);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        // A server message is preferred over the generic failure text.
                        if (!TextUtils.isEmpty(result.getMsg())) {
                            showToast(result.getMsg());
                        } else {
                            showToast(R.string.set_family_list_failure);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                showToast(R.string.set_family_list_failure);
            }
        });
    }

    /**
     * Behaves like saveToStudentCard but posts through TelpoApi and reads the reply as
     * TelpoCardContactResult.
     */
    public void saveToTelpo(String cardNo,String telpoJson,String familyJson,String type){
        TelpoApi.setCardContacts(this, cardNo,type, telpoJson, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResult((JSONObject) response);
            }
            public void handleResult(JSONObject response){
                dismissLoading();
                TelpoCardContactResult result = new Gson().fromJson(response.toString(), TelpoCardContactResult.class);
                if(result != null){
                    if(result.isSuccess()){
                        Intent intent = new Intent();
                        // The caller gets the phone-to-name JSON here, not the Telpo bean list
                        // that was sent.
                        intent.putExtra("data", familyJson);
                        showToast(R.string.set_family_list_success);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        if (!TextUtils.isEmpty(result.getMsg())) {
                            showToast(result.getMsg());
                        } else {
                            showToast(R.string.set_family_list_failure);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors always show the generic failure message and keep the screen open
                // for another try.
                dismissLoading();
                showToast(R.string.set_family_list_failure);
            }
        });
    }
}
