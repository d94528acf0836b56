// Stand-in for the cjt2325 CameraLibrary's JCameraView (the app's fork; not served). The camera is a device this
// machine lacks: the view shows a tip, a shutter button (tag "capture") and a close button (tag "close"). A tap on
// the shutter hands back a photo (a plain frame of the view's size); a long press, when recording is enabled, writes
// the video file at the save path and name and hands back its path and first frame. Called members only.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;

public class JCameraView extends FrameLayout {
    /** Features: 0x101 photo only, 0x102 video only, 0x103 both. */
    private static final int ONLY_CAPTURE = 0x101;
    private static final int ONLY_RECORDER = 0x102;

    private final TextView tipView;
    private int features = 0x103;
    private int mediaQuality;
    private String saveVideoPath;
    private String saveVideoName;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        Button shutter = new Button(context);
        shutter.setTag("capture");
        shutter.setText("\u25CF");
        LayoutParams shutterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = 80;
        addView(shutter, shutterParams);
        Button close = new Button(context);
        close.setTag("close");
        close.setText("\u2715");
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT);
        closeParams.bottomMargin = 80;
        addView(close, closeParams);
        shutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (features != ONLY_RECORDER && cameraListener != null) {
                    cameraListener.captureSuccess(frame());
                }
            }
        });
        shutter.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (features != ONLY_CAPTURE) {
                    record();
                }
                return true;
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
    }

    /** What the camera sees: a plain frame of the view's size (480x640 before layout). */
    private Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 480, getHeight() > 0 ? getHeight() : 640,
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    /** Writes the video file (save path + name, or a timestamped name) and reports it; onError when it can't. */
    private void record() {
        File folder = new File(saveVideoPath == null ? getContext().getCacheDir().getAbsolutePath() : saveVideoPath);
        File video = new File(folder, saveVideoName != null ? saveVideoName : "video_" + System.currentTimeMillis() + ".mp4");
        try {
            folder.mkdirs();
            if (!video.exists() && !video.createNewFile()) {
                throw new IOException("cannot create " + video);
            }
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onError();
            }
            return;
        }
        if (cameraListener != null) {
            cameraListener.recordSuccess(video.getAbsolutePath(), frame());
        }
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setSaveVideoName(String name) {
        saveVideoName = name;
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        cameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    /** The camera is released here on a device; the stand-in holds none. */
    public void onPause() {
    }

    /** The camera is opened here on a device; the stand-in holds none. */
    public void onResume() {
    }
}
