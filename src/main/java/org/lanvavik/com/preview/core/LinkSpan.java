/*
 * Makes a span of text clickable so that tapping it hands the stored url to ExternalLinks.
 */
package org.lanvavik.com.preview.core;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import org.lanvavik.com.preview.utils.ExternalLinks;

/**
 * A link in text that opens its url in a browser.
 */
public class LinkSpan extends ClickableSpan {

  private final Context context;
  private final String url;

  public LinkSpan(Context context, String url) {
    this.context = context;
    this.url = url;
  }

  @Override
  public void onClick(View widget) {
    // The clicked widget is not used; null is passed as the third argument.
    ExternalLinks.openUrlWithPackage(context, url, null);
  }
}
