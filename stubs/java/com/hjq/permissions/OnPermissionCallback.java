// Stand-in for XXPermissions' (com.hjq.permissions, not served) OnPermissionCallback: only the members the app calls.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** permissions: the ones granted; all: every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: the ones refused; never: one of them was refused with "don't ask again". */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
