/*
 * Hosts the main screen: a FrameLayout root that gets a wallpaper preview loaded by reflection at
 * index 0 and either a certificate page or an install-guide page at index 1 above it.
 * MainPresenter, created in onCreate, drives which page appears by calling back through
 * showCertificate, showInstallGuide, launchApp and onAnimationFinished. The preview learns about
 * visibility in onResume and onStop through a reflected method. Back presses go to whichever page
 * is present, and any activity result hands off to the presenter, may send a broadcast and closes
 * the activity.
 */
package org.lanvavik.com.preview.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.lanvavik.com.preview.R;
import org.lanvavik.com.preview.contract.MainContract;
import org.lanvavik.com.preview.contract.presenter.MainPresenter;
import org.lanvavik.com.preview.ui.CertificatePage;
import org.lanvavik.com.preview.ui.InstallGuidePage;

/**
 * Main activity.
 */
public class MainActivity extends Activity implements MainContract.Callbacks {

    /**
     * Preview created reflectively; it stays null if the class or its Context constructor can't be
     * used, and then every preview step is skipped.
     */
    private View previewView;
    private FrameLayout rootView;
    private CertificatePage certificatePage;
    private InstallGuidePage installGuidePage;

    private MainPresenter presenter;
    /**
     * Reflected onVisibilityChanged(boolean) of the preview class; it can be null while
     * previewView is set, if only this lookup failed.
     */
    private Method visibilityMethod;

    /**
     * Does nothing unless both the view and the method were resolved, and swallows invocation
     * errors so a failing preview cannot break lifecycle callbacks.
     */
    private void setPreviewVisible(boolean visible) {
        if (previewView != null && visibilityMethod != null) {
            try {
                visibilityMethod.invoke(previewView, visible);
            } catch (Exception e) {
                // Ignore.
            }
        }
    }

    /**
     * Builds the preview with this activity as Context and inserts it at index 0, so pages added
     * at index 1 draw above it. Reflection failures are swallowed; if construction succeeded, the
     * view is still added even when the visibility method was not found. Each call creates and
     * adds a new view.
     */
    private void attachPreview() {
        try {
            Class<?> previewClass = Class.forName("com.lanvavik.livewallpaper.core" +
                    ".CorePreview");
            Constructor<?> constructor = previewClass.getConstructor(Context.class);
            previewView = (View) constructor.newInstance(this);
            visibilityMethod = previewClass.getDeclaredMethod("onVisibilityChanged",
                    boolean.class);
        } catch (Exception e) {
            // Ignore.
        }
        if (previewView != null) {
            rootView.addView(previewView, 0);
        }
    }

    @Override
    public void showCertificate() {
        attachPreview();

        // The certificate page goes at index 1, directly above the preview, and shares the
        // activity's presenter.
        certificatePage = new CertificatePage(this);
        certificatePage.setMainPresenter(presenter);
        rootView.addView(certificatePage, 1);
    }

    @Override
    public void showInstallGuide() {
        // The guide path reuses launchApp after attaching the preview, so showing the guide also
        // reveals the settings button.
        attachPreview();

        launchApp();
    }

    @Override
    public void launchApp() {
        // launchApp does not attach the preview itself.
        installGuidePage = new InstallGuidePage(this);
        installGuidePage.setMainPresenter(presenter);
        rootView.addView(installGuidePage, 1);
        ImageView imageView = (ImageView) findViewById(R.id.certificate_setting);
        // Only this path makes the certificate_setting button visible and wires it to open
        // SettingActivity.
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(
                        MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAnimationFinished() {
        // Nulling the field after removal also changes onBackPressed, which then no longer shows
        // the exit dialog.
        if (certificatePage != null) {
            rootView.removeView(certificatePage);
            certificatePage = null;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every returned result, whatever its request code, calls the presenter's launchLauncher
        // before the activity finishes.
        presenter.launchLauncher();

        // Only for request code 1001 are the result code and this package's name broadcast with
        // the fixed action.
        if (requestCode == 1001) {
            final Intent intent = new Intent();
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("packageName", getPackageName());
            intent.setAction("com.lanvavik.livewallpaper.broadcast.action");
            getApplicationContext().sendBroadcast(intent);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // The certificate page takes precedence, then the guide; only with neither present does
        // the activity close.
        if (certificatePage != null) {
            certificatePage.showExitDialog();
        } else if (installGuidePage != null) {
            installGuidePage.showGetMoreDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // rootView is looked up before the presenter starts, since the callbacks that add pages
        // use it.
        setContentView(R.layout.activity_main);
        rootView = (FrameLayout) findViewById(R.id.root_view);

        presenter = new MainPresenter(this, this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the guide page is asked to unregister its receiver.
        if (installGuidePage != null) {
            installGuidePage.unregisterReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairing onResume with onStop rather than onPause means the preview is reported hidden
        // only once the activity stops.
        setPreviewVisible(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        org.neptune.b_2.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setPreviewVisible(false);
    }
}
