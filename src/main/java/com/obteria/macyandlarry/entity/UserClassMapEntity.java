/*
 * A serializable value pair that links a group id to a student account; both fields are set by the
 * constructor and can be replaced through setters.
 */
package com.obteria.macyandlarry.entity;

import java.io.Serializable;

public class UserClassMapEntity implements Serializable {

    /**
     * Package-private, so other classes in this package may read or write these fields directly,
     * without the accessors.
     */
    String group_id;
    String student_account;

    public UserClassMapEntity(String group_id, String student_account) {
        this.group_id = group_id;
        this.student_account = student_account;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getStudent_account() {
        return student_account;
    }

    public void setStudent_account(String student_account) {
        this.student_account = student_account;
    }
}
