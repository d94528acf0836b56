/*
 * Event carrying the outcome of opening a web module: page parameters or a message.
 */
package com.obteria.macyandlarry.business.event;

import android.os.Bundle;

/**
 * 打开网页模块的结果：成功时bundle为要打开页面的参数，失败时message为提示
 */
public class OpenPageEvent {

    public boolean success;
    public Bundle bundle;
    public String message;
}
