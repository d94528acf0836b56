// Stand-in for LiteAV's TXCloudVideoView (not served): the view the SDK renders a video into. The renderer can't be
// had, so it is a plain frame the layout places.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
