// Stand-in for XXPermissions' OnPermissionCallback: the answer to XXPermissions.request().
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** permissions: those granted; all: true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** permissions: those denied; never: true when the system will no longer ask for one of them. */
    void onDenied(List<String> permissions, boolean never);
}
