/*
 * Remaining call minutes, fixed when the object is built; nothing changes it afterwards.
 */
package com.tencent.rtc.websocket.rtc.model;

/**
 * 通话剩余时长（分钟）
 */
public class VideoDuration {
    private final int residue_duration;

    public VideoDuration(int residue_duration) {
        this.residue_duration = residue_duration;
    }

    public int getResidue_duration() {
        return residue_duration;
    }
}
