// Stand-in for the Doodle library (cn.hzw.doodle, 1993hzw/Doodle 5.x), which is not served: a small working replacement
// with only the members the app calls (pen strokes, mosaic, text and stickers really drawn on the picture, saved).
package cn.hzw.doodle.imagepicker;

import java.util.List;

/** The picture picker: only its listener is used here (see DialogController.showSelectImageDialog). */
public class ImageSelectorView {

    public interface ImageSelectorListener {
        void onCancel();

        void onEnter(List<String> pathList);
    }
}
