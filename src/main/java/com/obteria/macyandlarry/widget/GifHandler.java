package com.obteria.macyandlarry.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands a GIF loaded in the background (Message.obj, its bytes) to the GifView on the view's thread.
 */
class GifHandler extends Handler {
    private final GifView view;

    GifHandler(GifView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof byte[]) {
            view.setResource((byte[]) msg.obj);
        }
    }
}
