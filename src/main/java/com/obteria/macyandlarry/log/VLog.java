/*
 * Static shortcut that passes an error message straight to LogUtil.e.
 */
package com.obteria.macyandlarry.log;

import com.obteria.macyandlarry.util.LogUtil;

/**
 * 应用的错误日志(同 LogUtil)。
 */
public class VLog {

    public static void error(String msg) {
        LogUtil.e(msg);
    }
}
