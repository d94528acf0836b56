/*
 * Builds the security page address for a student card by appending the page path to the region's
 * resource server address, then adding the card number and name as query parameters.
 */
package com.obteria.macyandlarry.config;

import android.content.Context;
import android.net.Uri;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.entity.Domain;
import com.valrivel.register.manager.DomainManager;

/**
 * 学生卡平台(天波以外的卡)的安全守护页面：区域资源服务器上的页面，带卡号和学生姓名。
 */
public class SecurityUrlBuilder {

    /** 没有区域信息时为 null */
    public static String build(Context context, String cardNo, String studentName) {
        Domain domain = DomainManager.getInstance().getDomain(context);
        if (domain == null) {
            // Without stored region info there is no server address, so callers must handle null.
            return null;
        }
        // appendQueryParameter percent-encodes the values, so a Chinese name is sent encoded; a
        // null card number becomes an empty value, as in cardNo=.
        return Uri.parse(domain.getVfs_url() + context.getString(R.string.ecard_security_url)).buildUpon()
                .appendQueryParameter("cardNo", cardNo == null ? "" : cardNo)
                .appendQueryParameter("name", studentName == null ? "" : studentName)
                .build().toString();
    }
}
