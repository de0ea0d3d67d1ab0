/*
 * Shows the data-management screen, where two contact rows each open a mail app addressed to a
 * different fixed recipient and a back icon closes the screen. All clicks go to the single
 * onClick, which dispatches by view id. Slide animations for entering the mail app and for leaving
 * this screen are mirrored when the default locale lays out right to left, and the arrow and back
 * icons are rotated 180 degrees in that case.
 */
package org.lanvavik.com.preview.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.lanvavik.com.preview.R;
import org.lanvavik.com.preview.utils.WallpaperUtils;

public class ManageActivity extends Activity implements View.OnClickListener {

    /**
     * Opens a mail app addressed to the given recipient.
     *
     * @param emailRecipient Destination email.
     */
    private void sendFeedbackEmail(final String emailRecipient) {
        // The recipient is appended to mailto: as is, without encoding; ACTION_SENDTO with such a
        // URI resolves only to apps that handle mail.
        final StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append("mailto:");
        uriBuilder.append(emailRecipient);
        final Uri deeplinkUri = Uri.parse(uriBuilder.toString());
        final Intent intent = new Intent(Intent.ACTION_SENDTO, deeplinkUri);
        try {
            startActivity(intent);
            // Slide direction follows layout direction: in RTL the mail app enters from the left,
            // in LTR from the right.
            if (WallpaperUtils.isRtlLayout()) {
                overridePendingTransition(R.anim.window_left_enter,
                        R.anim.window_right_exit);
            } else {
                overridePendingTransition(R.anim.window_right_enter,
                        R.anim.window_left_exit);
            }
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent a short toast is shown; no transition is applied
            // because startActivity threw first.
            Toast.makeText(getApplicationContext(), R.string.no_available_mail_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing plays the reverse of the opening slide: in LTR the previous screen returns from
        // the left while this one exits right, and RTL swaps both sides.
        int enterAnim = 0;
        int exitAnim = 0;
        if (WallpaperUtils.isRtlLayout()) {
            enterAnim = R.anim.window_right_enter;
            exitAnim = R.anim.window_left_exit;
        } else {
            enterAnim = R.anim.window_left_enter;
            exitAnim = R.anim.window_right_exit;
        }
        overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Each id is matched once; clicks from any other view are ignored.
        if (id == R.id.iv_manage_back) {
            finish();
        } else if (id == R.id.ll_manage_contact) {
            sendFeedbackEmail("privacy@vendor.example");
        } else if (id == R.id.ll_query_contact) {
            sendFeedbackEmail("dpo@vendor.example");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage);

        TextView titleTv;
        LinearLayout manageContactLayout;
        LinearLayout queryContactLayout;
        ImageView backImageView;
        ImageView arrowImageView;
        ImageView queryArrowImageView;
        manageContactLayout = (LinearLayout) findViewById(R.id.ll_manage_contact);
        queryContactLayout = (LinearLayout) findViewById(R.id.ll_query_contact);
        backImageView = (ImageView) findViewById(R.id.iv_manage_back);
        titleTv = (TextView) findViewById(R.id.tv_manage_title);
        arrowImageView = (ImageView) findViewById(R.id.iv_mail_manage_arrow);
        queryArrowImageView = (ImageView) findViewById(R.id.iv_mail_query_arrow);

        final Resources resources = getResources();
        titleTv.setText(resources.getString(R.string.manage_data));
        manageContactLayout.setOnClickListener(this);
        queryContactLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        // In RTL both arrows and the back icon are flipped to point the mirrored way.
        if (WallpaperUtils.isRtlLayout()) {
            arrowImageView.setRotation(180);
            queryArrowImageView.setRotation(180);
            backImageView.setRotation(180);
        }
    }
}
