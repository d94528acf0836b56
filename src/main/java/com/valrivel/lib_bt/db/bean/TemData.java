/*
 * ORMLite-mapped record of one temperature reading in table tem_data. Each row carries the
 * reading, a person name and class name, the time as both text and a long, an upload state, a user
 * type and a user id. The integer key is generated by the database. temState has no column, so it
 * exists only while the object is in memory.
 */
package com.valrivel.lib_bt.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tem_data")
public class TemData implements Serializable {

    /**
     * ORMLite fills this in when the row is created, so it stays 0 on an object that has not been
     * inserted.
     */
    @DatabaseField(generatedId = true)
    int index;

    /**
     * Stored as text, so code that compares readings numerically has to parse it first.
     */
    @DatabaseField
    String tem;

    @DatabaseField
    String name;

    @DatabaseField
    String classname;

    /**
     * Set independently of timeLong; nothing here keeps the text time and the long timestamp
     * consistent.
     */
    @DatabaseField
    String time;

    /**
     * 长整型的时间戳
     */
    @DatabaseField
    long timeLong;

    /**
     * Persisted as a plain int; this class gives its values no meaning and only stores what the
     * setter receives.
     */
    @DatabaseField
    int uploadState;

    /**
     * Not annotated, so it is lost on reload and reads back as 0.
     */
    int temState;

    @DatabaseField
    int usertype;

    @DatabaseField
    String userId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTem() {
        return tem;
    }

    public void setTem(String tem) {
        this.tem = tem;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getTemState() {
        return temState;
    }

    public void setTemState(int temState) {
        this.temState = temState;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }
}
