// Stand-in for the Androids helper library (cn.forward.androids, 1993hzw/Androids 1.3, used by Doodle), which is not
// served: a small working replacement with only the members the app calls.
package cn.forward.androids.utils;

import java.io.Closeable;
import java.io.IOException;

/** Small helpers. */
public class Util {

    /** Closes it, ignoring null and failures. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
