/*
 * Robolectric tests that reach SettingActivity the way a user does, through MainActivity's
 * settings gear, and then check its policy rows, its EU-only rows and the user-experience switch.
 * A test puts the device in the EU by setting the shadow TelephonyManager's SIM country before it
 * opens Settings. The user-experience plan lives in a static field of a_2, which these tests read
 * through a_2.d().
 */
package org.lanvavik.com.preview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import org.alex.analytics.a_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavik.com.preview.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a_2 keeps the plan in a static field that an earlier test may have left off, so every
        // test starts with it on.
        a_2.b();
    }

    /** Opens Settings as a user does: from the gear shown with the install guide. */
    private SettingActivity open() {
        // Uses commit() rather than apply() so that certificated=1 is stored before MainActivity
        // is built, which makes the gear available to click.
        app.getSharedPreferences("theme_share_pre", 0).edit().putInt("certificated", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.certificate_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives SettingActivity the same component and extras
        // that MainActivity sent.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private void inEu() {
        // The "de" is lowercase, and the EU check upper-cases it to DE, which is on its list.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimCountryIso("de");
    }

    private static int switchImage(SettingActivity activity) {
        // getCreatedFromResId gives the drawable resource the background was loaded from, so a
        // test can tell user_open from user_close.
        return shadowOf(activity.findViewById(R.id.iv_user_switch).getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void policyRowsOpenTheirPagesAndBackCloses() {
        SettingActivity activity = open();
        activity.findViewById(R.id.rl_privacy_policy).performClick();
        // Only the end of the URL is checked: the privacy policy page carries type=7 and the user
        // agreement carries type=9.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("&type=7"));
        activity.findViewById(R.id.rl_user_agreement).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("&type=9"));
        // inEu() is not called here, so both EU-only rows stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_manage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_user_experience).getVisibility());
        activity.findViewById(R.id.ll_setting_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void euUsersGetManageDataRow() {
        inEu();
        SettingActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_user_experience).getVisibility());
        activity.findViewById(R.id.rl_manage).performClick();
        assertEquals(ManageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userExperienceSwitchAsksBeforeTurningOff() {
        inEu();
        SettingActivity activity = open();
        assertEquals(R.drawable.user_open, switchImage(activity));

        // Turning the plan off first asks for confirmation. The right-hand button only dismisses
        // the dialog, and the plan stays on.
        activity.findViewById(R.id.iv_user_switch).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_btn_right).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a_2.d());

        // Clicking the whole row opens the same question. The left-hand button confirms, so
        // a_2.d() turns false and the switch image changes to user_close.
        activity.findViewById(R.id.rl_user_experience).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_btn_left).performClick();
        assertFalse(a_2.d());
        assertEquals(R.drawable.user_close, switchImage(activity));

        activity.findViewById(R.id.iv_user_switch).performClick();
        // Runs any work posted to the main looper, so a dialog that turning on might post would
        // appear before the next check.
        ShadowLooper.idleMainLooper();
        // dialog still holds the one shown for turning off, so getting it back proves that turning
        // the plan on shows no new dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(a_2.d());
        assertEquals(R.drawable.user_open, switchImage(activity));
    }
}
