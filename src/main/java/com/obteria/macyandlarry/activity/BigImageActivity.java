/*
 * Shows one picture full screen in a zoomable PhotoView. The picture comes from a local
 * absolute_path extra or from the message's source_image_url. onCreate reads the extras, sets up
 * the title bar, derives baseUrl from the current user's domain and then loads the image, with a
 * spinner shown while ImageLoader works. When opened with is_send_topic, a delete button appears.
 * Confirming finishes with RESULT_OK and isDelete=true so the caller can drop the picture.
 */
package com.obteria.macyandlarry.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.util.ImgOptionBuilder;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import uk.co.senab.photoview.PhotoView;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {
    private Message message;
    private PhotoView photoView;
    private String baseUrl;
    /**
     * Removed from photoView's queued callbacks in onDestroy when both are set.
     */
    private Runnable pendingRunnable;
    private boolean sendTopic;
    private String absolutePath;

    /**
     * A non-empty absolutePath takes precedence over the message URL. If both are empty the method
     * returns before any loading or spinner.
     */
    private void loadSourceImage(Message message, PhotoView image) {
        String src = message.source_image_url;
        if (TextUtils.isEmpty(src) && TextUtils.isEmpty(absolutePath)) {
            return;
        }
        String url;
        if (!TextUtils.isEmpty(absolutePath)) {
            //加载本地图片
            //设置背景
            image.setBackgroundColor(getResources().getColor(R.color.white));
            url = absolutePath;

        } else {
            if (src.startsWith("/cache")) {
                url = Init.getInstance().getDownLoadBaseUrl() + src;
            } else if (src.startsWith("/storage") || src.startsWith("/mnt/sdcard")) {
                url = "file://" + src;
            } else {
                url = baseUrl + src;
            }
        }
        // The spinner shows when loading starts and hides on failure, completion or cancellation,
        // so it never stays up after a finished request.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading);
        ImageLoader.getInstance().displayImage(url, image, ImgOptionBuilder.getSourseImgOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showDeleteDialog() {
        DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        };
        // Only the confirm button reports a deletion. Cancel just closes the dialog and leaves the
        // screen open.
        showConfirmDialog("提示", "要删除这张照片吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                        Intent intent = new Intent();
                        intent.putExtra("isDelete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                }, listener
        );
    }

    @Override
    public void onClick(View v) {
        // One listener serves both title-bar buttons and tells them apart by view id.
        switch (v.getId()) {
            case R.id.image_btn_left:
                finish();
                break;
            case R.id.image_btn_right:
                showDeleteDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_big_image);
        if (getIntent().getExtras() != null) {
            message = (Message) getIntent().getExtras().get("msg");
            sendTopic = getIntent().getExtras().getBoolean("is_send_topic");
            absolutePath = getIntent().getExtras().getString("absolute_path");
        }
        ImageButton left = (ImageButton) findViewById(R.id.image_btn_left);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(this);
        // The delete button is shown only when the caller asked for topic-sending mode.
        if (sendTopic) {
            ImageButton right = (ImageButton) findViewById(R.id.image_btn_right);
            right.setVisibility(View.VISIBLE);
            right.setBackgroundResource(R.drawable.ico_picture_delete);
            right.setOnClickListener(this);
        }
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.source_image));
        photoView = (PhotoView) findViewById(R.id.sourse_image);
        // baseUrl ends in "/", so relative source paths join cleanly, and it must be set before
        // loadSourceImage uses it.
        baseUrl = ProcessUtil.getUser(this).getDomain().getHdxx_url() + "/";
        loadSourceImage(message, photoView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoView != null && pendingRunnable != null) {
            photoView.removeCallbacks(pendingRunnable);
        }
    }
}
