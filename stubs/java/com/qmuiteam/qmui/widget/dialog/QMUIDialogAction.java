// Stand-in for QMUI's QMUIDialogAction (com.qmuiteam:qmui needs androidx, which this support-library app can't mix):
// only the listener the app implements.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }
}
