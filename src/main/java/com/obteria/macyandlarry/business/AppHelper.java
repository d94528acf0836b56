/*
 * Supplies the app web page with data and opens its entries. getUnreadNum counts unread messages
 * through MessageDao. getUserInfo flattens the signed-in user into a JSON string. onAppItemClick
 * opens UXinPublicWebActivity for an entry with an address, or shows the entry's tip otherwise.
 */
package com.obteria.macyandlarry.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.obteria.macyandlarry.activity.UXinPublicWebActivity;
import com.obteria.macyandlarry.database.MessageDao;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用页(网页)用到的数据和跳转
 */
public class AppHelper {

    /**
     * 未读消息数
     */
    public static String getUnreadNum() {
        // The count is returned as a decimal string, for example "3".
        return String.valueOf(new MessageDao().countUnreadAll());
    }

    /**
     * 当前用户信息的json(不含密码)，未登录时为""
     */
    public static String getUserInfo(Context context) {
        User user = ProcessUtil.getUser(context);
        if (user == null) {
            // An empty string is returned rather than null, so callers always get a string.
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", user.getUserId());
            json.put("register_name", user.getRegisterName());
            json.put("real_name", user.getRealName());
            json.put("type", user.getType());
            json.put("mobile", user.getMobile());
            json.put("header_image_url", user.getHeader_image_url());
            json.put("school_id", user.getSchool_id());
            json.put("area_id", user.getArea_id());
        } catch (JSONException e) {
            // A failed put keeps the fields added so far, and that partial object is still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 应用项点击：有地址时打开应用页面，没有地址时显示提示
     */
    public static void onAppItemClick(Context context, String url, String appClickTip) {
        if (TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(appClickTip)) {
                Toast.makeText(context, appClickTip, Toast.LENGTH_SHORT).show();
            }
            // An entry with neither an address nor a tip does nothing.
            return;
        }
        Intent intent = new Intent(context, UXinPublicWebActivity.class);
        // The page receives its address under the "url" extra; mType is passed along unchanged.
        intent.putExtra("url", url);
        intent.putExtra("mType", 4121);
        context.startActivity(intent);
    }
}
