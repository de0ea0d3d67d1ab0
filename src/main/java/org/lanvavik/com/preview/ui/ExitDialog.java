/*
 * Two-button dialog with an image, a message and a close icon, set up through DialogConfig and
 * reporting through DialogListener. Callers construct it, call bind with resource ids, assign
 * listener and then call show. The close icon only dismisses. The right button reports a positive
 * click and dismisses. The left button reports a negative click, dismisses and finishes the host
 * when the context is an Activity.
 */
package org.lanvavik.com.preview.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavik.com.preview.R;

public final class ExitDialog extends Dialog {

  private Context context;

  private ImageView backgroundImage;
  private TextView summaryText;
  private ImageView exitImage;
  private TextView leftButton;
  private TextView rightButton;

  /**
   * Package-private and optional; every callback checks for null, so without a listener the
   * buttons still close the dialog but report nothing.
   */
  DialogListener listener;

  /**
   * Holds resource ids rather than text; bind passes each field straight to the views, so all four
   * should be set to valid ids.
   */
  public static final class DialogConfig {

    public int imageRes;
    public int messageText;
    public int positiveText;
    public int negativeText;
  }

  public ExitDialog(Context context) {
    this(context, R.layout.disagree_dialog);
  }

  private ExitDialog(Context context, int layoutResId) {
    super(context, R.style.detainDialog);
    this.context = context;
    setContentView(layoutResId);

    // The views are looked up once here, which is why bind only works on a constructed dialog.
    backgroundImage = (ImageView) findViewById(R.id.iv_bg_card);

    exitImage = (ImageView) findViewById(R.id.iv_exit_view);
    summaryText = (TextView) findViewById(R.id.tv_content_summary);
    leftButton = (TextView) findViewById(R.id.tv_disagree_left);
    rightButton = (TextView) findViewById(R.id.tv_disagree_right);

    exitImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener is told first, then the dialog closes, then an Activity host is finished,
        // which ends the whole screen rather than just the dialog.
        if (listener != null) {
          listener.onNegativeClick();
        }
        dismiss();
        if (ExitDialog.this.context instanceof Activity) {
          ((Activity) ExitDialog.this.context).finish();
        }
      }
    });

    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onPositiveClick();
        }
        dismiss();
      }
    });
  }

  /**
   * Can be called again to change the contents; each call overwrites the image, message and both
   * button labels.
   */
  public void bind(DialogConfig config) {
    backgroundImage.setImageResource(config.imageRes);
    summaryText.setText(config.messageText);
    rightButton.setText(config.positiveText);
    leftButton.setText(config.negativeText);
  }

  /**
   * onStart runs each time the dialog is shown, so onShown fires on every show.
   */
  @Override
  protected void onStart() {
    super.onStart();
    if (listener != null) {
      listener.onShown();
    }
  }

  /**
   * Set the listener before show, or the first onShown call is missed.
   */
  interface DialogListener {
    void onShown();
    void onPositiveClick();
    void onNegativeClick();
  }
}
