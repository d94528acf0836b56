package com.obteria.macyandlarry.webview.entity;

/**
 * Events the voice widget (RecordPopupManager) reports to its host.
 */
public enum WidgetEvent {
    /** A recording was uploaded; the value is the file name the server gave it. */
    WDGE_UPLOAD_OK(1),
    /** Read-aloud (朗读) state; the value is 1 on start, 2 on stop. */
    WDGE_LANGDU(2),
    /** Recite (背诵) state; the value is 1 on start, 2 on stop. */
    WDGE_BEISONG(3),
    /** The widget's height in pixels, once it is measured. */
    WDGE_GET_DIALOGSIZE(4),
    /** The ranking (排行榜) button was pressed. */
    WDGE_PAIHANGBANG(5);

    private final int code;

    WidgetEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Null for a code no event has. */
    public static WidgetEvent fromCode(int code) {
        for (WidgetEvent event : values()) {
            if (event.code == code) {
                return event;
            }
        }
        return null;
    }
}
