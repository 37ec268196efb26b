/*
 * Checks whether this app holds one or more permissions, in two ways: isGranted asks the Context
 * and treats every permission as granted below API 23, while hasPermission asks the PackageManager
 * about this package with no version check. Each returns false at the first failing permission,
 * and true when all pass or none are given.
 */
package org.tellevo.ads.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionUtil {
    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isSinglePermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSinglePermissionGranted(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so they are treated as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            // Resolves to the single-String overload rather than recursing, because Java prefers
            // the non-varargs match.
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
}
