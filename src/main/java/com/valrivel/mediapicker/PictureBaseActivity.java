/*
 * Base activity for the picker screens. onCreate stores the instance in activity for subclasses.
 * cancel closes with RESULT_CANCELED and no data. returnImagePath launches the crop screen, and
 * the subclass's onActivityResult must handle REQUEST_CROP.
 */
package com.valrivel.mediapicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valrivel.mediapicker.tools.FileUtils;

import java.io.File;

/**
 * 图片选择模块的页面：取消(不带结果关闭)，以及把一张图片交给裁剪页面(uCrop，请求码 69，结果 Intent 的
 * "com.yalantis.ucrop.OutputUri" 为裁剪后的图片)。
 */
public class PictureBaseActivity extends Activity {

    /** 裁剪的请求码(uCrop 的 REQUEST_CROP) */
    public static final int REQUEST_CROP = 69;

    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }

    /** 不带结果关闭 */
    public void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /** 裁剪 path 的图片，裁剪后的图片写到图片缓存目录，结果回到 onActivityResult(69) */
    public void returnImagePath(String path) {
        // The current millisecond in the name keeps successive crops from overwriting each other.
        // getImageCacheDir creates the folder before the file is named.
        File output = new File(FileUtils.getImageCacheDir(this), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent();
        // The crop activity is started by class name, so it must be declared in the app manifest;
        // otherwise startActivityForResult throws ActivityNotFoundException.
        intent.setClassName(this, "com.yalantis.ucrop.UCropActivity");
        intent.putExtra("com.yalantis.ucrop.InputUri", Uri.fromFile(new File(path)));
        intent.putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(output));
        startActivityForResult(intent, REQUEST_CROP);
    }
}
