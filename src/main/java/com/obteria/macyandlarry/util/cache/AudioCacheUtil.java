package com.obteria.macyandlarry.util.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obteria.macyandlarry.pojo.ResFileEntity;
import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Web audio cache: downloads the audio a page names into the local web-audio files (FileUtil.getWebAudioByUrl),
 * on a worker thread, and reports on the main thread. Error codes: -1 a download failed, -2 nothing to download.
 */
public class AudioCacheUtil {
    private static final int ERROR_DOWNLOAD = -1;
    private static final int ERROR_EMPTY = -2;
    private static final int TIMEOUT_MS = 15 * 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads one audio file, replacing a cached copy. */
    public void downloadSingleAudio(Context context, final String url, final BaseStatusListener listener) {
        if (TextUtils.isEmpty(url)) {
            report(listener, ERROR_EMPTY);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                report(listener, download(url) ? 0 : ERROR_DOWNLOAD);
            }
        }.start();
    }

    /** Downloads every file of the list (same forms as audioUrlParser) that is not cached yet. */
    public void downloadAudioFiles(Context context, String asset, final BaseStatusListener listener) {
        final List<ResFileEntity> files = audioUrlParser(asset);
        if (files.isEmpty()) {
            report(listener, ERROR_EMPTY);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                for (ResFileEntity file : files) {
                    if (!FileUtil.checkWebAudioByUrl(file.url) && !download(file.url)) {
                        report(listener, ERROR_DOWNLOAD);
                        return;
                    }
                }
                report(listener, 0);
            }
        }.start();
    }

    /**
     * The audio files a page names: a JSON array of URLs or of {"url": ...} objects, or URLs separated by commas.
     * Empty for an empty text.
     */
    public List<ResFileEntity> audioUrlParser(String fileUrl) {
        List<ResFileEntity> files = new ArrayList<>();
        if (TextUtils.isEmpty(fileUrl)) {
            return files;
        }
        String text = fileUrl.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.get(i);
                    String url = (item instanceof JSONObject) ? ((JSONObject) item).optString("url") : String.valueOf(item);
                    add(files, url);
                }
                return files;
            } catch (Exception e) {
                LogUtil.e("audioUrlParser: " + e.getMessage());
            }
        }
        for (String url : text.split(",")) {
            add(files, url);
        }
        return files;
    }

    private static void add(List<ResFileEntity> files, String url) {
        if (url != null && url.trim().length() > 0) {
            ResFileEntity entity = new ResFileEntity();
            entity.url = url.trim();
            files.add(entity);
        }
    }

    private void report(final BaseStatusListener listener, final int code) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    listener.onSuccess();
                } else {
                    listener.onError(code);
                }
            }
        });
    }

    /** Fetches url into its cache file, through a temporary file so a broken download leaves no cached copy. */
    private static boolean download(String url) {
        String target = FileUtil.getWebAudioByUrl(url);
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        String address = url;
        // Paths on the download server ("/cache/...") are relative to its base URL, as in AudioPlayUtil.
        if (!address.startsWith("http")) {
            address = Init.getInstance().getDownLoadBaseUrl() + address;
        }
        File file = new File(target);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(target + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("download " + address + ": " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (file.exists()) {
                file.delete();
            }
            return temp.renameTo(file);
        } catch (IOException e) {
            LogUtil.e("download " + address + ": " + e.getMessage());
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
