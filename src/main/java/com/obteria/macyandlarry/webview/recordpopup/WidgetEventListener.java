package com.obteria.macyandlarry.webview.recordpopup;

import com.obteria.macyandlarry.webview.entity.WidgetEvent;

/**
 * Host side of the voice widget: receives each WidgetEvent with its value.
 */
public interface WidgetEventListener {
    void onWidgetEvent(WidgetEvent event, Object value);
}
