package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.util.FileProviderUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 页面用到的公共小功能。
 */
public class ActivityDelayHelper {

    /**
     * 取本机保存的关联帐号信息（JSON 形式的 Friend 列表）。只有当该列表包含这个用户
     * （同一登录名或同一手机号）时才返回，否则返回空串。
     */
    public static String getRelationAccountInfo(Context context, String mobile, String registerName) {
        String info = PreferencesUtils.getString(context, "relation_account_info", "");
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        try {
            List<Friend> friends = new Gson().fromJson(info, new TypeToken<List<Friend>>() {
            }.getType());
            if (friends != null) {
                for (Friend friend : friends) {
                    if ((!TextUtils.isEmpty(registerName) && registerName.equals(friend.getRegisterName()))
                            || (!TextUtils.isEmpty(mobile) && mobile.equals(friend.getMobile()))) {
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 收起软键盘。
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 震动提示 ms 毫秒（如开始录音时）。没有震动器或没有震动权限时不震动。
     */
    public static void delay(Activity activity, long ms) {
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(ms);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "flv", "wmv", "rmvb");
    private static final List<String> DOCUMENT_TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt");
    private static final List<String> UNSUPPORTED_TYPES = Arrays.asList("swf", "exe");

    /** 文件类型(扩展名)是否为视频 */
    public static boolean isVideoType(String type) {
        return VIDEO_TYPES.contains(type);
    }

    /** 文件类型(扩展名)是否为文档 */
    public static boolean isDocumentType(String type) {
        return DOCUMENT_TYPES.contains(type);
    }

    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO_TYPES = Arrays.asList("mp3", "amr", "wav", "aac", "m4a", "ogg");

    /** 文件类型(扩展名)是否为图片 */
    public static boolean isImageFile(String type) {
        return IMAGE_TYPES.contains(type);
    }

    /** 文件类型(扩展名)是否为文档 */
    public static boolean isDocumentFile(String type) {
        return isDocumentType(type);
    }

    /** 文件类型(扩展名)是否为音频或视频 */
    public static boolean isMediaFile(String type) {
        return AUDIO_TYPES.contains(type) || isVideoType(type);
    }

    /** 用手机上的程序打开本地文件(同 openFile) */
    public static void openLocalFile(Context context, File file, String type) {
        openFile(context, file, type);
    }

    /** 用手机上的程序打开地址；file:// 地址按本地文件及其扩展名打开 */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme())) {
            openFile(context, new File(uri.getPath()), StringUtil.patternType(url));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /** 手机上打不开的文件类型 */
    public static boolean isUnsupportedType(String type) {
        return UNSUPPORTED_TYPES.contains(type);
    }

    /** 用手机上的程序打开本地文件 */
    public static void openFile(Context context, File file, String type) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProviderUtil.getFileUri(context, file), mime == null ? "*/*" : mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /** 打开文档：已下载的打开本地文件，否则在线打开地址 */
    public static void openDocument(Context context, String fileName, String url) {
        File file = FileUtil.createFileByUrl(url);
        if (file.exists()) {
            openFile(context, file, StringUtil.patternType(fileName));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的程序", Toast.LENGTH_SHORT).show();
        }
    }

    /** 用系统下载把网页文件下载到 FileUtil.createFileByUrl 的位置 */
    public static void startDownload(Context context, String url) {
        File file = FileUtil.createFileByUrl(url);
        file.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(context, "开始下载：" + file.getName(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 打开网页内容
     *
     * @param type    2：content为html代码，全屏显示其中的图片
     * @param content 内容
     * @param index   显示的位置
     */
    public static void open(final Context context, final int type, final String content, int index) {
        if (type != 2 || TextUtils.isEmpty(content)) {
            return;
        }
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                WebView webView = new WebView(context);
                webView.loadDataWithBaseURL(Init.SERVICEIP, content, "text/html", "utf-8", null);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }
}
