package com.obteria.macyandlarry.entity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * What a message notification shows and opens: title, text, icon, the screen and main tab it leads to, and its
 * session (the message type).
 */
public class NotifyItem {
    public Bitmap largeIcon;
    public String title;
    public String content;
    public Class<? extends Activity> targetClazz;
    public int checkedId;
    public String sessionId;
    public Intent localIntent;
}
