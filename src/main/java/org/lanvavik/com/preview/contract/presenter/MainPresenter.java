/*
 * Decides which first screen to show and finds a launcher that can apply themes. start reads the
 * stored certificated flag. When it is unset, start shows the certificate screen. Otherwise it
 * asks isLauncherMissing, then either shows the install guide or opens the wallpaper chooser with
 * 1001. isLauncherMissing builds a sorted list from two fixed launcher packages plus every app
 * with a receiver for a theme-identify broadcast. It stores the first entry in launcherPackage,
 * which launchLauncher reads, so it must run before launchLauncher.
 */
package org.lanvavik.com.preview.contract.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lanvavik.com.preview.contract.MainContract;
import org.lanvavik.com.preview.core.PackageComparator;
import org.lanvavik.com.preview.utils.WallpaperUtils;
import org.base.common.prefs.SharedPrefs;
import org.base.common.utils.PackageUtils;

public class MainPresenter {

  public Context context;

  public MainContract.Callbacks view;

  /**
   * Set by isLauncherMissing or by InstallGuidePage's install receiver; launchLauncher does
   * nothing while it is null or empty.
   */
  public String launcherPackage;

  public MainPresenter(Context context, MainContract.Callbacks view) {
    this.view = view;
    this.context = context;
  }

  public void start() {

    // Any nonzero stored value counts as certificated, and the default 0 covers a first run;
    // CertificatePage writes 1 when the user continues.
    boolean certificated = SharedPrefs.getInt("theme_share_pre", context,
        "certificated", 0) != 0;
    if (!certificated) {
      if (view != null) {
        view.showCertificate();
      }
    } else {
      if (isLauncherMissing()) {
        if (view != null) {
          view.showInstallGuide();
        }
      } else {
        // 已认证，且有可用的launcher
        WallpaperUtils.openWallpaperChooser(context, 1001);
      }
    }
  }

  /**
   * 是否不存在可用的launcher，存在时记录排序后的第一个
   */
  public final boolean isLauncherMissing() {
    // A null or empty list means missing; on success launcherPackage is overwritten even if it
    // already held a value.
    List<String> launchers = findLaunchers(context);

    if (launchers != null && !launchers.isEmpty()) {
      launcherPackage = launchers.get(0);
      return false;
    }
    return true;
  }

  /**
   * 返回排序后的可用Launcher，没有则返回null
   */
  private List<String> findLaunchers(Context context) {
    // The comparator decides which package sorts first and so which one isLauncherMissing records.
    PackageComparator packageComparator = new PackageComparator();
    // A set keeps a package that is both a fixed launcher and a broadcast receiver from being
    // listed twice.
    Set<String> launchers = new HashSet<>();

    PackageManager packageManager = context.getPackageManager();

    // 先添加已安装的指定Launcher
    if (PackageUtils.isAppInstalled(context, "com.lanvavik.launcher")) {
      launchers.add("com.lanvavik.launcher");
    }
    if (PackageUtils.isAppInstalled(context, "com.lanvavik.launcher.pro")) {
      launchers.add("com.lanvavik.launcher.pro");
    }

    // 再添加能响应主题识别广播的应用
    Intent intent = new Intent();
    intent.setAction("com.lanvavik.theme.unity.IDENTIFY");
    intent.addCategory("com.lanvavik.theme.unity.DEFAULT");
    intent.setData(Uri.parse("apustheme://"));
    // Flags 0 asks for no extra match options; only packages whose receivers accept this action,
    // category and apustheme scheme come back.
    List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, 0);
    if ((null != list) && !list.isEmpty()) {
      for (ResolveInfo info : list) {
        String pkgName = info.activityInfo.packageName;
        if (!launchers.contains(pkgName)) {
          launchers.add(pkgName);
        }
      }
    }
    if (launchers.isEmpty()) {
      return null;
    }

    // Copied into a list because a HashSet has no order to sort.
    List<String> pkgList = new ArrayList<>(launchers);
    Collections.sort(pkgList, packageComparator.comparator);

    return pkgList;
  }

  public void launchLauncher() {
    if (!TextUtils.isEmpty(launcherPackage)) {
      PackageManager packageManager = context.getPackageManager();
      try {
        Intent launchIntent = packageManager.getLaunchIntentForPackage(launcherPackage);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (launchIntent != null && !(context instanceof Activity)) {
          launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any exception from resolving or starting the launcher is caught and ignored, so on
        // failure the call has no visible effect.
        context.startActivity(launchIntent);
      } catch (Exception e) {
      }
    }
  }
}
