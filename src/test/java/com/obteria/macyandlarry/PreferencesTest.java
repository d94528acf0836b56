/*
 * Checks that values written through PreferencesUtils are read back after FilePreferenceStore's
 * in-memory instance is dropped, so every read here must come from what was written to storage
 * rather than from memory.
 */
package com.obteria.macyandlarry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obteria.macyandlarry.database.filedb.FilePreferenceStore;
import com.obteria.macyandlarry.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void valuesSurviveARestart() {
        Context context = RuntimeEnvironment.getApplication();
        // putString reports success as a boolean, and only this first write's result is checked.
        assertTrue(PreferencesUtils.putString(context, "host_api", "http://127.0.0.1:1"));
        PreferencesUtils.putBoolean(context, "is_frist_parent_use", false);
        PreferencesUtils.putInt(context, "n", 42);
        // A new process starts with no store in memory: it reads the file again.
        ReflectionHelpers.setStaticField(FilePreferenceStore.class, "instance", null);
        assertEquals("http://127.0.0.1:1", PreferencesUtils.getString(context, "host_api"));
        assertEquals(false, PreferencesUtils.getBoolean(context, "is_frist_parent_use", true));
        assertEquals(42, PreferencesUtils.getInt(context, "n", 0));
        // A key that was never written reads back as -1 from the one-argument getInt, while the
        // two-argument getString returns the default it was given.
        assertEquals(-1, PreferencesUtils.getInt(context, "missing"));
        assertEquals("d", PreferencesUtils.getString(context, "missing", "d"));
    }
}
