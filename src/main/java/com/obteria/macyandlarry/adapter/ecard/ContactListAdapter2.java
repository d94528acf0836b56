/*
 * Inherits ContactAdapter2 unchanged: editable name and phone rows that write edits into the given
 * contacts.
 */
package com.obteria.macyandlarry.adapter.ecard;

import android.content.Context;

import com.obteria.macyandlarry.entity.CardContact;

import java.util.List;

/**
 * 可编辑的紧急联系人表，行同 ContactAdapter2。
 */
public class ContactListAdapter2 extends ContactAdapter2 {

    public ContactListAdapter2(Context context, List<CardContact> contacts) {
        super(context, contacts);
    }
}
