/*
 * Shows the card's emergency contacts with ContactAdapter's rows unchanged; the subclass only
 * passes its context and list to the parent constructor.
 */
package com.obteria.macyandlarry.adapter;

import android.content.Context;

import com.obteria.macyandlarry.adapter.ecard.ContactAdapter;
import com.obteria.macyandlarry.entity.CardContact;

import java.util.List;

/**
 * 学生卡上的紧急联系人(只读)，行同 ContactAdapter。
 */
public class ContactListAdapter extends ContactAdapter {

    public ContactListAdapter(Context context, List<CardContact> contacts) {
        super(context, contacts);
    }
}
