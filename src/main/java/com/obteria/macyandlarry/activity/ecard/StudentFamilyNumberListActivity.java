/*
 * Shows the family numbers stored on a student's card and opens an editor for them. loadContacts
 * reads the cached card and fetches either the Telpo "familyNo" list or a phone-to-name map from
 * the card API. Both paths funnel into showContacts, which refills the shared contacts list or
 * switches to the empty view, and the empty view also clears contacts. When the editor returns a
 * "data" extra, that map is shown directly; without it the list is fetched again.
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
import com.obteria.macyandlarry.adapter.ecard.FamilyNumberAdapter;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.net.api.StudentCardApi;
import com.obteria.macyandlarry.net.api.TelpoApi;
import com.obteria.macyandlarry.entity.CardContact;
import com.obteria.macyandlarry.entity.CardContactResult;
import com.obteria.macyandlarry.entity.StudentCardInfo;
import com.obteria.macyandlarry.entity.TelpoFanilyNo;
import com.obteria.macyandlarry.util.CacheManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StudentFamilyNumberListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra that carries the current family numbers to FamilyNumberListEditActivity as a
     * Gson JSON array.
     */
    public static final String EXTRA_FAMILY_NUMBER_LIST_KEY = "family_number_list_key";
    /**
     * onActivityResult only handles results that come back with this code, RESULT_OK and non-null
     * data.
     */
    private static final int REQUEST_CODE = 100;
    TextView saveButton;
    LinearLayout emptyView;
    RecyclerView recyclerView;
    FamilyNumberAdapter adapter;
    /**
     * This same list instance backs FamilyNumberAdapter and is only changed in place before
     * notifyDataSetChanged.
     */
    List<CardContact> contacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_family_list);
        initViews();
        setupList();
        // Runs after setupList because every load path ends in showContacts or showEmptyState,
        // which use the adapter and views.
        loadContacts();
    }

    void initViews() {
        saveButton = findViewById(R.id.save_btn_right);
        emptyView = findViewById(R.id.ll_empty_content);
        recyclerView = findViewById(R.id.recyclerView);
        saveButton.setOnClickListener(this);
    }

    void setupList() {
        showBackButton();
        setTitleText(R.string.family_number_setting);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.edit);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new FamilyNumberAdapter(this, contacts);
        recyclerView.setAdapter(adapter);
    }


    void loadContacts() {
        StudentCardInfo cardInfo = CacheManager.getStudentCardInfo();
        // With no cached card or card number, only a toast is shown and no request is made.
        if (cardInfo == null || TextUtils.isEmpty(cardInfo.getCard_no())) {
            showToastRes(R.string.get_student_card_info_failure);
            return;
        }
        if (cardInfo.isTianBoECard()) {
            loadFamilyNumbers(cardInfo.getCard_no());
        } else {
            loadCardContacts(cardInfo.getCard_no());
        }

    }

    /**
     * Queries the Telpo "familyNo" list. A parse failure, a non-zero code, a null or empty data
     * list, and a network error all lead to the empty state, without any toast.
     */
    public void loadFamilyNumbers(String cardNumber) {
        TelpoApi.queryNumberList(this, cardNumber, "familyNo", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Gson gson = new Gson();
                TelpoFanilyNo contactResult;
                try {
                    contactResult = gson.fromJson(response.toString(), TelpoFanilyNo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    contactResult = null;
                }
                if (contactResult != null) {
                    if (contactResult.getCode() == 0) {
                        // The return leaves the callback after the empty state is shown, so
                        // showContacts is never called with an empty list on this path.
                        if (contactResult.getData() == null || contactResult.getData().size() == 0) {
                            showEmptyState();
                            return;
                        }
                        List<CardContact> cardContacts = new ArrayList<>();
                        for (int i = 0; i < contactResult.getData().size(); i++) {
                            CardContact entity = new CardContact();
                            entity.setPhone(contactResult.getData().get(i).getMobile());
                            entity.setName(contactResult.getData().get(i).getContactName());
                            cardContacts.add(entity);
                        }
                        showContacts(cardContacts);
                    } else {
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
     * Reads the family numbers as a phone-to-name map. Each key becomes a phone and each value a
     * name, in map order.
     */
    public void loadCardContacts(String cardNumber) {
        StudentCardApi.getFamilyNumbers(this, cardNumber, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                Gson gson = new Gson();
                CardContactResult contactResult = gson.fromJson(response.toString(), CardContactResult.class);
                if (contactResult != null) {
                    if (contactResult.isSuccess()) {
                        if (contactResult.getData() != null && !TextUtils.isEmpty(contactResult.getData().toString())) {
                            // The data is written back to JSON and read with a TypeToken, so it
                            // always comes out as a String-to-String map.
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
                            showContacts(cardContacts);
                        } else {
                            showEmptyState();
                        }
                    } else {
                        // A server refusal shows the empty state without showing the server
                        // message.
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
     * Clears contacts as well as hiding the list, so a later edit starts from an empty list.
     */
    private void showEmptyState() {
        contacts.clear();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Only toggles visibility; the caller fills contacts.
     */
    private void showContactList() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the edit button has this listener, so other clicks do nothing.
        if (id == R.id.save_btn_right) {
            Intent intent = new Intent(getContext(), FamilyNumberListEditActivity.class);
            intent.putExtra(EXTRA_FAMILY_NUMBER_LIST_KEY, new Gson().toJson(contacts));
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Expects the editor to return the saved numbers as a JSON object with phone keys and
            // name values under "data".
            String dataStr = data.getStringExtra("data");
            if (!TextUtils.isEmpty(dataStr)) {
                try {
                    // The raw LinkedTreeMap class is used, so values are read as whatever types
                    // Gson produces. Keys keep the order they had in the JSON.
                    LinkedTreeMap<String, String> contactMap = new Gson().fromJson(dataStr, LinkedTreeMap.class);
                    List<CardContact> cardContacts = new ArrayList<>();
                    Iterator<String> iterator = contactMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        CardContact cardContact = new CardContact();
                        cardContact.setPhone(iterator.next());
                        cardContact.setName(contactMap.get(cardContact.getPhone()));
                        cardContacts.add(cardContact);
                    }
                    showContacts(cardContacts);
                } catch (Exception e) {
                    // A parse failure only logs the error, and the list on screen stays unchanged.
                    e.printStackTrace();
                }
            } else {
                // A missing or empty "data" extra triggers a fresh load from the server.
                loadContacts();
            }
        }
    }

    /**
     * An empty result switches to the empty view, which also empties contacts.
     */
    private void showContacts(List<CardContact> cardContacts) {
        if (cardContacts.isEmpty()) {
            showEmptyState();
        } else {
            // The list becomes visible before contacts is refilled; the adapter is notified right
            // after the new entries are in place.
            showContactList();
            contacts.clear();
            contacts.addAll(cardContacts);
            adapter.notifyDataSetChanged();
        }
    }
}
