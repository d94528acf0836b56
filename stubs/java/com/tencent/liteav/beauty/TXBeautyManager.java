// Stand-in for LiteAV's TXBeautyManager (not served): the camera's beauty filter can't be had. The setters the app
// calls; BEAUTY_STYLE_NATURE is this stand-in's name for the SDK's natural style (1).
package com.tencent.liteav.beauty;

public class TXBeautyManager {
    public static final int BEAUTY_STYLE_NATURE = 1;

    public void setBeautyStyle(int style) {
    }

    public void setBeautyLevel(float level) {
    }

    public void setWhitenessLevel(float level) {
    }
}
