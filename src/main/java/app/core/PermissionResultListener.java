/*
 * Callback that receives a permission result and the BaseController that asked for it.
 */
package app.core;

import ui.base.BaseController;

public interface PermissionResultListener {
    void onPermissionResult(BaseController caller, int requestCode, String[] permissions, int[] grantResults);
}
