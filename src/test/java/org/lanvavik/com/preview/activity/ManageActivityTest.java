/*
 * Robolectric tests that build ManageActivity and click its contact rows and back arrow, checking
 * which mail intents start and that the back arrow finishes the activity. They also check the
 * toast shown when no mail app can take the intent, and that the arrows turn 180 degrees under a
 * right-to-left locale. Each test restores the default locale afterwards, so the Arabic locale set
 * in one test never reaches the others.
 */
package org.lanvavik.com.preview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavik.com.preview.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ManageActivityTest {
    /**
     * Read when the test instance is built, before any test changes the default, so tearDown puts
     * back the locale the JVM started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private ManageActivity open() {
        // setup() runs the activity through create, start and resume, so its views exist and their
        // click listeners are set before any test clicks them.
        return Robolectric.buildActivity(ManageActivity.class).setup().get();
    }

    @Test
    public void rowsOpenMailToPrivacyAndDpo() {
        ManageActivity activity = open();
        assertEquals("Manage data",
                ((android.widget.TextView) activity.findViewById(R.id.tv_manage_title)).getText());
        activity.findViewById(R.id.ll_manage_contact).performClick();
        // getNextStartedActivity takes the oldest intent queued by startActivity, so the call
        // after the second click returns that click's intent, not the first one.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:privacy@vendor.example", mail.getDataString());
        activity.findViewById(R.id.ll_query_contact).performClick();
        assertEquals("mailto:dpo@vendor.example",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.iv_manage_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutMailAppToastSaysSo() {
        ManageActivity activity = open();
        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // and none is registered for mailto here, so the click takes the activity's no-mail-app
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ll_manage_contact).performClick();
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrowsAreMirroredRightToLeft() {
        // Set before open(), so the activity is created under Arabic, a right-to-left language.
        Locale.setDefault(new Locale("ar"));
        ManageActivity activity = open();
        // A delta of 0 demands exactly 180 degrees.
        assertEquals(180f, activity.findViewById(R.id.iv_mail_manage_arrow).getRotation(), 0f);
        assertEquals(180f, activity.findViewById(R.id.iv_mail_query_arrow).getRotation(), 0f);
        assertEquals(180f, activity.findViewById(R.id.iv_manage_back).getRotation(), 0f);
    }
}
