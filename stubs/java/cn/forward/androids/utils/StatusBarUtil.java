// Stand-in for the Androids helper library (cn.forward.androids, 1993hzw/Androids 1.3, used by Doodle), which is not
// served: a small working replacement with only the members the app calls.
package cn.forward.androids.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/** The status bar. */
public class StatusBarUtil {

    /** Lets the screen draw under a translucent status bar; darkMode asks for dark status icons. */
    public static void setStatusBarTranslucent(Activity activity, boolean translucent, boolean darkMode) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(darkMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
