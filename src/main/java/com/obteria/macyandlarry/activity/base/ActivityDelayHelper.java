/*
 * Static helpers shared by screens: reading stored related-account data, soft keyboard and
 * vibration control, classifying file extensions, and opening files, links and documents in other
 * apps or the system downloader. They also launch the full-screen image viewer with different
 * extras for local, topic and server images, open message attachments and broadcast message
 * changes. The opening paths lead into openFile, openUrl and openDocument, and each of these shows
 * a toast when no app can handle the intent. No instance state is kept; only constant lists and an
 * action string are shared.
 */
package com.obteria.macyandlarry.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obteria.macyandlarry.activity.BigImageActivity;
import com.obteria.macyandlarry.activity.ImageViewPagerActivity;
import com.obteria.macyandlarry.entity.AttachDescription;
import com.obteria.macyandlarry.entity.Friend;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.entity.Message;
import com.obteria.macyandlarry.entity.TopicAttach;
import com.obteria.macyandlarry.util.FileProviderUtil;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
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
        // With nothing stored, it returns an empty string without parsing.
        String info = PreferencesUtils.getString(context, "relation_account_info", "");
        if (TextUtils.isEmpty(info)) {
            return "";
        }
        try {
            // The stored text is a JSON array parsed into Friend objects; malformed JSON is caught
            // below and treated as no match.
            List<Friend> friends = new Gson().fromJson(info, new TypeToken<List<Friend>>() {
            }.getType());
            if (friends != null) {
                for (Friend friend : friends) {
                    // A match on either the login name or the mobile is enough, and an empty
                    // argument never matches, so two empty arguments always give an empty result.
                    // On a match, the whole stored text is returned, not just the matching entry.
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
        // A null service or null view means nothing is done.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 震动提示 ms 毫秒（如开始录音时）。没有震动器或没有震动权限时不震动。
     */
    public static void delay(Activity activity, long ms) {
        // The SecurityException thrown when the app lacks the vibrate permission is caught and
        // logged, so the caller carries on.
        try {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(ms);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extension lists are checked with List.contains, which is exact and case-sensitive: "MP4"
     * or ".mp4" is not a video, and a null type matches nothing.
     */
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
        // Media is the audio list plus the video list, e.g. both "amr" and "mp4" count.
        return AUDIO_TYPES.contains(type) || isVideoType(type);
    }

    /** 用手机上的程序打开本地文件(同 openFile) */
    public static void openLocalFile(Context context, File file, String type) {
        openFile(context, file, type);
    }

    /** 用手机上的程序打开地址；file:// 地址按本地文件及其扩展名打开 */
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        // A file URL goes through openFile, so it gets the FileProvider URI and the read grant
        // instead of a plain view intent; its type comes from StringUtil.patternType on the full
        // URL.
        if ("file".equals(uri.getScheme())) {
            openFile(context, new File(uri.getPath()), StringUtil.patternType(url));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets callers pass a non-activity context.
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
        // The URI comes from FileProviderUtil, and the read-grant flag lets the receiving app open
        // the file.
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
        // The local copy is the path FileUtil.createFileByUrl gives for the URL, the same place
        // startDownload saves to, so a file downloaded earlier opens from disk.
        File file = FileUtil.createFileByUrl(url);
        if (file.exists()) {
            // Here the extension comes from fileName, not from the URL.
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
        // Parent folders are created first so the download manager can write to the destination.
        file.getParentFile().mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(file));
        // The system notification stays visible while the download runs and after it completes.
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
        // Only type 2 with non-empty content does anything; any other call returns silently.
        if (type != 2 || TextUtils.isEmpty(content)) {
            return;
        }
        // Posted to the main looper so the dialog and WebView are created on the UI thread
        // whatever thread calls this.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                WebView webView = new WebView(context);
                // Init.SERVICEIP is the base URL, so relative image paths in the HTML resolve
                // against it.
                webView.loadDataWithBaseURL(Init.SERVICEIP, content, "text/html", "utf-8", null);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }

    /** 文件类型(扩展名)是否为 GIF 动图 */
    public static boolean isGif(String fileType) {
        // Unlike the list checks, this one ignores case, so "GIF" counts.
        return "gif".equalsIgnoreCase(fileType);
    }

    /** 弹出软键盘，输入到 editText */
    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** 收起 editText 的软键盘 */
    public static void hideKeyboard(Context context, EditText editText) {
        hideSoftInput(context, editText);
    }

    /**
     * 大图浏览正在发表的图片(本地文件，“添加”格子除外)，从 position 开始。type 1 为选择模式：每张先是选中的，
     * 返回时(请求 256，结果 256)带回各张是否仍选中；其余只浏览。
     */
    public static void previewImages(Context context, int type, List<AttachDescription> images, Integer position) {
        // Each item other than the add cell is copied into an ImageDetailEntity with its source
        // path, and the whole list goes out as the image_data extra.
        ArrayList<ImageDetailEntity> list = new ArrayList<ImageDetailEntity>();
        for (AttachDescription item : images) {
            if (!item.isAdd) {
                ImageDetailEntity entity = new ImageDetailEntity();
                entity.url = item.getSourseImgUrl();
                entity.isSeleted = true;
                list.add(entity);
            }
        }
        Intent intent = new Intent(context, ImageViewPagerActivity.class)
                .putExtra("select_position", position == null ? 0 : position)
                .putExtra("image_data", list)
                .putExtra("select_action", type == 1)
                .putExtra("absolute_path", true);
        // A result is requested only in select mode and only from an activity; the caller's
        // onActivityResult then sees request code 256.
        if (type == 1 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 256);
        } else {
            context.startActivity(intent);
        }
    }

    /** 大图浏览话题的附件(服务器上的图片)，从 position 开始 */
    public static void previewAttachments(Context context, int type, List<TopicAttach> attachments, int position) {
        ArrayList<ImageDetailEntity> list = new ArrayList<ImageDetailEntity>();
        for (TopicAttach attach : attachments) {
            ImageDetailEntity entity = new ImageDetailEntity();
            entity.url = attach.fileurl;
            list.add(entity);
        }
        Intent intent = new Intent(context, ImageViewPagerActivity.class)
                .putExtra("select_position", position)
                .putExtra("image_data", list)
                .putExtra("select_action", type == 1);
        // A non-activity context needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 大图浏览通知、提醒带的图片(服务器上的，/cache 开头的地址由查看页接在下载服务器后)，从 position 开始 */
    public static void previewServerImages(Context context, List<AttachDescription> images, int position) {
        ArrayList<ImageDetailEntity> list = new ArrayList<ImageDetailEntity>();
        for (AttachDescription item : images) {
            ImageDetailEntity entity = new ImageDetailEntity();
            entity.url = item.getSourseImgUrl();
            list.add(entity);
        }
        // No NEW_TASK flag is added here, so the context must be an activity.
        context.startActivity(new Intent(context, ImageViewPagerActivity.class)
                .putExtra("select_position", position)
                .putExtra("image_data", list));
    }

    /** 本地消息有改动(如删掉了一条)时发出的本地广播 */
    public static final String ACTION_MESSAGES_CHANGED = "com.obteria.macyandlarry.MESSAGES_CHANGED";

    /**
     * 打开消息的附件：图片(类型 2)全屏查看，文件(类型 4)用手机上的程序打开；其他消息没有附件。
     * 聊天页传入的 mode、position 都为 0：一条聊天消息只有一个附件。
     */
    public static void openAttachment(Activity activity, int mode, Message message, int position) {
        if (message == null || message.message_type == null) {
            return;
        }
        // message_type is a boxed Integer; the null check above keeps these comparisons from
        // unboxing null.
        if (message.message_type == 2) {
            Intent intent = new Intent(activity, BigImageActivity.class);
            intent.putExtra("msg", message);
            activity.startActivity(intent);
        } else if (message.message_type == 4 && !TextUtils.isEmpty(message.source_image_url)) {
            String url = message.source_image_url;
            // A relative address, e.g. /file/a.doc, is prefixed with the download server base.
            if (url.startsWith("/")) {
                url = Init.getInstance().getDownLoadBaseUrl() + url;
            }
            // The message content serves as the file name for picking the extension, and the URL
            // is used when the content is empty.
            openDocument(activity, TextUtils.isEmpty(message.content) ? url : message.content, url);
        }
    }

    /**
     * 打开发给天波卡的消息的第 position 个附件：用手机上的程序打开它的地址(相对地址接在下载服务器后)；
     * 没有这个附件时不做什么。
     */
    public static void openAttachment(Activity activity, int mode, com.obteria.macyandlarry.entity.TelpoMessage message,
                                      int position) {
        java.util.List<com.obteria.macyandlarry.entity.AttachDescription> attaches =
                message == null ? null : message.getAttach_list();
        // A missing list, an out-of-range position or a blank source address returns without doing
        // anything.
        if (attaches == null || position < 0 || position >= attaches.size()
                || TextUtils.isEmpty(attaches.get(position).source_url)) {
            return;
        }
        String url = attaches.get(position).source_url;
        if (url.startsWith("/")) {
            url = Init.getInstance().getDownLoadBaseUrl() + url;
        }
        openUrl(activity, url);
    }

    /** 告诉显示消息的页面(如收信页)本地消息有改动 */
    public static void notifyMessagesChanged(Context context) {
        // The intent is sent through LocalBroadcastManager, so only receivers registered with it
        // inside this app get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_MESSAGES_CHANGED));
    }

    /** 收起编号为 id 的消息通知 */
    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
