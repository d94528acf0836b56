package com.obteria.macyandlarry.util.audiorecord;

import android.content.Context;

import com.obteria.macyandlarry.util.FileUtil;
import com.obteria.macyandlarry.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Joins recorded segments into one file.
 */
public class RecordFileUtil {
    /** Every AMR-NB file starts with this header; the frames after it can be joined one file after another. */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();

    /**
     * Writes the AMR files, in order, into one new AMR file under /unxin/audio/: the first file whole, the others
     * without their header. Null when the list is empty or a file cannot be read or written.
     */
    public static File mergeARMFiles(Context context, List<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return null;
        }
        File output = FileUtil.createFile("/unxin/audio/", System.currentTimeMillis() + "_merge.amr");
        if (output == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(output);
            out.write(AMR_HEADER);
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                InputStream in = new FileInputStream(path);
                try {
                    long skipped = in.skip(AMR_HEADER.length);
                    if (skipped < AMR_HEADER.length) {
                        continue;
                    }
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return output;
        } catch (IOException e) {
            LogUtil.e("mergeARMFiles: " + e.getMessage());
            output.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
