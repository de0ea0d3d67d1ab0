/*
 * Shows the terms-and-privacy start screen and records the user's consent. The constructor
 * inflates the layout and turns bracketed parts of the policy text into links. It also fades the
 * content in after a delay and logs a page view. Tapping the done button fades the content back
 * out and calls onAnimationFinished when that ends. The same tap calls launchApp or opens the
 * wallpaper chooser, depending on isLauncherMissing, and stores certificated = 1. setMainPresenter
 * must run before that tap, or the navigation and the end callback are skipped. showExitDialog
 * offers an ExitDialog and logs its events.
 */
package org.lanvavik.com.preview.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.alex.analytics.a_2;
import org.lanvavik.com.preview.R;
import org.lanvavik.com.preview.contract.presenter.MainPresenter;
import org.lanvavik.com.preview.core.LinkSpan;
import org.lanvavik.com.preview.utils.LinkRanges;
import org.lanvavik.com.preview.utils.PolicyUrls;
import org.lanvavik.com.preview.utils.WallpaperUtils;
import org.base.common.prefs.SharedPrefs;
import org.base.common.utils.RegionUtils;

/**
 * 启动页
 */

public class CertificatePage extends LinearLayout
    implements View.OnClickListener {

  /**
   * Set through setMainPresenter; while null, a tap still saves consent but navigates nowhere.
   */
  MainPresenter presenter;

  private Context context;

  private ObjectAnimator animator;

  // 是否欧盟用户，用于统计标记
  private boolean isEuRegion = true;

  public CertificatePage(Context context) {
    this(context, null);
  }

  private CertificatePage(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private CertificatePage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    // Used only for the flag_s value of the exit event, so the field's initial true is always
    // replaced here.
    isEuRegion = RegionUtils.isEu(context, "");
    LayoutInflater.from(context).inflate(R.layout.certificate_main, this);

    Button btnDone = (Button) findViewById(R.id.btn_welcome_done);
    TextView tvPrivacy = (TextView) findViewById(R.id.iv_privacy_prompt);
    View layoutContent = findViewById(R.id.certificate_main);

    setPrivacyDescription(tvPrivacy);

    // Content starts invisible; the animator keeps the same target so onClick can reverse it to
    // hide the page again.
    layoutContent.setAlpha(0.f);
    animator = ObjectAnimator.ofFloat(layoutContent, View.ALPHA, 1f);
    animator.setDuration(500);
    // 500 ms of delay plus a 500 ms fade, so the content is fully shown about one second after
    // construction.
    animator.setStartDelay(500);
    animator.start();
    btnDone.setOnClickListener(this);

    Bundle bundle = new Bundle();
    bundle.putString("name_s", "start_page");
    // Logs a start_page view; in these files 67240565 goes with page shows and 67262581 with
    // actions that carry type_s.
    a_2.a().a(
        67240565,
        bundle);
  }

  private void setPrivacyDescription(TextView tvPrivacy) {
    // The order of the urls array must match the order of bracket pairs in the string: the first
    // pair gets the 9 url and the second gets the 7 url.
    String urlTypeTerms = PolicyUrls.buildPolicyUrl(context, 9);
    String urlTypePrivacy = PolicyUrls.buildPolicyUrl(context, 7);

    String text = context.getResources().getString(
        R.string.user_terms_privacy_link);
    String[] urls = new String[] { urlTypeTerms, urlTypePrivacy };

    // Markup is stripped first, so every index below is measured in the plain text that is
    // actually displayed.
    final String str = Html.fromHtml(text).toString();
    ArrayList<LinkRanges.Range> rangeList = new ArrayList<>();
    int sindex = 0;
    int difflen = 0;
    int start = 0;
    int end = 0;
    // 按顺序把[]包围的文字对应到链接，去掉括号后的位置需减去已去掉的括号数
    for (String url : urls) {
      // Example with "Read [Terms] and [Privacy]": the first pair is at 5 and 11, giving span 5 to
      // 10, which is "Terms" in "Read Terms and Privacy". The second pair is at 17 and 25, and
      // with difflen 2 it gives span 15 to 22, which is "Privacy".
      start = str.indexOf("[", sindex);
      end = str.indexOf("]", start);
      // With fewer bracket pairs than urls the loop stops, so the extra urls get no link; text
      // with no brackets is shown without links.
      if (start < 0 || end <= start) {
        break;
      }
      LinkRanges.Range range =
          new LinkRanges.Range(start - difflen, end - difflen - 1, url);
      rangeList.add(range);
      // Searching on from the last ] keeps the pairs in order, and difflen grows by 2 because each
      // pair removes two characters before any later one.
      sindex = end;
      difflen += 2;
    }
    // Every [ and ] is removed, so the offsets above hold only if the matched pairs are the only
    // brackets in the text.
    String newText = str.replaceAll("[\\]|\\[]", "");

    SpannableStringBuilder spannable = new SpannableStringBuilder(newText);

    for (LinkRanges.Range range : rangeList) {
      if (range != null) {
        spannable.setSpan(new LinkSpan(context, range.url),
            range.start, range.end,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      }
    }
    tvPrivacy.setText(spannable);
    // LinkMovementMethod is what lets the LinkSpan ranges react to taps.
    tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * 退出弹框
   */
  public void showExitDialog() {
    ExitDialog dialog = new ExitDialog(context);
    ExitDialog.DialogConfig config = new ExitDialog.DialogConfig();

    // The drawable is looked up by name at run time, and getIdentifier gives 0 when no such
    // resource exists.
    config.imageRes = getResources().getIdentifier(
        "apus_livewallpaper_expand_dialog_image",
        "drawable", context.getPackageName());
    config.messageText = R.string.exit_text;
    config.positiveText = R.string.wanna_use;
    config.negativeText = R.string.exit;

    dialog.bind(config);
    // This listener only logs; ExitDialog itself dismisses on both buttons and finishes an
    // Activity host on the negative one.
    dialog.listener = new ExitDialog.DialogListener() {
      @Override
      public void onShown() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "privacy_exit_page");
        a_2.a().a(
            67240565,
            bundle);
      }

      @Override
      public void onPositiveClick() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "privacy_exit_page");
        bundle.putString("type_s", "wanna_use");
        a_2.a().a(
            67262581,
            bundle);
      }

      @Override
      public void onNegativeClick() {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "privacy_exit_page");
        bundle.putString("type_s", "exit");
        a_2.a().a(
            67262581,
            bundle);
      }
    };
    // The listener is assigned before show, so the onStart that show triggers already reports
    // onShown.
    dialog.show();

    Bundle bundle = new Bundle();
    bundle.putString("name_s", "start_page");
    bundle.putString("type_s", "exit");
    bundle.putString("flag_s", isEuRegion ? "EU" : "not_EU");
    a_2.a().a(
        67262581,
        bundle);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_welcome_done) {
      // Reverse runs only once the fade-in has finished; a tap in the first second skips the
      // fade-out and its onAnimationFinished, but the navigation below still runs.
      if (animator != null && !animator.isRunning()) {
        // Clears the 500 ms delay so the fade-out starts at once.
        animator.setStartDelay(0);
        animator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (presenter != null) {
              if (presenter.view != null) {
                presenter.view.onAnimationFinished();
              }
            }
          }
        });
        animator.reverse();
      }

      // Same choice as MainPresenter.start after consent; isLauncherMissing also records
      // launcherPackage as a side effect.
      if (presenter != null) {
        if (presenter.isLauncherMissing()) {
          if (presenter.view != null) {
            presenter.view.launchApp();
          }
        } else {
          WallpaperUtils.openWallpaperChooser(presenter.context, 1001);
        }
      }

      // Saved on every tap, even with no presenter, so MainPresenter.start goes past this page
      // from then on.
      SharedPrefs.setInt("theme_share_pre",
          context, "certificated", 1);

      Bundle bundle = new Bundle();
      bundle.putString("name_s", "start_page");
      bundle.putString("type_s", "continue");
      a_2.a().a(
          67262581,
          bundle);
    }
  }

  public void setMainPresenter(MainPresenter presenter) {
    this.presenter = presenter;
  }
}
