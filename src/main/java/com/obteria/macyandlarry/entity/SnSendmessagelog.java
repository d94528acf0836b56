package com.obteria.macyandlarry.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The log of notices sent to this user; isRead is "0" until the notice is read.
 * ORMLite uses the field names as column names.
 */
@DatabaseTable
public class SnSendmessagelog {
    @DatabaseField(generatedId = true)
    public Integer id;
    @DatabaseField
    public String isRead;
}
