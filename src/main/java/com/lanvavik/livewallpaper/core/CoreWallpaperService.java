/*
 * Wallpaper service whose engine hosts a CorePreview and forwards destroy and visibility events to
 * it.
 */
package com.lanvavik.livewallpaper.core;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CoreWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

    private class WallpaperEngine extends Engine {

        private CorePreview preview;

        @Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// GLSurfaceView takes its surface and callbacks through getHolder(), so returning the
			// engine's holder makes it render onto the wallpaper surface.
			preview = new CorePreview(getApplicationContext()) {
				@Override
				public SurfaceHolder getHolder() {
					return WallpaperEngine.this.getSurfaceHolder();
				}
			};
		}

        @Override
        public void onDestroy() {
            super.onDestroy();
            preview.onRelease();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            preview.onVisibilityChanged(visible);
        }
    }

}
