/*
 * Shows a dialog offering four choices: camera, albums, video and cancel. Whichever button is
 * pressed, the dialog closes and then one matching PicSwitchListener method is called. The title
 * can be set before or after the dialog is shown. The video button appears only when mode is 1.
 */
package com.obteria.macyandlarry.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obteria.macyandlarry.R;

/**
 * 选择照片来源的对话框：拍照、相册、视频、取消。mode 为 1 时有“视频”一项，其余只有拍照和相册。
 * 选了一项后对话框关闭。
 */
public class PicSwitchDialog extends Dialog implements View.OnClickListener {
    private final PicSwitchListener listener;
    private final int mode;
    /**
     * Kept so that a title set before onCreate, when the layout does not exist yet, can still be
     * applied once the layout is inflated.
     */
    private CharSequence title;

    public PicSwitchDialog(Context context, PicSwitchListener listener, int mode) {
        super(context);
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pic_switch);
        ((TextView) findViewById(R.id.tv_pic_switch_title)).setText(title);
        // Any mode other than 1, such as 0 or 2, removes the video button from the layout.
        findViewById(R.id.btn_pic_video).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        // All four buttons share this dialog as their click listener, and onClick tells them apart
        // by id.
        for (int id : new int[]{R.id.btn_pic_camera, R.id.btn_pic_albums, R.id.btn_pic_video, R.id.btn_pic_cancel}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // Before onCreate this lookup finds nothing, so only the stored title is updated. The text
        // then goes to the layout's own title view, not to the window title.
        TextView view = (TextView) findViewById(R.id.tv_pic_switch_title);
        if (view != null) {
            view.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs with the dialog already closing, so it can open
        // a camera or album screen straight away.
        dismiss();
        switch (v.getId()) {
            case R.id.btn_pic_camera:
                listener.onPhotoClick();
                break;
            case R.id.btn_pic_albums:
                listener.onOpenAlbums();
                break;
            case R.id.btn_pic_video:
                listener.onOpenVideo();
                break;
            // The cancel button, and any other id, lands here.
            default:
                listener.onCancel();
                break;
        }
    }
}
