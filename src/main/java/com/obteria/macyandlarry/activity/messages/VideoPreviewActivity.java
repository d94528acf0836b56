/*
 * Shows a video's first frame and plays the video in place when the frame is tapped. Both static
 * entry points build the same intent. start marks it deletable and waits for a result when
 * launched from an activity, while startPreview only opens it. The delete button is shown only for
 * deletable previews and returns RESULT_DELETE; this screen itself deletes no file.
 */
package com.obteria.macyandlarry.activity.messages;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.util.ImgOptionBuilder;

/**
 * 小视频预览：显示首帧，点击播放。从发表界面打开(start，请求 100)时可删除视频：删除返回结果 101。
 */
public class VideoPreviewActivity extends BaseActivity {
    public static final int REQUEST_PREVIEW = 100;
    public static final int RESULT_DELETE = 101;

    /** 预览刚拍的视频(本地文件)，可删除；context 为 Activity 时等结果 */
    public static void start(Context context, String firstFramePath, String videoPath, View from) {
        Intent intent = intent(context, firstFramePath, videoPath).putExtra("deletable", true);
        Bundle options = options(from);
        // Only an Activity can receive a result. Any other context needs NEW_TASK to start an
        // activity and gets no result back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_PREVIEW, options);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options);
        }
    }

    /** 预览话题中的视频(网络地址) */
    public static void startPreview(Context context, String thumbUrl, String fileUrl, View from) {
        Intent intent = intent(context, thumbUrl, fileUrl);
        // Same rule as in start: a non-Activity context needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options(from));
    }

    private static Intent intent(Context context, String frame, String video) {
        return new Intent(context, VideoPreviewActivity.class).putExtra("frame", frame).putExtra("video", video);
    }

    /** 从被点击的控件处放大打开 */
    private static Bundle options(View from) {
        // Null options give the default transition; otherwise the screen grows out of the tapped
        // view's bounds, from 0,0 to its width and height.
        return from == null ? null
                : ActivityOptions.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle();
    }

    private static String imageUri(String path) {
        return path != null && path.startsWith("/") ? "file://" + path : path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_preview);
        initTitleBar();
        final ImageView frame = (ImageView) findViewById(R.id.iv_preview_frame);
        final VideoView video = (VideoView) findViewById(R.id.vv_preview);
        final String videoPath = getIntent().getStringExtra("video");
        ImageLoader.getInstance().displayImage(imageUri(getIntent().getStringExtra("frame")), frame,
                ImgOptionBuilder.getSourseImgOptions());
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no video path the frame stays visible and nothing plays.
                if (!TextUtils.isEmpty(videoPath)) {
                    frame.setVisibility(View.GONE);
                    video.setVideoPath(videoPath);
                    video.start();
                }
            }
        });
        View delete = findViewById(R.id.btn_video_delete);
        // Hidden by default, so screens opened through startPreview never offer delete.
        delete.setVisibility(getIntent().getBooleanExtra("deletable", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_DELETE);
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Pauses playback whenever the screen leaves the foreground.
        super.onPause();
        ((VideoView) findViewById(R.id.vv_preview)).pause();
    }
}
