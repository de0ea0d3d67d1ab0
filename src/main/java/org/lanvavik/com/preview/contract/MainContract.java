/*
 * Declares the screen callbacks that the presenter and the pages call to move between screens.
 */
package org.lanvavik.com.preview.contract;

public interface MainContract {

  interface Callbacks {

    void showCertificate();

    void showInstallGuide();

    void launchApp();

    void onAnimationFinished();
  }
}
