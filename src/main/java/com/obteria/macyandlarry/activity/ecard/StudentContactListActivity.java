/*
 * Shows the contacts stored on a student's card and lets the user delete one or open an editor to
 * change or add contacts. onCreate binds the views, attaches an adapter over the shared contacts
 * list, then calls loadCardContacts. That method reads the cached card and fetches either a Telpo
 * white list or a phone-to-name map; each callback replaces contacts and switches between the list
 * and the empty view. A delete is confirmed in a bottom dialog, then the whole remaining list is
 * validated and sent back, and the row is removed locally only after the server reports success.
 */
package com.obteria.macyandlarry.activity.ecard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.adapter.ecard.ContactAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.entity.CardContact;
import com.obteria.macyandlarry.entity.CardContactResult;
import com.obteria.macyandlarry.entity.SetTelpoFamilyBean;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.TelpoCardContactResult;
import com.obteria.macyandlarry.entity.TelpoFanilyNo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.DensityUtil;
import com.obteria.macyandlarry.util.StringUtil;
import com.obteria.macyandlarry.widget.slidelist.SlideRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StudentContactListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra that carries the contact list to StudentContactEditActivity, serialised by Gson
     * as a JSON array of CardContact.
     */
    public static final String EXTRA_CONTACT_LIST_KEY = "contact_list_key";
    /**
     * Used by both editor launches in onClick; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_CODE = 100;
    TextView saveButton;
    LinearLayout emptyView;
    ContactAdapter adapter;
    SlideRecyclerView contactList;

    /**
     * Set by each loadCardContacts call that reaches the cache read. submitContactsAfterRemoval
     * and getMaxContactCount read it later, so they see the card from the most recent load.
     */
    private StudentCardInfo cardInfo;

    /**
     * This same list instance is handed to ContactAdapter. It is only cleared, refilled or trimmed
     * in place and then notifyDataSetChanged is called, so it must not be reassigned.
     */
    List<CardContact> contacts = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_contact_list);


        initViews();
        setupList();
        // Runs after setupList because the load callbacks call adapter.notifyDataSetChanged and
        // the visibility helpers, which need the views and adapter in place.
        loadCardContacts();
    }

    public void loadCardContacts() {
        cardInfo = CacheManager.getStudentCardInfo();
        // With no cached card or card number, only a toast is shown. The list and empty view keep
        // their current state and no request is made.
        if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCard_no())) {
            showToastRes(R.string.get_student_card_info_failure);
            return;
        }
        String cardNo = cardInfo.getCard_no();
        // TianBo cards are read from the Telpo white list; every other card is read as a
        // phone-to-name map from the card API.
        if (cardInfo.isTianBoECard()) {
            loadTelpoContactList(cardNo);
        } else {
            loadCardContactList(cardNo);
        }
    }

    void initViews() {
        saveButton = findViewById(R.id.save_btn_right);
        emptyView = findViewById(R.id.ll_empty_content);
        contactList = findViewById(R.id.recyclerView);
        saveButton.setOnClickListener(this);
        findViewById(R.id.iv_add_contact).setOnClickListener(this);
    }

    void setupList() {
        showBackButton();
        setTitleText(R.string.contact_setting);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.edit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        contactList.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new ContactAdapter(this, contacts);
        contactList.setAdapter(adapter);
        adapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores clicks whose position is past the end of contacts, so a stale position
                // can never reach the removal code.
                if (position < contacts.size())
                    confirmDelete(position);
            }
        });
    }

    private void confirmDelete(int position) {
        final AlertDialog contactDialog = new AlertDialog.Builder(this, R.style.MyDialogStyleBottom).create();
        final View dialogView = View.inflate(this, R.layout.dialog_student_contact_delete, null);
        contactDialog.setCanceledOnTouchOutside(true);
        // The window is only configured after show(). The custom view is set straight on the
        // window, which is stretched to full width and dimmed to 0.6 behind.
        contactDialog.show();
        Window dialogWindow = contactDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.AnimBottom);
            // Adds 12 dp of bottom padding, converted to pixels for this screen.
            dialogWindow.getDecorView().setPadding(0, 0, 0, DensityUtil.dip2px(this, 12));
            dialogWindow.setContentView(dialogView);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.6f;
            dialogWindow.setAttributes(lp);
            dialogView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactDialog.dismiss();
                    // The dialog closes first. contacts is left untouched here and is only trimmed
                    // in the success callback of the request that follows.
                    submitContactsAfterRemoval(position);
                }
            });
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactDialog.dismiss();
                }
            });
        }
    }

    /**
     * Sends the full remaining list, not just the removed entry, as JSON under the given list
     * type. On success it removes position from contacts, so position must still point at the same
     * row when the response arrives. The progress dialog shown by the caller is dismissed in both
     * the success and error callbacks.
     */
    public void deleteTelpoContact(final String cardNo, final String contactJson, final String type, final int position) {
        TelpoApi.saveNumberList(this, cardNo, type, contactJson, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The Telpo save call is handled as delivering a JSONObject, whereas the query in
                // loadTelpoContactList is handled as a String.
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                dismissProgressDialog();
                Gson gson = new Gson();
                TelpoCardContactResult contactResult = gson.fromJson(response.toString(), TelpoCardContactResult.class);
                // A result that parses to null only dismisses the progress dialog. No toast is
                // shown and the list stays as it was.
                if (contactResult != null) {
                    if (contactResult.isSuccess()) {
                        contacts.remove(position);
                        adapter.notifyDataSetChanged();
                        if (contacts.size() == 0) {
                            showEmptyState();
                        }
                        showToastRes(R.string.delete_contact_success);
                    } else {
                        if (!TextUtils.isEmpty(contactResult.getMsg()))
                            showToast(contactResult.getMsg());
                        else
                            showToastRes(R.string.delete_contact_failure);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // A network failure here reuses the set-contact-list message, while a server
                // refusal uses the delete message.
                showToastRes(R.string.set_contact_list_failure);
            }
        });
    }

    /**
     * Builds the list as it would look after the removal, from a copy so contacts itself is
     * unchanged. Entries with both name and phone blank are skipped. An entry missing only one of
     * them, or with a phone that fails StringUtil.isMobile, aborts with a toast before any request
     * or progress dialog. Both a phone-to-name map and a bean list are built, and the card type
     * chooses which one is sent.
     */
    private void submitContactsAfterRemoval(int needRemovePosition) {
        // Gson's LinkedTreeMap iterates in insertion order, so the map follows the list order. A
        // duplicate phone overwrites the earlier name, so the map can end up shorter than the bean
        // list.
        LinkedTreeMap<String, String> contactMap = new LinkedTreeMap<>();
        List<CardContact> cardContacts = new ArrayList<>(contacts);
        cardContacts.remove(needRemovePosition);
        List<SetTelpoFamilyBean> setTelpoFamilyBeanList = new ArrayList<>();
        for (int i = 0; i < cardContacts.size(); i++) {
            CardContact cardContact = cardContacts.get(i);
            boolean isNameEmpty = TextUtils.isEmpty(cardContact.getName());
            boolean isPhoneEmpty = TextUtils.isEmpty(cardContact.getPhone());
            if (isNameEmpty && isPhoneEmpty) {
                // Ignore the blank contact
            } else {
                if (isNameEmpty) {
                    showToast("手机号为" + cardContact.getPhone() + "的联系人姓名不能为空");
                    return;
                }
                if (isPhoneEmpty) {
                    showToast(cardContact.getName() + "的手机号不能为空");
                    return;
                }
                if (!StringUtil.isMobile(cardContact.getPhone())) {
                    showToast(cardContact.getName() + "的手机号格式错误");
                    return;
                }
                try {
                    contactMap.put(cardContact.getPhone(), cardContact.getName());
                    SetTelpoFamilyBean contactBean = new SetTelpoFamilyBean();
                    contactBean.setContactName(cardContact.getName());
                    contactBean.setMobile(cardContact.getPhone());
                    // The press key is the index in the copied list plus one, counted before
                    // blanks are skipped. For example, the copy [A, blank, B] gives A key 1 and B
                    // key 3.
                    contactBean.setPressKey((i + 1) + "");
                    setTelpoFamilyBeanList.add(contactBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Checked against the card cached by the last load, after validation, so invalid contacts
        // are reported even when the card is missing.
        if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCard_no())) {
            showToastRes(R.string.get_student_card_info_failure);
            return;
        }
        String type = cardInfo.getCard_type();
        // The progress dialog is shown only once every check has passed; each request callback
        // below dismisses it.
        showProgressDialog(R.string.waiting);

        // Type "5" cards from provider "5" take the white list as a bean list, others a phone-to-name map
        boolean ifWhiteListBegin = "5".equals(type) && "5".equals(cardInfo.getCardProvider());
        if (ifWhiteListBegin) {
            // Uses "whiteList", the same list type that loadTelpoContactList queries.
            deleteTelpoContact(cardInfo.getCard_no(), new Gson().toJson(setTelpoFamilyBeanList), "whiteList", needRemovePosition);
        } else {
            removeContactOnCard(cardInfo.getCard_no(), contactMap, needRemovePosition);
        }
    }

    /**
     * Sends the whole remaining map as a JSON object with phone numbers as keys and names as
     * values. Success removes position from contacts and shows the empty state if nothing is left.
     * A server refusal shows the server message or a default, and a network error shows the delete
     * failure message.
     */
    public void removeContactOnCard(String cardNumber, LinkedTreeMap<String, String> cardContactMap, int position) {
        StudentCardApi.setContactList(this, cardNumber, new Gson().toJson(cardContactMap), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                dismissProgressDialog();
                Gson gson = new Gson();
                CardContactResult contactResult = gson.fromJson(response.toString(), CardContactResult.class);
                if (contactResult != null) {
                    if (contactResult.isSuccess()) {
                        contacts.remove(position);
                        adapter.notifyDataSetChanged();
                        if (contacts.size() == 0) {
                            showEmptyState();
                        }
                        showToastRes(R.string.delete_contact_success);
                    } else {
                        if (!TextUtils.isEmpty(contactResult.getMsg()))
                            showToast(contactResult.getMsg());
                        else
                            showToastRes(R.string.delete_contact_failure);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                showToastRes(R.string.delete_contact_failure);
            }
        });
    }

    /**
     * Loads the map-based contact list. Each entry becomes one CardContact, with the key as phone
     * and the value as name, in map iteration order. On every failure path the empty state is
     * shown, but contacts is not cleared, so earlier entries stay in the hidden list.
     */
    void loadCardContactList(String cardNumber) {
        StudentCardApi.getContactList(this, cardNumber, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                Gson gson = new Gson();
                CardContactResult contactResult = gson.fromJson(response.toString(), CardContactResult.class);
                if (contactResult != null) {
                    if (contactResult.isSuccess()) {
                        // Data whose string form is empty is treated the same as no data.
                        if (contactResult.getData() != null && !TextUtils.isEmpty(contactResult.getData().toString())) {
                            // The data is written back to JSON and read again with a TypeToken, so
                            // it comes out as a String-to-String map whatever type getData
                            // returns.
                            String jsonData = new Gson().toJson(contactResult.getData());
                            Gson gsonTemp = new Gson();
                            Type type = new TypeToken<LinkedTreeMap<String, String>>() {
                            }.getType();
                            LinkedTreeMap<String, String> addressBookTreeMap = gsonTemp.fromJson(jsonData, type);
                            List<CardContact> cardContacts = new ArrayList<>();
                            for (Map.Entry<String, String> entry : addressBookTreeMap.entrySet()) {
                                CardContact entity = new CardContact();
                                entity.setPhone(entry.getKey());
                                entity.setName(entry.getValue());
                                cardContacts.add(entity);
                            }
                            contacts.clear();
                            contacts.addAll(cardContacts);
                            adapter.notifyDataSetChanged();
                            // The list view is shown only when at least one entry was parsed. An
                            // empty map shows the empty state.
                            if (contacts.size() > 0)
                                showContactList();
                            else
                                showEmptyState();
                        } else {
                            showEmptyState();
                        }
                    } else {
                        // Shows the server message, which may be empty, before switching to the
                        // empty view.
                        showToast(contactResult.getMsg());
                        showEmptyState();
                    }
                } else {
                    showEmptyState();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showEmptyState();
            }
        });
    }

    /**
     * Loads the Telpo white list for the card. The raw String response is parsed inside a try
     * block, so malformed JSON becomes null and leads to the empty state instead of throwing. Each
     * item's mobile and contactName become one CardContact, in response order.
     */
    void loadTelpoContactList(String cardNumber) {
        TelpoApi.queryNumberList(this, cardNumber, "whiteList", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Gson gson = new Gson();
                TelpoFanilyNo contactResult;
                try {
                    contactResult = gson.fromJson(response, TelpoFanilyNo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    contactResult = null;
                }
                if (contactResult != null) {
                    // A code of 0 is taken as success. Any other code toasts the server message
                    // and shows the empty view.
                    if (contactResult.getCode() == 0) {
                        if (contactResult.getData() != null && !TextUtils.isEmpty(contactResult.getData().toString())) {
                            List<CardContact> cardContacts = new ArrayList<>();
                            for (int i = 0; i < contactResult.getData().size(); i++) {
                                CardContact entity = new CardContact();
                                entity.setPhone(contactResult.getData().get(i).getMobile());
                                entity.setName(contactResult.getData().get(i).getContactName());
                                cardContacts.add(entity);
                            }
                            contacts.clear();
                            contacts.addAll(cardContacts);
                            adapter.notifyDataSetChanged();
                            if (contacts.size() > 0)
                                showContactList();
                            else
                                showEmptyState();
                        } else {
                            showEmptyState();
                        }
                    } else {
                        showToast(contactResult.getMessage());
                        showEmptyState();
                    }
                } else {
                    showEmptyState();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showEmptyState();
            }
        });
    }

    /**
     * Hides the list and makes the edit button INVISIBLE, which keeps its layout space. contacts
     * is not cleared here.
     */
    private void showEmptyState() {
        contactList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.INVISIBLE);
    }

    private void showContactList() {
        contactList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Both buttons open the same editor. Edit passes the current contacts. Add passes a copy with
     * one blank CardContact appended for the new entry, but only while the list is below
     * getMaxContactCount.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), StudentContactEditActivity.class);
        int id = v.getId();
        if (id == R.id.save_btn_right) {
            intent.putExtra(StudentContactListActivity.EXTRA_CONTACT_LIST_KEY, new Gson().toJson(contacts));
            startActivityForResult(intent, REQUEST_CODE);
        } else if (id == R.id.iv_add_contact) {
            // Appending to a copy keeps the blank placeholder out of the list shown on this
            // screen.
            List<CardContact> contactList = new ArrayList<>(contacts);
            if (contactList.size() < getMaxContactCount()) {
                contactList.add(new CardContact());
                intent.putExtra(StudentContactListActivity.EXTRA_CONTACT_LIST_KEY, new Gson().toJson(contactList));
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                // The limit is filled into the format string. For example, a TianBo card already
                // holding 25 contacts gets a toast with 25.
                showToast(String.format(getString(R.string.error_exceed_max_limit), getMaxContactCount()));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The editor's result data is not read; the list is fetched again from the server.
            loadCardContacts();
        }
    }

    private int getMaxContactCount() {
        // 25 for TianBo cards and 100 otherwise. A null cardInfo also gets 100.
        return cardInfo != null && cardInfo.isTianBoECard() ? 25 : 100;
    }
}
