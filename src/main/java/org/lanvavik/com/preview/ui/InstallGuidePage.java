/*
 * Shows the screen that asks the user to install the launcher and reacts when it gets installed.
 * The constructor fades in the layout, registers PackageAddedReceiver for package-added broadcasts
 * and logs a page view. unregisterReceiver must be called when the page goes away to undo that
 * registration. The install button builds a Play Store link with an encoded referrer and picks the
 * store, the vendor site or the market by install source and channel. If that fails, it opens the
 * store link directly. On the launcher's install, the receiver records it in the presenter and
 * opens the wallpaper chooser, so setMainPresenter must have run.
 */
package org.lanvavik.com.preview.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.alex.analytics.a_2;
import org.lanvavik.com.preview.R;
import org.lanvavik.com.preview.contract.presenter.MainPresenter;
import org.lanvavik.com.preview.utils.ExternalLinks;
import org.lanvavik.com.preview.utils.WallpaperUtils;
import org.base.common.utils.ChannelUtils;
import org.base.common.utils.MarketUtils;

/**
 * 安装Launcher的引导界面
 */

public class InstallGuidePage extends LinearLayout
    implements View.OnClickListener {

  /**
   * Kept so that unregisterReceiver removes the same instance the constructor registered.
   */
  private PackageAddedReceiver receiver;
  /**
   * Read by the receiver; while null, installs are ignored.
   */
  private MainPresenter presenter;

  Context context;

  public InstallGuidePage(Context context) {
    this(context, null);
  }

  private InstallGuidePage(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private InstallGuidePage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    LayoutInflater.from(context).inflate(
        R.layout.install_guide_fragment,
        this, true);

    Button btnInstall = (Button) findViewById(R.id.install_guide_btn);
    View layoutContent = findViewById(R.id.install_guide_layout);
    layoutContent.setAlpha(0.f);
    ObjectAnimator animator = ObjectAnimator.ofFloat(layoutContent, View.ALPHA, 1f);
    animator.setDuration(500);
    animator.setStartDelay(500);
    animator.start();

    btnInstall.setOnClickListener(this);
    receiver = new PackageAddedReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
    // ACTION_PACKAGE_ADDED arrives with a package: URI, so the filter has to name that scheme or
    // nothing would match.
    filter.addDataScheme("package");
    // Registered on the constructor's context and active until unregisterReceiver runs.
    context.registerReceiver(receiver, filter);

    Bundle bundle = new Bundle();
    bundle.putString("name_s", "main_page");
    bundle.putString("flag_s", "install");
    a_2.a().a(67240565,
        bundle);
  }

  public void showGetMoreDialog() {
    ExitDialog dialog = new ExitDialog(context);
    ExitDialog.DialogConfig config = new ExitDialog.DialogConfig();
    config.imageRes = getResources()
        .getIdentifier("apus_livewallpaper_expand_dialog_image", "drawable",
            context.getPackageName());
    config.messageText = R.string.live_wallpaper_guide_dialog_summary;
    config.positiveText = R.string.live_wallpaper_guide_dialog_get_more;
    config.negativeText = R.string.live_wallpaper_guide_dialog_quit;
    dialog.bind(config);
    dialog.listener = new ExitDialog.DialogListener() {
      @Override
      public void onShown() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "return_page");
        a_2.a().a(
            67240565,
            bundle);
      }

      @Override
      public void onPositiveClick() {
        // The themes site is tried first, and the main site only when that call returns false.
        if (!ExternalLinks
            .openUrlWithPackage(context, "http://themes.vendor.example/", null)) {
          ExternalLinks
              .openUrlWithPackage(context,
                  "http://www.vendor.example/", null);
        }

        Bundle bundle = new Bundle();
        bundle.putString("name_s", "return_page");
        bundle.putString("type_s", "getmore");
        a_2.a().a(67262581,
            bundle);
      }

      @Override
      public void onNegativeClick() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "return_page");
        bundle.putString("type_s", "quit");
        a_2.a().a(
            67262581,
            bundle);
      }
    };
    dialog.show();
  }

  /**
   * Must be called once the page is gone so the receiver registered in the constructor stops
   * getting broadcasts.
   */
  public void unregisterReceiver() {
    if (receiver != null) {
      context.unregisterReceiver(receiver);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.install_guide_btn) {
      boolean success = false;
      String playStoreUrl = null;

      try {
        // The referrer is encoded as one value, so its own & and = characters cannot split the
        // store URL's query.
        String params =
            URLEncoder.encode(ExternalLinks.buildUtmParams(context),
                "UTF-8");

        playStoreUrl = String.format(Locale.US,
            "https://play.google.com/store/apps/details?id=%s&referrer=%s",
            URLEncoder.encode("com.lanvavik.launcher", "UTF-8"),
            params);
      } catch (UnsupportedEncodingException e) {
      }

      // Checked in order: a Play-installed app opens the store link, forcing the market only when
      // one exists. Next, a channel that prefers the website opens the vendor site. Next, the
      // store link is forced when a market exists. For example, a sideloaded build with no market
      // and no website preference leaves success false.
      if (ExternalLinks.isInstalledFromPlayStore(context)) {
        boolean force = MarketUtils.hasMarket(context);
        success = ExternalLinks
            .openUrl(context, playStoreUrl, force);
      } else if (ChannelUtils.preferWebsite(context)) {
        success = ExternalLinks.openUrlWithPackage(context,
            "http://www.vendor.example/", null);
      } else if (MarketUtils.hasMarket(context)) {
        success = ExternalLinks.openUrl(context, playStoreUrl, true);
      }

      // 以上流程都没成功，直接打开链接
      if (!success) {
        // Last attempt; its result is not checked.
        ExternalLinks.openUrlWithPackage(context, playStoreUrl, null);
      }

      Bundle bundle = new Bundle();
      bundle.putString("name_s", "main_page");
      bundle.putString("type_s", "install");
      // The tap is logged whether or not any link opened.
      a_2.a().a(
          67262581,
          bundle);
    }
  }

  public void setMainPresenter(MainPresenter presenter) {
    this.presenter = presenter;
  }

  /**
   * Reacts only to installs of com.lanvavik.launcher itself, not the pro package or
   * broadcast-responding apps.
   */
  public final class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
        // For the launcher install the data string is "package:com.lanvavik.launcher", and
        // dropping the 8-character "package:" prefix leaves the bare name.
        String packageName = intent.getDataString();
        if (!TextUtils.isEmpty(packageName)) {
          packageName = packageName.substring("package:".length());

          if (presenter != null) {
            if (TextUtils.equals(packageName, "com.lanvavik.launcher")) {
              // Sets launcherPackage directly instead of rerunning isLauncherMissing, so
              // launchLauncher can start this package right away.
              presenter.launcherPackage = "com.lanvavik.launcher";
              WallpaperUtils.openWallpaperChooser(presenter.context, 1001);
            }
          }
        }
      }
    }
  }
}
