/*
 * Drives MainActivity under Robolectric through the first-launch consent page, the install guide
 * shown when no launcher is installed, the live wallpaper chooser opened when one is, back-press
 * dialogs, store links and preview visibility. Installed apps and resolvable intents are faked
 * through the shadow package manager, and accepted writes the stored consent flag so later-launch
 * tests start past the consent page. Results and broadcasts are fed back through the shadows, and
 * each test builds a fresh activity.
 */
package org.lanvavik.com.preview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavik.livewallpaper.core.CorePreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavik.com.preview.R;
import org.lanvavik.com.preview.TestFields;
import org.lanvavik.com.preview.ui.CertificatePage;
import org.lanvavik.com.preview.ui.InstallGuidePage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCHER = "com.lanvavik.launcher";
    /**
     * The listing address expected when the install button sends the user to the store.
     */
    private static final String PLAY_URL = "https://play.google.com/store/apps/details?id="
            + LAUNCHER + "&referrer=utm_source%3DLivewallpaper%26utm_campaign%3Dsunscene";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept so tests can move the activity through pause, stop and destroy after launch.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        // setup runs create, start, resume and visible; the idle lets the posted fade-in finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the page fade in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    private void accepted() {
        // commit writes synchronously, so the flag is in place before the activity reads it.
        app.getSharedPreferences("theme_share_pre", 0).edit().putInt("certificated", 1).commit();
    }

    /** Installs a package that the launcher can start. */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // installPackage only registers the package; the resolve info below makes a
        // launcher-intent query for it return an activity.
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, resolveInfo(packageName));
    }

    /** Installs an app that answers the theme IDENTIFY broadcast. */
    private void installThemeApp(String packageName) {
        // The shadow matches only intents with the same action, category and data, so these must
        // equal what is queried.
        Intent identify = new Intent("com.lanvavik.theme.unity.IDENTIFY")
                .addCategory("com.lanvavik.theme.unity.DEFAULT").setData(Uri.parse("apustheme://"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(identify,
                resolveInfo(packageName));
        install(packageName);
    }

    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Any class name serves; the tests check only the package.
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    private static Intent assertChooserOpened(Activity activity) {
        // Consumes the next activity started for a result; it must be the live wallpaper chooser
        // preset to CoreWallpaperService in this package.
        ShadowActivity.IntentForResult chooser =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        assertEquals(new ComponentName(activity.getPackageName(),
                        "com.lanvavik.livewallpaper.core.CoreWallpaperService"),
                chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        return chooser.intent;
    }

    private static View page(Activity activity, Class<?> type) {
        // Pages are direct children of root_view; null means the page was never added or has been
        // removed.
        ViewGroup root = activity.findViewById(R.id.root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    private static String openedUrl(Activity activity) {
        // Each call consumes one started activity, so successive calls see successive launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles so dismissals posted to the looper run before the checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstLaunchFadesInConsentOverPreviewWithPolicyLinks() {
        // Only create runs here, so the alpha can be read before the fade starts.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        View content = activity.findViewById(R.id.certificate_main);
        assertEquals(0f, content.getAlpha(), 0f);
        controller.start().resume().visible();
        // After start, resume and a second of looper time the fade has reached full opacity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1f, content.getAlpha(), 0f);
        ViewGroup root = activity.findViewById(R.id.root_view);
        // The preview sits under the consent page, and the settings entry stays hidden until
        // consent.
        assertTrue(root.getChildAt(0) instanceof CorePreview);
        assertTrue(root.getChildAt(1) instanceof CertificatePage);
        assertEquals(View.GONE, activity.findViewById(R.id.certificate_setting).getVisibility());

        TextView prompt = activity.findViewById(R.id.iv_privacy_prompt);
        Spanned text = (Spanned) prompt.getText();
        // Spans come back in text order, the terms link first.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("User Terms", text.subSequence(text.getSpanStart(links[0]),
                text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(links[1]),
                text.getSpanEnd(links[1])).toString());
        // Each click opens one view intent, told apart by its type parameter.
        links[0].onClick(prompt);
        assertTrue(openedUrl(activity).endsWith("&type=9"));
        links[1].onClick(prompt);
        assertTrue(openedUrl(activity).endsWith("&type=7"));
        // The first entry under tag a_2 must be the start-page event.
        assertTrue(ShadowLog.getLogsForTag("a_2").get(0).msg
                .startsWith("67240565 Bundle[{name_s=start_page}]"));
    }

    @Test
    public void continueWithoutLauncherStoresAcceptanceFadesOutAndShowsInstallGuide() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_welcome_done).performClick();
        // Done stores the flag at once; the consent page stays through its fade-out and is removed
        // a second later.
        assertEquals(1, app.getSharedPreferences("theme_share_pre", 0).getInt("certificated", 0));
        assertTrue(page(activity, InstallGuidePage.class) != null);
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.certificate_setting).getVisibility());
        assertTrue(page(activity, CertificatePage.class) != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(page(activity, CertificatePage.class));
        // Without a launcher installed no chooser opens.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void continueWithLauncherOpensChooser() {
        install(LAUNCHER);
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_welcome_done).performClick();
        // With the launcher installed, done opens the chooser instead of the install guide.
        assertChooserOpened(activity);
        assertNull(page(activity, InstallGuidePage.class));
    }

    @Test
    public void backOnConsentAsksBeforeExit() {
        MainActivity activity = launch();
        activity.onBackPressed();
        // Each back press shows a new dialog, so it is fetched every time; only the left button,
        // labelled exit, finishes the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_bg_card)).getDrawable());
        assertEquals(activity.getString(R.string.exit),
                ((TextView) dialog.findViewById(R.id.tv_disagree_left)).getText().toString());
        click(dialog, R.id.tv_disagree_right);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        click(dialog, R.id.iv_exit_view);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_disagree_left);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchWithoutLauncherShowsInstallGuide() {
        accepted();
        MainActivity activity = launch();
        assertNull(page(activity, CertificatePage.class));
        assertTrue(page(activity, InstallGuidePage.class) != null);
        assertTrue(page(activity, CorePreview.class) != null);
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.certificate_setting).getVisibility());
    }

    @Test
    public void laterLaunchWithLauncherOpensChooserAndReturnStartsFirstLauncher() {
        accepted();
        // A theme app and the .pro launcher are installed and consent is stored, so launch opens
        // the chooser straight away.
        installThemeApp("a.theme.launcher");
        install(LAUNCHER + ".pro");
        MainActivity activity = launch();
        assertNull(page(activity, InstallGuidePage.class));
        Intent chooser = assertChooserOpened(activity);

        // On RESULT_OK the .pro package starts because PackageComparator ranks it above the theme
        // app; a broadcast reports the result code and this package, and the activity finishes.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(LAUNCHER + ".pro", shadowOf(activity).getNextStartedActivity().getPackage());
        Intent result = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lanvavik.livewallpaper.broadcast.action", result.getAction());
        assertEquals(Activity.RESULT_OK, result.getIntExtra("resultCode", 0));
        assertEquals(app.getPackageName(), result.getStringExtra("packageName"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void themeAppsWithoutLauncherAreTakenByName() {
        accepted();
        // b is installed first, yet a starts: both share the lowest rank, so name order decides,
        // and a cancelled result still starts one.
        installThemeApp("b.theme.launcher");
        installThemeApp("a.theme.launcher");
        MainActivity activity = launch();
        shadowOf(activity).receiveResult(assertChooserOpened(activity), Activity.RESULT_CANCELED,
                null);
        assertEquals("a.theme.launcher", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    private String installClick() {
        accepted();
        MainActivity activity = launch();
        activity.findViewById(R.id.install_guide_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A null package prints as null, meaning no app is targeted and any handler may open the
        // address.
        return intent.getPackage() + " " + intent.getDataString();
    }

    private void installMarket() {
        // Makes the store's details intent for this app resolvable, so a store app appears
        // installed.
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market,
                resolveInfo("com.android.vending"));
    }

    @Test
    public void installOpensStoreAppWhenInstalledFromPlayStore() {
        installMarket();
        // Gives the same result as the market-only case, so the installer record does not change
        // the outcome while the market intent resolves.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(),
                "com.android.vending");
        assertEquals("com.android.vending " + PLAY_URL, installClick());
    }

    @Test
    public void installOpensWebsiteForWebsiteChannel() {
        installMarket();
        // The website channel in meta-data wins over a resolvable store: the vendor site opens
        // with no package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "website");
        assertEquals("null http://www.vendor.example/", installClick());
    }

    @Test
    public void installOpensStoreAppWhenMarketInstalled() {
        installMarket();
        assertEquals("com.android.vending " + PLAY_URL, installClick());
    }

    @Test
    public void installOpensAnyBrowserWithoutMarket() {
        // With no store resolving, the same listing address opens with no package.
        assertEquals("null " + PLAY_URL, installClick());
    }

    @Test
    public void launcherInstalledMeanwhileOpensChooser() {
        accepted();
        MainActivity activity = launch();
        // A PACKAGE_ADDED for the .pro name alone opens nothing; the plain launcher's name opens
        // the chooser.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + LAUNCHER + ".pro")));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + LAUNCHER)));
        ShadowLooper.idleMainLooper();
        assertChooserOpened(activity);
        controller.destroy();
    }

    @Test
    public void backOnInstallGuideOffersMoreOrQuits() {
        accepted();
        MainActivity activity = launch();
        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_disagree_right);
        // The right button opens the themes site and keeps the activity; the left one quits.
        assertEquals("http://themes.vendor.example/", openedUrl(activity));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_disagree_left);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getMoreFallsBackToMainSite() {
        accepted();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/")),
                resolveInfo("a.browser"));
        MainActivity activity = launch();
        // With checkActivities on, starting an intent nothing resolves throws
        // ActivityNotFoundException; only the main site resolves, so the themes link fails and the
        // main site opens instead.
        shadowOf(app).checkActivities(true);
        activity.onBackPressed();
        click(ShadowDialog.getLatestDialog(), R.id.tv_disagree_right);
        assertEquals("http://www.vendor.example/", openedUrl(activity));
    }

    @Test
    public void previewIsVisibleFromResumeToStop() throws Exception {
        accepted();
        MainActivity activity = launch();
        Object renderer = TestFields.get(page(activity, CorePreview.class), "renderer");
        assertEquals(true, TestFields.get(renderer, "visible"));
        // Pausing keeps the renderer visible; only stop hides it, and start and resume show it
        // again.
        controller.pause();
        assertEquals(true, TestFields.get(renderer, "visible"));
        controller.stop();
        assertEquals(false, TestFields.get(renderer, "visible"));
        controller.restart().start().resume();
        assertEquals(true, TestFields.get(renderer, "visible"));
    }
}
