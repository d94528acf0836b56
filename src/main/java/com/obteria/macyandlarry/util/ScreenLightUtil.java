/*
 * Reads and writes the system brightness setting and mirrors it onto the activity's own window.
 * Manual mode stores the value and pins the window to it. Automatic mode hands the window back to
 * the system.
 */
package com.obteria.macyandlarry.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度。亮度取值 0~255。
 */
public class ScreenLightUtil {

    /** 系统设置的屏幕亮度，读不到时为 255 */
    public static int getScreenBrightness(Activity activity) {
        // The third argument is the fallback when the setting cannot be read, so a missing value
        // reads as full brightness.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** 系统亮度(改为手动亮度)和本窗口的亮度 */
    public static void setWindowBrightness(Activity activity, int brightness) {
        // Manual mode is set before the value so that the stored brightness is the one the system
        // applies. Writing system settings needs the app to hold the write-settings permission.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The window attribute takes 0 to 1, so the 0 to 255 value is scaled. For example, 128
        // becomes about 0.502.
        params.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(params);
    }

    /** 系统恢复自动亮度，本窗口跟随系统亮度 */
    public static void setWindowBrightnessAuto(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // This negative constant removes the window's own override, so the window follows the
        // system level again.
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }
}
