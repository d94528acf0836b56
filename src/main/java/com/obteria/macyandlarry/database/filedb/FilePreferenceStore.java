/*
 * Keeps string values for the whole process in one properties file in the app's files directory,
 * loaded when first needed and rewritten in full on each put. Every public method synchronizes on
 * the singleton and calls load first, which reads the disk again only when the file path changes.
 */
package com.obteria.macyandlarry.database.filedb;

import android.content.Context;

import com.obteria.macyandlarry.UxinApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The app's preference values, kept as key/value text in one file under the app's files folder. */
public class FilePreferenceStore {
    private static final String FILE_NAME = "preferences.properties";
    private static FilePreferenceStore instance;

    private final Properties values = new Properties();
    private File file;

    public static synchronized FilePreferenceStore getInstance() {
        if (instance == null) {
            instance = new FilePreferenceStore();
        }
        return instance;
    }

    private synchronized void load(Context context) {
        // The application context is preferred over the caller's, so getValue and putValue resolve
        // the same path.
        if (UxinApplication.getContext() != null) {
            context = UxinApplication.getContext();
        }
        File current = new File(context.getFilesDir(), FILE_NAME);
        // File.equals compares paths; when the path is the same, values already holds that file's
        // contents, so nothing is read.
        if (current.equals(file)) {
            return;
        }
        file = current;
        values.clear();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                // After a read error values stays empty and file stays set, so loading is not
                // tried again until the path changes.
                e.printStackTrace();
            }
        }
    }

    public synchronized String getValue(String key) {
        load(UxinApplication.getContext());
        return values.getProperty(key);
    }

    /** Returns 1 when the value is written to the file, 0 when the write failed. */
    public synchronized int putValue(Context context, String key, String value) {
        load(context);
        if (value == null) {
            // Properties does not accept null values, so a null value removes the key instead.
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        // The whole map is written over the file each time, not only the changed key.
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
