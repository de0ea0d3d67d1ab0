/*
 * Static helpers for starting the live-wallpaper picker for this app and for detecting
 * right-to-left layout in the default locale, which the activities use to mirror animations and
 * icons.
 */
package org.lanvavik.com.preview.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Helper class for wallpaper utils.
 */
public final class WallpaperUtils {

    public static void openWallpaperChooser(final Context activity, final int requestCode) {
        try {
            final Intent livePickerIntent = new Intent();
            // Above API 15 the intent opens the change-live-wallpaper screen preselected with this
            // package's CoreWallpaperService; older releases open the generic chooser.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                final String serviceClassName = "com.lanvavik.livewallpaper.core.CoreWallpaperService";
                final ComponentName component = new ComponentName(activity.getPackageName(),
                        serviceClassName);
                livePickerIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                livePickerIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        component);
            } else {
                livePickerIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
            }

            // A non-Activity context starts nothing, because only an Activity can receive the
            // result for requestCode.
            if (activity instanceof Activity) {
                ((Activity) activity).startActivityForResult(livePickerIntent, requestCode);
            }
        } catch (final Exception e) {
            // Failures only print a stack trace; the caller gets no signal.
            e.printStackTrace();
        }
    }

    public static boolean isRtlLayout() {
        boolean ret = false;
        // Below API 17 this always returns false; from then on it is true only when the default
        // locale's layout direction is RTL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
            if (direction == View.LAYOUT_DIRECTION_RTL) {
                ret = true;
            }
        }
        return ret;
    }

}
