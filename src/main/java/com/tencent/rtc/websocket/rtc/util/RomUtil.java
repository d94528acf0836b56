/*
 * Maps the device maker to a push-channel name. Build.MANUFACTURER is upper-cased with
 * Locale.ROOT, so the matches do not depend on the device language. For example, "Redmi" becomes
 * "REDMI" and then "MIUI". Unmatched makers come back upper-cased, such as "SAMSUNG". A null maker
 * yields "".
 */
package com.tencent.rtc.websocket.rtc.util;

import android.os.Build;

import java.util.Locale;

/**
 * 手机系统（ROM）名称，服务器据此选择推送通道：EMUI、MIUI、VIVO，其他为厂商名。
 */
public class RomUtil {

    public static String getName() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        if (maker.contains("HUAWEI") || maker.contains("HONOR")) {
            return "EMUI";
        }
        if (maker.contains("XIAOMI") || maker.contains("REDMI")) {
            return "MIUI";
        }
        if (maker.contains("VIVO")) {
            return "VIVO";
        }
        return maker;
    }
}
