/*
 * Edits the list of contacts stored on a student card and submits it to the card's service. The
 * list comes from the launching intent, or from saved instance state after recreation; both are
 * Gson JSON of CardContact. The adapter shares the contacts list, so adding a row here and editing
 * it in the adapter change the same objects. On save, the rows are checked, then sent in one of
 * two formats depending on whether the cached card info reports a TianBo e-card. A successful
 * response returns RESULT_OK and closes the screen.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.ecard.ContactAdapter2;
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

public class StudentContactEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle key for the Gson JSON of the contacts list saved across recreation.
     */
    private static final String SAVE_LIST_KEY = "save_list_key";
    TextView saveButton;
    LinearLayout emptyLayout;
    RecyclerView recyclerView;

    ContactAdapter2 adapter;

    /**
     * Read from CacheManager at the end of onCreate; it is used by the contact limit and by
     * saveContacts.
     */
    StudentCardInfo cardInfo;

    /**
     * Shared by reference with ContactAdapter2, so changes made here need only a notify call.
     */
    List<CardContact> contacts = new ArrayList<CardContact>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_contact_edit_list);

        if (savedInstanceState != null) {
            String listStr = savedInstanceState.getString(SAVE_LIST_KEY);
            // The restored list is added before initList, so it takes priority over the intent
            // extra there.
            List<CardContact> savedList = new Gson().fromJson(listStr, new TypeToken<List<CardContact>>(){}.getType());
            contacts.addAll(savedList);
        }

        initViews();
        initList();

        cardInfo = CacheManager.getStudentCardInfo();
    }


    void initViews() {
        saveButton = (TextView) findViewById(R.id.save_btn_right);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty_content);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        saveButton.setOnClickListener(this);
        findViewById(R.id.iv_add_contact).setOnClickListener(this);
    }


    void initList() {
        initTitleBar();
        setTitleText(R.string.edit_contact_list);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.confirm_string);
        // The intent list is read only when nothing was restored, which keeps edits made before
        // recreation.
        if (contacts.size() == 0) {
            String listStr = getIntent().getStringExtra("contact_list_key");
            List<CardContact> list = new Gson().fromJson(listStr, new TypeToken<List<CardContact>>(){}.getType());
            contacts.addAll(list);
        }
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        lm.setOrientation(RecyclerView.VERTICAL);
        adapter = new ContactAdapter2(this, contacts);
        recyclerView.setAdapter(adapter);


        updateEmptyState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current edits, including blank rows added with the add button.
        String contactListStr = new Gson().toJson(contacts);
        outState.putString(SAVE_LIST_KEY, contactListStr);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.save_btn_right:
                saveContacts();
                break;
            case R.id.iv_add_contact: {
                // The limit is 25 contacts for TianBo e-cards and 100 for other cards, or when
                // card info is null.
                int maxLimit = getMaxContacts();
                if (contacts.size() < maxLimit) {
                    CardContact contact = new CardContact();
                    // A blank contact is added and marked as the row being edited, then the list
                    // scrolls toward it.
                    contacts.add(contact);
                    adapter.setEditPosition(contacts.size() - 1);
                    adapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(contacts.size());
                    updateEmptyState();
                } else {
                    showToastMessage(String.format(getString(R.string.error_exceed_max_limit), maxLimit));
                }
                break;
            }
            default:
                break;
        }
    }

    private void updateEmptyState() {
        // With no rows, the save button is hidden as well as the list.
        if (contacts.size() == 0) {
            saveButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    private void saveContacts() {
        JSONObject object = new JSONObject();
        List<SetTelpoFamilyBean> setTelpoFamilyBeans = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            CardContact contact = contacts.get(i);
            boolean isNameEmpty = TextUtils.isEmpty(contact.getName());
            boolean isPhoneEmpty = TextUtils.isEmpty(contact.getPhone());
            // Rows with both name and phone blank are skipped, so unused added rows do not block a
            // save.
            if (isNameEmpty && isPhoneEmpty) {
                continue;
            }

            // A row with only one field filled stops the whole save with a toast naming the field
            // that is missing.
            if (isNameEmpty) {
                showToastMessage("手机号为" + contact.getPhone() + "的联系人姓名不能为空");
                return;
            }
            if (isPhoneEmpty) {
                showToastMessage(contact.getName() + "的手机号不能为空");
                return;
            }
            if (!StringUtil.isMobile(contact.getPhone())) {
                showToastMessage(contact.getName() + "的手机号格式错误");
                return;
            }
            try {
                // Keyed by phone, so two rows with the same phone leave one entry holding the
                // later name. object.length() then counts distinct phones.
                object.put(contact.getPhone(), contact.getName());
                SetTelpoFamilyBean bean = new SetTelpoFamilyBean();
                bean.setContactName(contact.getName());
                bean.setMobile(contact.getPhone());
                // The press key is the row's position in the full list, counting skipped blank
                // rows; a contact in the second row gets "2" even if the first row was blank.
                bean.setPressKey( (i + 1) + "");
                setTelpoFamilyBeans.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Empty when every row was blank or the list had no rows.
        if (object.length() == 0) {
            showToast(R.string.list_is_empty);
            return;
        }

        if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCard_no())) {
            showToast(R.string.get_student_card_info_failure);
            return;
        }
        // The dialog stays up until one of the submit callbacks dismisses it.
        showProgressDialog(R.string.waiting);
        if (cardInfo.isTianBoECard()) {
            // TianBo cards get a JSON array of name, mobile and press-key beans under the
            // "whiteList" key. Other cards get the phone-to-name JSON object.
            submitTelpoContacts(cardInfo.getCard_no(), new Gson().toJson(setTelpoFamilyBeans), "whiteList");
        } else {
            submitContacts(cardInfo.getCard_no(), object.toString());
        }
    }

    public void submitTelpoContacts(String cardNo, String value, String key) {
        TelpoApi.setParam(this, cardNo, key, value, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                dismissProgressDialog();
                // The response is converted back to text and parsed into the result type. A null
                // parse result only closes the dialog and leaves the screen open.
                TelpoCardContactResult telpoCardContactResult = new Gson().fromJson(result.toString(), TelpoCardContactResult.class);
                if(telpoCardContactResult != null) {
                    if(telpoCardContactResult.isSuccess()) {
                        setResult(RESULT_OK);
                        finish() ;
                    } else {
                        if (!TextUtils.isEmpty(telpoCardContactResult.getMsg())) {
                            showToastMessage(telpoCardContactResult.getMsg());
                        } else {
                            showToast(R.string.set_contact_list_failure);
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                showToast(R.string.set_contact_list_failure);
            }
        });
    }

    public void submitContacts(String cardNo, String phones) {
        StudentCardApi.setContactList(this, cardNo, phones,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        dismissProgressDialog();
                        CardContactResult cardContactResult = new Gson().fromJson(result.toString(), CardContactResult.class);
                        if(cardContactResult != null) {
                            if(cardContactResult.isSuccess()) {
                                // Unlike the Telpo path, a successful save here also shows the
                                // server's message before the screen closes.
                                showToastMessage(cardContactResult.getMsg());
                                setResult(RESULT_OK);
                                finish() ;
                            } else {
                                if (!TextUtils.isEmpty(cardContactResult.getMsg())) {
                                    showToastMessage(cardContactResult.getMsg());
                                } else {
                                    showToast(R.string.set_contact_list_failure);
                                }
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgressDialog();
                        showToast(R.string.set_contact_list_failure);
                    }
                });
    }

    private int getMaxContacts() {
        // 默认支持100个联系人，天波e卡只支持25个
        return cardInfo != null && cardInfo.isTianBoECard() ? 25 : 100;
    }

}
