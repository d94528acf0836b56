/*
 * Appends one line to a text log kept under the app's base path, creating the folders on first
 * use. Write failures go to the normal log instead of the caller.
 */
package com.obteria.macyandlarry.util;

import com.obteria.macyandlarry.config.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends a time-stamped line to the app's log file, basePath/unxin/log/log.txt, so faults can be read off a device.
 */
public class WriteLogToFile {

    /**
     * Synchronized so that lines from different threads in this process do not interleave in the
     * file.
     */
    public static synchronized void saveLogToFile(String msg) {
        FileWriter writer = null;
        try {
            File dir = new File(AppConfig.basePath + "/unxin/log/");
            if (!dir.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileWriter below throws and the error is logged.
                dir.mkdirs();
            }
            // The true flag appends to the file, so earlier lines are kept and the file keeps
            // growing.
            writer = new FileWriter(new File(dir, "log.txt"), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            LogUtil.e("saveLogToFile: " + e.getMessage());
        } finally {
            // The writer is closed whether or not the write failed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
