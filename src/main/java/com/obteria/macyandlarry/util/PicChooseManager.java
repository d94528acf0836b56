/*
 * Lets the user pick a photo from the camera or the gallery, or a video from the gallery, and
 * passes the resulting file path to a PicChooseListener. showSelectDialog shows a PicSwitchDialog
 * whose buttons request runtime permissions through RxPermissions. Once permission is granted,
 * each button launches a camera, image-pick or video-pick activity with its own request code. The
 * host activity must forward its onActivityResult here, where the request code is mapped to a file
 * URI and reported as onPicChosen or onPicCancel. imagePaths and cameraUri carry the camera target
 * from launch to result, and compressPath is set by showSelectDialog before any gallery pick.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obteria.macyandlarry.R;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.config.PermissionConfig;
import com.obteria.macyandlarry.widget.PicChooseListener;
import com.obteria.macyandlarry.widget.PicSwitchDialog;
import com.obteria.macyandlarry.widget.PicSwitchListener;
import com.valrivel.common.permission.RxPermissions;

import java.io.File;

public class PicChooseManager {

    /**
     * 开启相机
     */
    private static final int REQ_CAMERA = 101;

    /**
     * 打开相册
     */
    private static final int REQ_CHOOSE = 102;

    private static final int FILECHOOSER_RESULTCODE = 100;

    private static final int REQ_OPEN_VIDEO = 1807;

    /**
     * Must be an Activity, because every launch and every managedQuery casts it; a plain Context
     * would throw ClassCastException.
     */
    private Context mCtx;
    private PicChooseListener mListener;
    /**
     * Built again on every showSelectDialog call and cleared by onPause.
     */
    private PicSwitchDialog mPicSwitchdialog = null;


    public PicChooseManager(Context ctx, PicChooseListener listener) {
        mCtx = ctx;
        mListener = listener;
    }

    /**
     * 将刚保存的图片加入android媒体应用
     *
     * @param paramFile 文件路径
     */
    private void addImageGallery(File paramFile) {
        // Registers the saved file with the media provider by inserting a row whose DATA column
        // holds the absolute path, so gallery apps can list it. The MIME type is fixed to JPEG
        // because the camera target is always named .jpg.
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Images.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCtx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
    }


    /**
     * 选择图片后，图片文件过滤
     *
     * @param data
     */
    private Uri afterChosePic(Intent data) {
        // Resolves the content URI returned by the gallery pick to a filesystem path through the
        // DATA column. The path is kept only if isPicPath accepts it; otherwise a toast is shown
        // and null is returned.
        Uri chosenImageUri = null;
        // 得到图片的全路径
        if (data == null) {
            return null;
        }
        try {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};

            // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
            Cursor cursor = ((Activity) mCtx).managedQuery(uri, proj,
                    null, null,
                    null);

            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // On a fresh cursor, moveToNext lands on the first row and so doubles as an emptiness
            // check; moveToFirst then keeps the position on row 0.
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                // 选择了照片
                String filePath = cursor.getString(column_index);    // 路径
                // Example: /sdcard/DCIM/a.JPG lowercases to .jpg and is accepted, while
                // /sdcard/x.gif is rejected with the invalid-photo toast.
                if (filePath != null && isPicPath(filePath)) {
                    chosenImageUri = Uri.fromFile(new File(filePath));
                } else {
                    showToast(R.string.tips_invalid_photo);
                }

            } else {
                // 未选择照片
                showToast(R.string.tips_upload_photo_failure);
            }

        } catch (Exception e) {
            // Any exception is logged and leaves the result null, which onActivityResult reports
            // as a failure. This includes a path with no dot, which makes isPicPath's substring
            // throw.
            e.printStackTrace();
        }

        return chosenImageUri;
    }


    /**
     * 选择视频后，视频文件过滤
     *
     * @param data
     */
    private Uri afterChoseVideo(Intent data) {
        // Works like afterChosePic but reads the video DATA column and accepts only mp4 and 3gp
        // extensions.
        Uri chosenImageUri = null;
        // 得到视频的全路径
        if (data == null) {
            return null;
        }
        try {
            Uri uri = data.getData();
            String[] proj = {MediaStore.Video.Media.DATA};

            Cursor cursor = ((Activity) mCtx).managedQuery(uri, proj,
                    null, null,
                    null);

            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            if (cursor.moveToNext()) {
                cursor.moveToFirst();
                // 选择了视频
                String filePath = cursor.getString(column_index);    // 路径
                if (filePath != null && isVideoPath(filePath)) {
                    chosenImageUri = Uri.fromFile(new File(filePath));
                } else {
                    showToast(R.string.tips_invalid_video);
                }

            } else {
                // 未选择视频
                showToast(R.string.tips_upload_video_failure);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return chosenImageUri;
    }

    /**
     * 拍照后，将图片加入媒体库
     */
    private void afterOpenCamera() {
        // imagePaths must have been set by openCarcme before the camera result arrives; new File
        // throws NullPointerException if it is still null.
        File localFile = new File(imagePaths);
        addImageGallery(localFile);
    }

    /**
     * 选择相册
     */
    private void chosePic() {
        // Deletes the compressed output left by a previous pick before opening the gallery.
        // compressPath is set only in showSelectDialog, so the dialog must have been shown first.
        FileUtil.deleteFile(compressPath);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity)mCtx).startActivityForResult(intent, REQ_CHOOSE);
    }

    /**
     * @param filePath 文件路径
     * @return boolean
     * @function:判断是否是图片路径
     */
    private boolean isPicPath(String filePath) {
        // Takes everything from the last dot, lowercases it and tests the ending. A path with no
        // dot makes lastIndexOf return -1, and substring then throws.
        String ext = filePath.substring(filePath.lastIndexOf("."), filePath.length()).toLowerCase();
        if (ext.endsWith("png")
                || ext.endsWith("jpg")
                || ext.endsWith("jpeg")
                ) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * @param filePath 文件路径
     * @return boolean
     * @function:判断是否是视频路径
     */
    private boolean isVideoPath(String filePath) {
        // Same extension test as isPicPath but for mp4 and 3gp; for example, /movies/clip.MP4
        // gives .mp4 and passes.
        String ext = filePath.substring(filePath.lastIndexOf("."), filePath.length()).toLowerCase();
        if (ext.endsWith("mp4")
                || ext.endsWith("3gp")
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Target file path of the current camera capture; written by openCarcme and read by
     * afterOpenCamera.
     */
    private String imagePaths;
    /**
     * File URI of the same target. It is handed to the camera as EXTRA_OUTPUT and returned as the
     * REQ_CAMERA result, because the camera's result intent is not read.
     */
    private Uri cameraUri;

    /**
     * 打开相机
     */
    private void openCarcme() {

        Intent localIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定调用相机拍照后照片的储存路径
        imagePaths = Environment.getExternalStorageDirectory().getPath()
                + AppConfig.PHOTO_DIR + System.currentTimeMillis()
                + ".jpg";
        File localFile = new File(imagePaths);
        // For a new path, the parent folders are created so the camera can write there; a leftover
        // file with the same name is deleted instead.
        if (!localFile.exists()) {
            localFile.getParentFile().mkdirs();
        } else {
            if (localFile.exists()) {
                localFile.delete();
            }
        }
        cameraUri = Uri.fromFile(localFile);
        // EXTRA_OUTPUT tells the camera app to write the full-size image to this file.
        localIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        ((Activity)mCtx).startActivityForResult(localIntent, REQ_CAMERA);
    }


    private void processCamera() {
        // The callback receives one Boolean. On true the camera is opened; on false a refusal
        // toast is shown and nothing further happens, so the listener gets no onPicCancel on this
        // path.
        RxPermissions rxPermissions = RxPermissions.getInstance(mCtx);
        rxPermissions.request(PermissionConfig.CAMERA_PERMISSIONS)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {

                        if (granted) {
                            LogUtil.d("所有权限允许");
                            openCarcme();
                        } else {
                            LogUtil.e("部分权限拒绝");
                            showToast(R.string.permission_camara_refuse_for_pick);
                        }
                    }
                });

    }

    private void processPhotos() {
        // Same flow as processCamera, but it requests STORAGE_PERMISSIONS and leads to chosePic.
        RxPermissions rxPermissions = RxPermissions.getInstance(mCtx);
        rxPermissions.request(PermissionConfig.STORAGE_PERMISSIONS)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {

                        if (granted) {
                            LogUtil.d("所有权限允许");
                            chosePic();
                        } else {
                            LogUtil.e("部分权限拒绝");
                            showToast(R.string.permission_store_refuse_for_pick);
                        }
                    }
                });

    }

    private void processVideo() {
        // Gated on CAMERA_PERMISSIONS and launches the video picker inline with REQ_OPEN_VIDEO; a
        // refusal shows the camera-refusal toast.
        RxPermissions rxPermissions = RxPermissions.getInstance(mCtx);
        rxPermissions.request(PermissionConfig.CAMERA_PERMISSIONS)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {

                        if (granted) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                            ((Activity)mCtx).startActivityForResult(intent, REQ_OPEN_VIDEO);
                        } else {
                            showToast(R.string.permission_camara_refuse_for_pick);
                        }
                    }
                });

    }


    private void showToast(int msgId) {
        Toast.makeText(mCtx, msgId, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String msg) {
        Toast.makeText(mCtx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when the external storage state is MEDIA_MOUNTED; otherwise it shows a
     * toast asking for a storage card.
     */
    public final boolean checkSDcard() {
        boolean flag = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!flag) {
            showToast("请插入手机存储卡再使用本功能");
        }
        return flag;
    }


    /**
     * 选择照片的处理结果
     *
     * @param requestCode
     * @param paramInt
     * @param data
     */
    public void onActivityResult(int requestCode, final int paramInt, Intent data) {

        // Any result other than RESULT_OK, such as the user backing out, is reported as
        // onPicCancel without a toast.
        if (Activity.RESULT_OK == paramInt) {
            Uri path = null;
            // An OK result with an unrecognised request code leaves path null and goes to the
            // failure branch.
            if (requestCode == REQ_CAMERA) {
                // For the camera, the intent data is not used. The result is the file URI chosen
                // before launch, after the file has been registered in the media store.
                afterOpenCamera();
                path = cameraUri;
            } else if (requestCode == REQ_CHOOSE) {
                path = afterChosePic(data);
            } else if (requestCode == REQ_OPEN_VIDEO) {
                path = afterChoseVideo(data);
            }
            if (path != null) {
                LogUtil.i("path: " + path.getPath());
                mListener.onPicChosen(path.getPath());
            } else {
                // A null path also covers rejected extensions, so the user can see two toasts: the
                // specific one from afterChosePic or afterChoseVideo, then this generic failure.
                showToast(R.string.tips_upload_photo_failure);
                mListener.onPicCancel();
            }
        } else {
            mListener.onPicCancel();
        }

    }

    /**
     * Dismisses and drops the dialog; calling it again when there is no dialog does nothing.
     */
    public void onPause() {
        if(mPicSwitchdialog!=null){
            mPicSwitchdialog.dismiss();
            mPicSwitchdialog = null;
        }
    }

    private String compressPath;

    public void showSelectDialog(){
        // Because onPause runs first, mPicSwitchdialog is always null below, so a fresh dialog is
        // built on every call.
        onPause();

        if (mPicSwitchdialog == null) {
            // Each dialog button starts one permission-gated flow; only onCancel reports back to
            // the listener directly.
            mPicSwitchdialog = new PicSwitchDialog(mCtx, new PicSwitchListener() {
                @Override
                public void onCancel() {
                    mListener.onPicCancel();
                }

                @Override
                public void onOpenVideo() {
                    processVideo();
                }

                @Override
                public void onPhotoClick() {
                    processCamera();
                }

                @Override
                public void onOpenAlbums() {
                    processPhotos();
                }
            }, 1);
            mPicSwitchdialog.setTitle("照片共享");
        }

        // A back press reports one cancel per press, on the first ACTION_DOWN and not on repeats.
        // Returning false lets the dialog still handle the key and close.
        mPicSwitchdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getRepeatCount() == 0)) {
                    mListener.onPicCancel();
                }
                return false;
            }

        });

        // Makes sure the compression folder exists, then points compressPath at compress.jpg
        // inside it; chosePic deletes that file before each gallery pick.
        compressPath = Environment.getExternalStorageDirectory().getPath()
                + AppConfig.COMPRESS_DIR;
        File path = new File(
                compressPath);
        path.mkdirs();
        compressPath = compressPath + File.separator + "compress.jpg";

        if (!mPicSwitchdialog.isShowing()) {
            mPicSwitchdialog.show();
        }
    }


}
