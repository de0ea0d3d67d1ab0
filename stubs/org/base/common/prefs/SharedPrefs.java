/*
 * Stand-in for the maker's common library (not available): the calls this app makes, on the
 * app's own SharedPreferences.
 */
package org.base.common.prefs;

import android.content.Context;

public final class SharedPrefs {

    public static int getInt(String name, Context context, String key, int defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setInt(String name, Context context, String key, int value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
