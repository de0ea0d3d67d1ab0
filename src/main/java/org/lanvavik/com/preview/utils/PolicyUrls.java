/*
 * Builds the policy page URL from a fixed package identifier, the current locale's country and
 * language, this app's version code and the requested page type.
 */
package org.lanvavik.com.preview.utils;

import android.content.Context;

/**
 * Helper class for building the policy page url.
 */
public final class PolicyUrls {

    /**
     * Gives the installed version code, or 0 if the lookup throws.
     */
    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String buildPolicyUrl(final Context context, final int type) {
        final StringBuilder buffer = new StringBuilder(
                "http://privacy-api.vendor.example/policy/uri?packageName=");
        buffer.append("virtual.lanvavik.livewallpaper");
        buffer.append("&countryCode=");
        // Country and language are appended unencoded and may be empty; an en-US locale gives
        // countryCode=US&languageCode=en.
        buffer.append(context.getResources().getConfiguration().locale.getCountry());
        buffer.append("&languageCode=");
        buffer.append(context.getResources().getConfiguration().locale.getLanguage());
        buffer.append("&versionCode=");
        buffer.append(getVersionCode(context));
        buffer.append("&type=");
        // type selects the page; SettingActivity passes 7 and 9.
        buffer.append(type);
        return buffer.toString();
    }
}
