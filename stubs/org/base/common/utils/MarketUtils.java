/*
 * Stand-in for the maker's common library (not available): whether an app store is installed.
 */
package org.base.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketUtils {

    public static boolean hasMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
