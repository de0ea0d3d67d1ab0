/*
 * Stand-in for the maker's common library (not available): reads the distribution channel from
 * the "channel" meta-data of the app's manifest.
 */
package org.base.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ChannelUtils {

    public static boolean preferWebsite(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && "website".equals(info.metaData.getString("channel"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
