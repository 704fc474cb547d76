/*
 * checkAndRequestPermissions answers at once when nothing is missing; otherwise
 * handlePermissionsResult answers later.
 */
package com.elbeto.sdk.union.permission;

/**
 * 动态权限申请结果
 */
public interface OnPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
