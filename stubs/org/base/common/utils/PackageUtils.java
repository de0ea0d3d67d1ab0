/*
 * Stand-in for the maker's common library (not available): asks the PackageManager.
 */
package org.base.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
