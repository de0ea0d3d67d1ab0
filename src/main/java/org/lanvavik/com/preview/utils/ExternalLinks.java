/*
 * Static helpers for launching URLs and building campaign query parameters. openUrl tries the Play
 * Store package first when asked and falls back to any handler, both through openUrlWithPackage,
 * and isInstalledFromPlayStore compares the installer with that same package name.
 */
package org.lanvavik.com.preview.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Helper class for starting activity with external links (google play, website...).
 */
public final class ExternalLinks {
    /**
     * Returns true only when the installer equals com.android.vending; a null installer or any
     * lookup exception gives false, since TextUtils.equals treats null and a string as unequal.
     */
    public static boolean isInstalledFromPlayStore(final Context context) {
        String installerPackageName = null;
        try {
            final PackageManager manager = context.getPackageManager();
            installerPackageName = manager.getInstallerPackageName(context.getPackageName());
        } catch (final Exception e) {
        }
        return TextUtils.equals(installerPackageName, "com.android.vending");
    }

    /**
     * A null or empty packageName leaves the intent open to any handler. Returns false instead of
     * throwing when no activity takes the intent or startActivity fails.
     */
    public static boolean openUrlWithPackage(final Context context, final String url,
                                             final String packageName) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (final Exception e) {
        }
        return false;
    }

    public static boolean openUrl(final Context context, final String url,
                                  final boolean preferGooglePlay) {
        // Short-circuits: if the store opens the URL the generic attempt is skipped; if that
        // attempt fails or preferGooglePlay is false, it tries with no package.
        return (preferGooglePlay && openUrlWithPackage(context, url, "com.android.vending"))
                || openUrlWithPackage(context, url, null);
    }

    public static String buildUtmParams(Context context) {
        String packageName = context.getPackageName();
        String utmSource = "Livewallpaper";
        // The campaign is the package name from index 27 on; a name shorter than 27 characters
        // makes substring throw, and exactly 27 gives an empty campaign.
        String utmCampaign = packageName.substring(27);
        String result = null;
        try {
            // Yields, for example, "utm_source=Livewallpaper&utm_campaign=abc" with both values
            // URL-encoded.
            result = String.format(Locale.US, "utm_source=%s&utm_campaign=%s",
                    URLEncoder.encode(utmSource, "UTF-8"),
                    URLEncoder.encode(utmCampaign, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            result = "&utm_source=Livewallpaper&utm_campaign=" + utmCampaign;
        }
        return result;
    }
}
