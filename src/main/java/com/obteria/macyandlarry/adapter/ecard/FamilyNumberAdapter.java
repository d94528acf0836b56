/*
 * Inherits ContactAdapter unchanged: read-only name and phone rows, with an optional tap listener.
 */
package com.obteria.macyandlarry.adapter.ecard;

import android.content.Context;

import com.obteria.macyandlarry.entity.CardContact;

import java.util.List;

/**
 * 学生卡上的亲情号(只读)，行同 ContactAdapter。
 */
public class FamilyNumberAdapter extends ContactAdapter {

    public FamilyNumberAdapter(Context context, List<CardContact> contacts) {
        super(context, contacts);
    }
}
