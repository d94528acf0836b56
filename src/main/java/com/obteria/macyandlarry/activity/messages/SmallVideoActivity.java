/*
 * Full-screen portrait camera screen that takes a photo or records a short video through
 * JCameraView and hands the result back with setResult. Callers launch it through start() with a
 * mode, which picks the camera features and the hint text. A photo returns 101 with "picPath", a
 * video returns 102 with "picPath" for its first-frame image plus "videoPath", and a camera error
 * returns 103. The left button closes without setting a result. The camera view follows the
 * activity through onResume and onPause.
 */
package com.obteria.macyandlarry.activity.messages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;
import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.activity.base.BaseActivity;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.entity.User;
import com.obteria.macyandlarry.util.ProcessUtil;

public class SmallVideoActivity extends BaseActivity {

    /**
     * Appended to the user id to form the saved video file name.
     */
    private static final String VIDEO_SUFFIX=".mp4";

    private JCameraView cameraView;

    private int mode;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.act_small_video);

        // 259: 拍照与录像都可用
        mode=getIntent().getIntExtra("mode", 259);

        user=ProcessUtil.getUser(this);
        cameraView=(JCameraView)findViewById(R.id.j_camera_view);

        // With no user, or an empty user id, the name stays null and is passed to the camera view
        // unchanged.
        String videoName=null;
        if(null != user && !TextUtils.isEmpty(user.getUserId())){
            videoName=user.getUserId()+VIDEO_SUFFIX;
        }
        cameraView.setSaveVideoName(videoName);
        cameraView.setSaveVideoPath(AppConfig.ROOT_PATH+"/unxin/video/");

        // The features are set to 259 first and then set again with the caller's mode.
        cameraView.setFeatures(259);
        cameraView.setMediaQuality(1600000);
        cameraView.setFeatures(mode);
        // Only mode 259 gets the tap-or-hold hint. Every other mode shows the tap-only hint.
        if(mode==259){
            cameraView.setTip("轻触拍照，长按摄像");
        }
        else{
            cameraView.setTip("轻触拍照");
        }
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {

                Intent intent=new Intent();
                setResult(103, intent);
                finish();

            }

            @Override
            public void AudioPermissionError() {

                Toast.makeText(getContext(), "给点录音权限可以?", Toast.LENGTH_SHORT).show();

            }
        });

        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {

                // The file name combines the current milliseconds and, when known, the user id,
                // giving "picture_<millis>_<userId>" or "picture_<millis>".
                String picName=null;
                if(null != user && !TextUtils.isEmpty(user.getUserId())){
                    picName="picture_"+System.currentTimeMillis()+"_"+user.getUserId();
                }
                else{
                    picName="picture_"+System.currentTimeMillis();
                }
                // The path returned by FileUtil.a is what the caller receives as "picPath".
                String picPath=FileUtil.a("/unxin/images/", picName, bitmap);

                Intent intent=new Intent();
                intent.putExtra("picPath", picPath);
                setResult(101, intent);
                finish();

            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {

                String picName=null;
                if(null != user && !TextUtils.isEmpty(user.getUserId())){
                    picName="firstFrame_"+System.currentTimeMillis()+"_"+user.getUserId();
                }
                else{
                    picName="firstFrame_"+System.currentTimeMillis();
                }
                // The first-frame image is stored under the video folder, while photos go to the
                // images folder.
                String firstFramePath=FileUtil.a("/unxin/video/", picName, firstFrame);
                Intent intent=new Intent();
                intent.putExtra("picPath", firstFramePath);
                intent.putExtra("videoPath", url);
                setResult(102, intent);

                finish();

            }
        });
        cameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From API 19, sticky immersive mode hides both the status bar and the navigation bar, and
        // they reappear only briefly after a swipe. Older versions hide just the status bar.
        if(Build.VERSION.SDK_INT>=19){
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * The caller receives the result in its onActivityResult under requestCode, with one of the
     * result codes set in onCreate.
     */
    public static void start(Activity activity, int mode, int requestCode){
        Intent intent=new Intent(activity, SmallVideoActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

}
