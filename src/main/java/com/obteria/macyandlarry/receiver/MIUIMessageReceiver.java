/*
 * Handles clicks on push notifications and registration results from the push SDK. On a click, the
 * "intent_uri" extra is parsed as JSON. The caller number, a "bypush" reason and the room id are
 * saved to preferences, and intent_uri is rewritten as a JSON object holding only the call fields;
 * MainActivity is then opened in a new task. A successful "register" command stores its first
 * argument as "push_reg_id", the key the WebSocket start-up reads.
 */
package com.obteria.macyandlarry.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MIUIMessageReceiver extends PushMessageReceiver {


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d("lirong", "message =" + message.toString());
        String called = null;
        Map<String, String> extra = message.getExtra();
        if (extra != null && extra.get("intent_uri") != null) {
            String jsonStr = extra.get("intent_uri");
            // This raw value is overwritten further down with the rebuilt object, so only the
            // trimmed copy stays in preferences.
            PreferencesUtils.putString(context, "intent_uri", jsonStr);
            Map<String, String> json = JSON.parseObject(jsonStr, HashMap.class);
            PreferencesUtils.putString(context, "calling_number", json.get("calling"));
            PreferencesUtils.putString(context, "reason", "bypush");
            PreferencesUtils.putString(context, "room_id", json.get("room_id"));
            // Only these seven keys are carried over, and any other payload key is dropped. The
            // intent_uri, calling_number and room_id values are read and cleared later when the
            // socket service starts.
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.fluentPut("group_id", json.get("group_id"));
            called = json.get("called");
            jsonObject1.fluentPut("called", called);
            jsonObject1.fluentPut("calling", json.get("calling"));
            jsonObject1.fluentPut("room_id", json.get("room_id"));
            jsonObject1.fluentPut("name", json.get("name"));
            jsonObject1.fluentPut("current_direction", json.get("current_direction"));
            jsonObject1.fluentPut("calling_type", json.get("calling_type"));
            PreferencesUtils.putString(context, "intent_uri", jsonObject1.toString());
        }
        // 启动应用
        Intent intent = new Intent(context, MainActivity.class);
        // called stays null when the message has no intent_uri extra, and MainActivity still opens
        // with the "bypush" reason.
        intent.putExtra("called", called);
        intent.putExtra("reason", "bypush");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or empty argument list gives a null id.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Only a result code of 0 stores the id; any other code leaves the previous one in
            // place.
            if (message.getResultCode() == 0L) {
                PreferencesUtils.putString(context, "push_reg_id", cmdArg);
            }
        }
    }

}
