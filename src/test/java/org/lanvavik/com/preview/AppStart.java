/*
 * Prints what the app's launcher activity shows and which engine, preview and renderer its
 * wallpaper service creates, as a run to read rather than a set of assertions. Both the activity
 * and the service are found through the package manager, so the run follows whatever the manifest
 * declares.
 */
package org.lanvavik.com.preview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric as Android does: MainActivity from its launcher intent, and the
 * live wallpaper service with its engine created and made visible; prints what they show.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the activity class is loaded by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible in turn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Lets the page's delayed fade-in finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView(), "  ");

        // Services in this package that answer the wallpaper bind action; the first one is taken.
        Intent bind = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName());
        String serviceName = app.getPackageManager().queryIntentServices(bind, 0).get(0)
                .serviceInfo.name;
        WallpaperService service = Robolectric.buildService(
                Class.forName(serviceName).asSubclass(WallpaperService.class), bind)
                .create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // onCreate gets the engine's own holder before visibility changes.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        Object preview = TestFields.get(engine, "preview");
        Object renderer = TestFields.get(preview, "renderer");
        // Reads preview and renderer through private fields and prints the preview's superclass
        // name.
        System.out.println("== " + service.getClass().getSimpleName() + ": engine "
                + engine.getClass().getSimpleName() + " created, drawing "
                + preview.getClass().getSuperclass().getSimpleName() + " with "
                + renderer.getClass().getSimpleName() + ", visible=" + TestFields.get(renderer, "visible"));
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only this app's ids are named: app resource ids carry 0x7f in the top byte, framework
        // ids do not.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A group with neither id nor text prints nothing itself but still indents its children,
        // so an unnamed FrameLayout adds two spaces to each child line.
        if (!id.isEmpty() || !text.isEmpty() || !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
