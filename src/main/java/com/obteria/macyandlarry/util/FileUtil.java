/*
 * Maps URLs, file names and fixed sub-directories onto files under AppConfig.basePath, and answers
 * questions about them: whether they exist, their size as text, their name, extension and listing,
 * and deleting them. A web download is found by GBK-decoding its URL and keeping the part after
 * the last slash, before any query, so the same URL always maps to the same file. Asset text is
 * read fully into memory as UTF-8. Paths are built by joining strings, so each directory constant
 * begins and ends with a slash.
 */
package com.obteria.macyandlarry.util;

import android.content.Context;

import com.obteria.macyandlarry.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtil {

    public static String getAssetFile(Context context, String name) throws IOException {
        // try-with-resources closes the asset stream even when a read fails; an IOException from
        // open or read goes to the caller.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, so the loop stops there.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The whole buffer is decoded once, so a multi-byte character split across two
            // 4096-byte reads still comes out whole.
            return out.toString("UTF-8");
        }
    }

    /** 网页下载文件的保存目录(在 AppConfig.basePath 下) */
    private static final String WEB_DOWNLOAD_DIR = "/unxin/resources/";

    /** 按 GBK 解码地址中的 %xx 编码，失败时原样返回 */
    public static String gbkStrDecode(String str) {
        try {
            // URLDecoder also turns '+' into a space, and a malformed escape such as "%zz" throws
            // IllegalArgumentException, which sends back the input unchanged.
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
        // With no slash, lastIndexOf gives -1 and the whole string is kept; null input gives "".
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

    /** 录音文件的目录(在 AppConfig.basePath 下) */
    private static final String AUDIO_DIR = "/unxin/audio/";
    /** 网页音频的缓存目录(在 AppConfig.basePath 下) */
    private static final String WEB_AUDIO_DIR = "/unxin/webaudio/";

    /** AppConfig.basePath + dir 中名为 name 的文件：目录不存在时建好，文件不存在时建空文件；建不成时为 null */
    public static File createFile(String dir, String name) {
        File folder = new File(AppConfig.basePath + dir);
        // mkdirs returns false when the folder already exists, so it is called only when the
        // folder is missing.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        try {
            // An existing file is returned as it is, not emptied.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /** 文件大小的文字，如 "12.5KB"；文件不存在时为 "0B" */
    public static String getFileSize(String path) {
        // File.length() is 0 for a missing file, which gives "0B".
        return getSize(path == null ? 0 : new File(path).length());
    }

    /** 字节数的文字：B、KB、MB，保留一位小数 */
    public static String getSize(long size) {
        // For example, 1023 gives "1023B", 1536 gives "1.5KB" and 1048576 gives "1.0MB"; Locale.US
        // keeps '.' as the decimal mark.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1fKB", size / 1024f);
        }
        return String.format(java.util.Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    /** 网页音频地址对应的缓存文件路径(按地址中的文件名，不论是否已下载) */
    public static String getWebAudioByUrl(String url) {
        // Unlike createFileByUrl, the URL is not GBK-decoded here, so escaped names stay escaped
        // in the path.
        return getWebAudioByName(getFileNameByUrlOrginal(url));
    }

    /** 名为 name 的网页音频缓存文件路径 */
    public static String getWebAudioByName(String name) {
        return AppConfig.basePath + WEB_AUDIO_DIR + name;
    }

    /** 网页音频地址对应的文件是否已缓存 */
    public static boolean checkWebAudioByUrl(String url) {
        return checkFilePathExists(getWebAudioByUrl(url));
    }

    /** 名为 name 的录音文件路径 */
    public static String getAudioFilePathByName(String name) {
        return AppConfig.basePath + AUDIO_DIR + name;
    }

    /** 文件不存在或是空文件 */
    public static boolean isEmptyFile(File file) {
        return file == null || !file.exists() || file.length() == 0;
    }

    /** 路径上是否有文件 */
    public static boolean checkFilePathExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** 路径中的文件名(最后一个 / 之后) */
    public static String getFileName(String path) {
        String name = path == null ? "" : path;
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** 目录中的文件(不含子目录)，按名称排序；目录不存在时为空列表 */
    public static List<File> listFile(String dir) {
        List<File> files = new ArrayList<File>();
        File[] all = new File(dir).listFiles();
        if (all != null) {
            // Sorting the File array compares full path names; it happens before directories are
            // filtered out.
            Arrays.sort(all);
            for (File file : all) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /** 文件的格式(小写扩展名)，没有扩展名时为 "" */
    public static String getFileFormat(String path) {
        return StringUtil.patternType(path);
    }

    /** 字节数的文字，同 getSize */
    public static String formatFileSize(long size) {
        return getSize(size);
    }

    /** 删除路径上的文件：是否删掉了 */
    public static boolean deleteFile(String path) {
        // delete returns false for a missing file and for a directory that is not empty.
        return path != null && new File(path).delete();
    }

    /**
     * 读取以编码形式保存的资源文件(assets，如学生卡二维码的密钥 rcode_rsa.json)并解码。解码方式和这类文件是
     * 不随源码提供的隐藏资源：这里不解码，总是抛出 IOException，调用方走各自的失败处理。
     */
    public static String getAssetFileByDecode(android.content.Context context, String assetName) throws IOException {
        throw new IOException(assetName + ": 编码保存的资源不随源码提供");
    }
}
