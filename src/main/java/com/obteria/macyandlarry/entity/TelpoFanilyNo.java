/*
 * Shared reply holder for the three number lists. Each DataDTO pairs a mobile with a contact name,
 * and the getters are the only way to read them.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 天波平台号码列表(通讯录 whiteList、亲情号 familyNo、紧急联系人 sos)的应答：
 * {"code":0,"message":"..","data":[{"mobile","contactName"}]}。
 */
public class TelpoFanilyNo {
    /**
     * Stays -1 when the reply omits code, so such a reply never equals the success value 0.
     */
    private int code = -1;
    private String message;
    /**
     * Null, not an empty list, when the reply has no data array.
     */
    private List<DataDTO> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String mobile;
        private String contactName;

        public String getMobile() {
            return mobile;
        }

        public String getContactName() {
            return contactName;
        }
    }
}
