package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

public class FileUtil {

    public static String getAssetFile(Context context, String name) throws IOException {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** 网页下载文件的保存目录(在 AppConfig.basePath 下) */
    private static final String WEB_DOWNLOAD_DIR = "/unxin/resources/";

    /** 按 GBK 解码地址中的 %xx 编码，失败时原样返回 */
    public static String gbkStrDecode(String str) {
        try {
            return URLDecoder.decode(str, "GBK");
        } catch (Exception e) {
            return str;
        }
    }

    /** 地址中的文件名(最后一个 / 之后，不含查询参数) */
    public static String getFileNameByUrlOrginal(String url) {
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** 网页地址对应的下载文件 */
    public static File createFileByUrl(String url) {
        return new File(AppConfig.basePath + WEB_DOWNLOAD_DIR, getFileNameByUrlOrginal(gbkStrDecode(url)));
    }

    /** 网页地址对应的文件是否已下载 */
    public static boolean checkFileByUrl(String url) {
        return createFileByUrl(url).exists();
    }
}
