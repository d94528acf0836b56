/*
 * Clears the @-members saved under a preferences key by writing an empty string there.
 */
package com.obteria.macyandlarry.business.message;

import com.obteria.macyandlarry.UxinApplication;
import com.obteria.macyandlarry.util.PreferencesUtils;

/**
 * 群聊中已选的 @成员，按群组保存在偏好设置里(键为 群组 id + "at_person")。
 */
public class AtPersonFormatter {

    /** 清掉这个键下保存的 @成员 */
    public void clearAtPerson(String key) {
        PreferencesUtils.putString(UxinApplication.getContext(), key, "");
    }
}
