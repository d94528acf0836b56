/*
 * Shows the emergency (SOS) contacts of the cached student card as a list, or an empty view when
 * there are none. onCreate binds the views, attaches an adapter to the shared contacts list and
 * then starts loading. Cards flagged isTianBoECard are queried through TelpoApi family numbers;
 * all other cards go through StudentCardApi. Both parse results into CardContact objects and pass
 * them to showContacts or showEmptyView. The edit button sends the current list as JSON to
 * SosListEditActivity, and its result either replaces the list directly or triggers a reload.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.ContactListAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.entity.CardContact;
import com.obteria.macyandlarry.entity.CardContactResult;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.TelpoFanilyNo;
import com.obteria.macyandlarry.util.CacheManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 紧急联系人列表
 */
public class StudentSsoListActivity extends BaseActivity implements View.OnClickListener {

    TextView editButton;
    LinearLayout emptyContent;

    RecyclerView recyclerView;
    ContactListAdapter adapter;

    /**
     * Handed to the adapter in setupViews. This class never reassigns it and only changes it
     * through clear and addAll, each followed by notifyDataSetChanged, so the adapter and the edit
     * intent see the same contents.
     */
    List<CardContact> contacts = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to recognise the result from SosListEditActivity.
     */
    private static final int REQUEST_EDIT_SOS = 100;
    /**
     * Intent extra key under which onClick passes the JSON-serialized contacts to the editor.
     */
    public static final String SSO_LIST_KEY = "sso_list_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_sso_list);
        // Order matters: setupViews uses editButton and recyclerView found here, and the load
        // callbacks use the adapter created in setupViews.
        findViews();
        setupViews();
        loadStudentCardContacts();
    }

    void findViews() {
        editButton = findViewById(R.id.save_btn_right);
        emptyContent = findViewById(R.id.ll_empty_content);
        recyclerView = findViewById(R.id.recyclerView);
        editButton.setOnClickListener(this);
    }

    void setupViews() {
        initTitleBar();
        setTitleText(R.string.sos_setting);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText(R.string.edit);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ContactListAdapter(this, contacts);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载学生卡的紧急联系人
     */
    void loadStudentCardContacts() {
        StudentCardInfo studentCardInfo = CacheManager.getStudentCardInfo();
        // With no cached card or an empty card number, only a toast is shown and neither the list
        // nor the empty view is toggled, so the layout keeps its initial visibility.
        if (studentCardInfo == null || TextUtils.isEmpty(studentCardInfo.getCard_no())) {
            showToast(R.string.get_student_card_info_failure);
            return;
        }

        String cardNo = studentCardInfo.getCard_no();
        //如果是天波e卡，用天波接口获取
        if (studentCardInfo.isTianBoECard()) {
            // Uses the same card number as the other path; the Telpo request always asks for the
            // fixed type "sos".
            loadSosContacts(studentCardInfo.getCard_no());
            return;
        }

        loadCardContacts(cardNo);
    }

    public void loadSosContacts(String mServerCardId) {
        TelpoApi.getFamilyNumbers(this, mServerCardId
                , "sos", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseContacts(response);
                    }

                    public void parseContacts(String response) {
                        TelpoFanilyNo result;
                        // A parse exception sets result to null. That case, a nonzero code, and a
                        // null or empty data list all end in showEmptyView.
                        try {
                            result = new Gson().fromJson(response.toString(), TelpoFanilyNo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (result != null) {
                            if (result.getCode() == 0) {
                                if (result.getData() == null || result.getData().size() == 0) {
                                    showEmptyView();
                                } else {
                                    List<CardContact> cardContacts = new ArrayList<>();
                                    // Copies each entry in server order, mapping mobile to phone
                                    // and contactName to name.
                                    for (int i = 0; i < result.getData().size(); i++) {
                                        CardContact contact = new CardContact();
                                        TelpoFanilyNo.DataDTO dataDTO = result.getData().get(i);
                                        contact.setPhone(dataDTO.getMobile());
                                        contact.setName(dataDTO.getContactName());
                                        cardContacts.add(contact);
                                    }
                                    showContacts(cardContacts);
                                }
                            } else {
                                showEmptyView();
                            }
                        } else {
                            showEmptyView();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showEmptyView();
                    }
                });
    }

    public void loadCardContacts(String cardNo) {
        // 加载紧急联系人列表
        StudentCardApi.getCardContacts(this, cardNo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseCardContacts(response);
            }

            public void parseCardContacts(JSONObject response) {
                CardContactResult result = new Gson().fromJson(response.toString(), CardContactResult.class);
                if (result != null) {
                    // Only a successful result with non-empty data becomes a list; every other
                    // outcome, including a Volley error, shows the empty view.
                    if (result.isSuccess()) {
                        //把data对象转换成Map
                        if (result.getData() == null || TextUtils.isEmpty(result.getData().toString())) {
                            showEmptyView();
                        } else {
                            // The untyped data object is round-tripped through JSON to get a
                            // string-to-string map. Each key is a phone number and each value is a
                            // name, so {"123":"A"} becomes one contact with phone 123 and name A.
                            String gsonStr = new Gson().toJson(result.getData());
                            LinkedTreeMap<String, String> map = new Gson().fromJson(gsonStr, new TypeToken<LinkedTreeMap<String, String>>() {
                            }.getType());
                            List<CardContact> cardContacts = new ArrayList<>();
                            for (Map.Entry<String, String> contactName : map.entrySet()) {
                                CardContact contact = new CardContact();
                                contact.setPhone(contactName.getKey());
                                contact.setName(contactName.getValue());
                                cardContacts.add(contact);
                            }
                            showContacts(cardContacts);
                        }
                    } else {
                        showEmptyView();
                    }
                } else {
                    showEmptyView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showEmptyView();
            }
        });
    }

    private void showEmptyView() {
        // Clearing the shared list here means that opening the editor from the empty state sends
        // an empty JSON array rather than stale contacts.
        contacts.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.GONE);
        emptyContent.setVisibility(View.VISIBLE);
    }

    /**
     * Only toggles visibility; showContacts refills the data itself.
     */
    private void showListView() {
        emptyContent.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn_right) {
            //编辑紧急联系人
            Intent intent = new Intent(getContext(), SosListEditActivity.class);
            // The editor receives the list currently shown, serialized by Gson as an array of
            // CardContact.
            intent.putExtra(SSO_LIST_KEY, new Gson().toJson(contacts));
            startActivityForResult(intent, REQUEST_EDIT_SOS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_SOS && resultCode == RESULT_OK && data != null) {
            // The editor is expected to return a JSON object keyed by phone number with names as
            // values, the same shape as the StudentCardApi data. A missing or empty string instead
            // reloads the list from the server.
            String dataContacts = data.getStringExtra("data");
            if (!TextUtils.isEmpty(dataContacts)) {
                try {
                    // The map is parsed as a raw LinkedTreeMap. Any exception is printed and
                    // leaves the displayed list unchanged.
                    LinkedTreeMap<String, String> map = new Gson().fromJson(dataContacts, LinkedTreeMap.class);
                    List<CardContact> cardContacts = new ArrayList<>();
                    for (String phoneNumber : map.keySet()) {
                        CardContact contact = new CardContact();
                        contact.setPhone(phoneNumber);
                        // Reads back the value stored under the phone number just set, which is
                        // that contact's name.
                        contact.setName(map.get(contact.getPhone()));
                        cardContacts.add(contact);
                    }
                    showContacts(cardContacts);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                //重新加载
                loadStudentCardContacts();
            }
        }
    }

    private void showContacts(List<CardContact> list) {
        // An empty list switches to the empty view, which also empties contacts.
        if (list.isEmpty()) {
            showEmptyView();
        } else {
            showListView();
            // The list is replaced in place, not reassigned, so the list instance given to the
            // adapter at setup receives the new contents before the notify.
            contacts.clear();
            contacts.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
