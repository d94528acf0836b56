/*
 * Shows a bottom popup with share and cancel actions. setContent stores the page's title, text,
 * link and picture link. Share sends those values to the system chooser as one plain-text message,
 * and a toast appears when no app can take it.
 */
package com.obteria.macyandlarry.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obteria.macyandlarry.R;

/**
 * Share popup for web pages: "share" hands the page's title, text, link and picture link to the apps that take
 * shared text (the system's share sheet); "cancel" closes it.
 */
public class UxinSharePopWindow {
    /**
     * Used only for the no-app toast. The popup and the share intent use the context passed to
     * showActionWindow.
     */
    private final Context context;
    private String title;
    private String text;
    private String url;
    private String image;

    public UxinSharePopWindow(Context context) {
        this.context = context;
    }

    /** A picture to share, by its link. */
    public void setContent(String imageUrl) {
        // With only a picture link, the shared text is that link and the message has no subject.
        setContent(null, null, null, imageUrl);
    }

    public void setContent(String title, String text, String url) {
        setContent(title, text, url, null);
    }

    /**
     * Each call replaces all four values, so a value left out of a shorter overload is cleared to
     * null.
     */
    public void setContent(String title, String text, String url, String image) {
        this.title = title;
        this.text = text;
        this.url = url;
        this.image = image;
    }

    /**
     * Builds a new popup on every call. ctx inflates the layout and starts the chooser.
     */
    public void showActionWindow(View parent, final Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.popup_uxin_share, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        view.findViewById(R.id.tv_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the chooser opens, so it is not left behind the share
                // screen.
                popup.dismiss();
                share(ctx);
            }
        });
        view.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void share(Context ctx) {
        StringBuilder body = new StringBuilder();
        // Empty parts are skipped and the rest are joined by newlines in the order text, link,
        // picture. For example, "Hi", "", "pic" gives "Hi\npic".
        for (String part : new String[]{text, url, image}) {
            if (!TextUtils.isEmpty(part)) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject goes along only when a title is set, while the text extra is always sent,
        // even if empty.
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The chooser asks every time instead of reusing a default share app.
        Intent chooser = Intent.createChooser(intent, ctx.getString(R.string.share_popup_title));
        if (!(ctx instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an activity needs this flag, or the
            // platform throws.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            // No app accepts plain-text shares.
            Toast.makeText(context, R.string.share_popup_no_app, Toast.LENGTH_SHORT).show();
        }
    }
}
