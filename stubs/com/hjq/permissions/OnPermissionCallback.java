// Stand-in for the XXPermissions library (not served): a small working replacement over Android's own permission check and request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The granted permissions; all is true when every requested one was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never is true when the system will no longer ask for them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
