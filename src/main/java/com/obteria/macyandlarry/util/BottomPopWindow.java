/*
 * Shows a bottom attachment menu and routes each tap to an OnItemListener. The two flags are read
 * only when showActionWindow inflates the layout, where they decide which of the camera,
 * small-video and record buttons appear. Setting them later affects only the next showing. Each
 * button's click reaches onClick, which closes the popup before calling the matching listener
 * method.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obteria.macyandlarry.R;

/**
 * 发表内容时底部弹出的附件菜单：拍照(小视频模式下为“拍摄”，打开小视频)、相册、录音、取消。
 */
public class BottomPopWindow implements View.OnClickListener {

    public interface OnItemListener {
        void openCamera();

        void openSmallVideo();

        void openAlbums();

        void openRecord();

        void cancelPopup();
    }

    private final Context context;
    private final OnItemListener listener;
    private PopupWindow popup;
    private boolean smallVideoMode;
    private boolean recordHidden;

    public BottomPopWindow(Context context, OnItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** 小视频模式：拍照一项换成“拍摄”(照片或小视频) */
    public void setSmallVideoMode(boolean flag) {
        smallVideoMode = flag;
    }

    /** 隐藏录音一项 */
    public void setRecordHidden(boolean flag) {
        recordHidden = flag;
    }

    /** 在 parent 所在窗口的底部弹出菜单 */
    public void showActionWindow(View parent, Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.pop_bottom_action, null);
        // The camera and small-video buttons exclude each other: exactly one is visible, depending
        // on smallVideoMode.
        view.findViewById(R.id.btn_pop_camera).setVisibility(smallVideoMode ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.btn_pop_small_video).setVisibility(smallVideoMode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.btn_pop_record).setVisibility(recordHidden ? View.GONE : View.VISIBLE);
        for (int id : new int[]{R.id.btn_pop_camera, R.id.btn_pop_small_video, R.id.btn_pop_albums,
                R.id.btn_pop_record, R.id.btn_pop_cancel}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Each showing creates a new popup and keeps it in the field so onClick can dismiss it;
        // focusable true lets it receive the back key.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background is set together with outside-touchable so that a touch outside
        // the menu closes it.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        switch (v.getId()) {
            case R.id.btn_pop_camera:
                listener.openCamera();
                break;
            case R.id.btn_pop_small_video:
                listener.openSmallVideo();
                break;
            case R.id.btn_pop_albums:
                listener.openAlbums();
                break;
            case R.id.btn_pop_record:
                listener.openRecord();
                break;
            // The cancel button and any other id fall through to cancelPopup.
            default:
                listener.cancelPopup();
                break;
        }
    }
}
