/*
 * Shows a long toast asking the user to rest whenever the reminder broadcast arrives.
 */
package com.obteria.macyandlarry.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obteria.macyandlarry.R;

/**
 * 护眼的休息提醒：RemindService 在选定的时长到了时发出 RemindAction，这里提示用户休息。
 */
public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing in the intent is read, so every delivered broadcast gives the same tip.
        Toast.makeText(context, R.string.remind_rest_tip, Toast.LENGTH_LONG).show();
    }
}
