/*
 * Response wrapper that holds an integer code, a message and a list of DataDTO records, each read
 * and written through plain getters and setters. DataDTO carries an id, schoolId, keyType and val,
 * plus optional time and audit fields. None of the classes validate or convert anything, so
 * callers must interpret code, keyType and val themselves.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

public class ESCardPermission {

    private int code;
    private String msg;
    /**
     * The list reference is returned as stored, so it is null when no data was set.
     */
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    /**
     * This is a static nested class, so instances can be created without an enclosing
     * ESCardPermission.
     */
    public static class DataDTO {

        private int id;
        private String schoolId;
        private String keyType;
        /**
         * val and flag are primitives, so when never set they read as 0 and false, which callers
         * cannot tell apart from real values.
         */
        private int val;
        /**
         * The time and audit fields are typed Object, so they accept whatever value is assigned,
         * and callers must check the runtime type before casting.
         */
        private Object endTime;
        private Object beginTime;
        private boolean flag;
        private Object addUser;
        private Object addRealname;
        private Object addTime;
        private Object modifyUser;
        private Object modifyRealname;
        private Object modifyTime;
        private Object clientIp;
        private Object clientInfo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSchoolId() {
            return schoolId;
        }

        public void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public String getKeyType() {
            return keyType;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        public int getVal() {
            return val;
        }

        public void setVal(int val) {
            this.val = val;
        }

        public Object getEndTime() {
            return endTime;
        }

        public void setEndTime(Object endTime) {
            this.endTime = endTime;
        }

        public Object getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(Object beginTime) {
            this.beginTime = beginTime;
        }

        /**
         * flag is exposed through isFlag, the boolean getter form, rather than getFlag.
         */
        public boolean isFlag() {
            return flag;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public Object getAddUser() {
            return addUser;
        }

        public void setAddUser(Object addUser) {
            this.addUser = addUser;
        }

        public Object getAddRealname() {
            return addRealname;
        }

        public void setAddRealname(Object addRealname) {
            this.addRealname = addRealname;
        }

        public Object getAddTime() {
            return addTime;
        }

        public void setAddTime(Object addTime) {
            this.addTime = addTime;
        }

        public Object getModifyUser() {
            return modifyUser;
        }

        public void setModifyUser(Object modifyUser) {
            this.modifyUser = modifyUser;
        }

        public Object getModifyRealname() {
            return modifyRealname;
        }

        public void setModifyRealname(Object modifyRealname) {
            this.modifyRealname = modifyRealname;
        }

        public Object getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(Object modifyTime) {
            this.modifyTime = modifyTime;
        }

        public Object getClientIp() {
            return clientIp;
        }

        public void setClientIp(Object clientIp) {
            this.clientIp = clientIp;
        }

        /**
         * Like the other Object getters, this returns the stored value unchanged with no
         * conversion.
         */
        public Object getClientInfo() {
            return clientInfo;
        }

        public void setClientInfo(Object clientInfo) {
            this.clientInfo = clientInfo;
        }
    }
}
