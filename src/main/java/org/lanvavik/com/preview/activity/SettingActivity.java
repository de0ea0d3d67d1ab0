/*
 * Settings screen that opens policy and agreement pages, leads to ManageActivity, and shows an
 * extra switch row and manage row only when RegionUtils reports the EU. onCreate only sets a fade
 * transition and calls initViews, which inflates the layout, wires listeners and logs the region
 * status once per creation. Every click lands in onClick, which dispatches by view id and logs a
 * bundle naming the page and the action for most rows. The switch can also be changed from the
 * confirmation dialog built in showDetainDialog.
 */
package org.lanvavik.com.preview.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.alex.analytics.a_2;
import org.lanvavik.com.preview.R;
import org.lanvavik.com.preview.utils.ExternalLinks;
import org.lanvavik.com.preview.utils.PolicyUrls;
import org.lanvavik.com.preview.utils.WallpaperUtils;
import org.base.common.utils.RegionUtils;

public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Kept as a field because onClick and the dialog listener redraw its background after the
     * screen is built; it is assigned only in initViews.
     */
    private ImageView userSwitch;

    /**
     * Logs the region flag as "EU" or "not_EU" under the setting_page name; called once at the end
     * of initViews.
     */
    private void reportEuStatus(final boolean isEu) {
        final Bundle bundle = new Bundle();
        bundle.putString("name_s", "setting_page");
        bundle.putString("flag_s", isEu?"EU":"not_EU");
        a_2.a().a(67240565, bundle);
    }

    /**
     * Shown from onClick only when a_2.d() is true, the state initViews draws with the user_open
     * drawable.
     */
    private void showDetainDialog() {
        final Dialog dialog = new Dialog(this, R.style.detainDialog);
        dialog.setContentView(R.layout.custom_dialog);
        TextView title = (TextView) dialog.findViewById(R.id.lock_dialog_title);
        TextView content = (TextView) dialog.findViewById(R.id.lock_dialog_message);
        TextView negativeTv = (TextView) dialog.findViewById(R.id.tv_btn_left);
        TextView positiveTv = (TextView) dialog.findViewById(R.id.tv_btn_right);
        final Resources resources = getResources();
        title.setText(resources.getString(R.string.whether_authorization));
        content.setText(resources.getString(R.string.authorization_explain));
        // The left button checks a_2.d() again after dismissing: if true, the switch is drawn
        // closed, a_2.c() runs and a user_plan event is logged; otherwise it is drawn open and
        // a_2.b() runs.
        negativeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                if (a_2.d()) {
                    userSwitch.setBackgroundResource(R.drawable.user_close);
                    a_2.c();
                    final Bundle bundle = new Bundle();
                    bundle.putString("name_s", "setting_page");
                    bundle.putString("type_s", "user_plan");
                    a_2.a().a(67262581, bundle);
                } else {// if the button is OFF
                    userSwitch.setBackgroundResource(R.drawable.user_open);
                    a_2.b();
                }

            }
        });
        // The right button only dismisses, leaving the switch as it was.
        positiveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initViews() {
        setContentView(R.layout.theme_setting);
        boolean isEu = RegionUtils.isEu(this, "");

        LinearLayout userExpLayout;
        LinearLayout privacyLayout;
        LinearLayout userAgreementLayout;
        LinearLayout manageLayout;
        LinearLayout backLayout;
        ImageView backImageView;
        ImageView privacyArrowImageView;
        ImageView userAgreementArrowImageView;
        ImageView manageArrowImageView;
        userAgreementLayout = (LinearLayout) findViewById(R.id.rl_user_agreement);
        privacyLayout = (LinearLayout) findViewById(R.id.rl_privacy_policy);
        userExpLayout = (LinearLayout) findViewById(R.id.rl_user_experience);
        manageLayout = (LinearLayout) findViewById(R.id.rl_manage);
        userSwitch = (ImageView) findViewById(R.id.iv_user_switch);
        backLayout = (LinearLayout) findViewById(R.id.ll_setting_back);
        backImageView = (ImageView) findViewById(R.id.iv_setting_back);
        privacyArrowImageView = (ImageView) findViewById(R.id.iv_policy_arrow);
        userAgreementArrowImageView = (ImageView) findViewById(R.id.iv_agreement_arrow);
        manageArrowImageView = (ImageView) findViewById(R.id.iv_manage_arrow);

        //arrow rtl support
        if (WallpaperUtils.isRtlLayout()) {
            // The manage arrow is rotated further down, only when the EU rows are shown.
            backImageView.setRotation(180);
            privacyArrowImageView.setRotation(180);
            userAgreementArrowImageView.setRotation(180);
        }

        // EU-only rows are made visible and clickable here; outside the EU they keep their layout
        // visibility and get no listener from this activity. The switch's first drawable follows
        // a_2.d().
        if (isEu) {
            manageLayout.setVisibility(View.VISIBLE);
            userExpLayout.setVisibility(View.VISIBLE);
            manageLayout.setOnClickListener(this);
            userExpLayout.setOnClickListener(this);
            userSwitch.setOnClickListener(this);
            if (a_2.d()) {
                userSwitch.setBackgroundResource(R.drawable.user_open);
            } else {
                userSwitch.setBackgroundResource(R.drawable.user_close);
            }
            if (WallpaperUtils.isRtlLayout()) {
                manageArrowImageView.setRotation(180);
            }
        }
        // These listeners are set regardless of region.
        privacyLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        //report user status
        reportEuStatus(isEu);
    }

    @Override
    public void finish() {
        super.finish();
        // Fade replaces the default close animation, matching the fade used when opening in
        // onCreate.
        overridePendingTransition(R.anim.window_fade_enter, R.anim.window_fade_exit);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // One bundle serves every branch; the ids are distinct, so at most one branch writes to it
        // per click.
        final Bundle bundle = new Bundle();
        if (id == R.id.rl_privacy_policy) {
            // Type 7 builds the privacy-policy URL and type 9 the agreement URL; a null package
            // lets any viewer handle it, and the event is logged even if nothing opened because
            // the result is ignored.
            ExternalLinks.openUrlWithPackage(this,
                    PolicyUrls.buildPolicyUrl(this, 7),
                    null);
            bundle.putString("name_s", "setting_page");
            bundle.putString("type_s", "privacy_policy");
            a_2.a().a(67262581, bundle);
        }
        if (id == R.id.rl_user_agreement) {
            ExternalLinks.openUrlWithPackage(this,
                    PolicyUrls.buildPolicyUrl(this, 9),
                    null);
            bundle.putString("name_s", "setting_page");
            bundle.putString("type_s", "user_agreement");
            a_2.a().a(67262581, bundle);
        }
        // The switch and its row behave the same: when a_2.d() is true a confirmation dialog
        // appears, otherwise the switch is drawn open and a_2.b() runs at once.
        if (id == R.id.iv_user_switch || id == R.id.rl_user_experience) {
            if (a_2.d()) {
                showDetainDialog();
            } else {
                userSwitch.setBackgroundResource(R.drawable.user_open);
                a_2.b();
            }
        }
        if (id == R.id.ll_setting_back || id == R.id.iv_setting_back) {
            finish();
        }
        // ManageActivity enters with a forward slide; its own finish plays the reverse.
        if (id == R.id.rl_manage) {
            Intent intent = new Intent(this, ManageActivity.class);
            startActivity(intent);
            int enterAnim = 0;
            int exitAnim = 0;
            if (WallpaperUtils.isRtlLayout()) {
                enterAnim = R.anim.window_left_enter;
                exitAnim = R.anim.window_right_exit;
            } else {
                enterAnim = R.anim.window_right_enter;
                exitAnim = R.anim.window_left_exit;
            }
            overridePendingTransition(enterAnim, exitAnim);
            bundle.putString("name_s", "setting_page");
            bundle.putString("type_s", "email");
            a_2.a().a(67262581, bundle);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fade is set before initViews builds the content.
        overridePendingTransition(R.anim.window_fade_enter,
                R.anim.window_fade_exit);
        initViews();
    }
}
