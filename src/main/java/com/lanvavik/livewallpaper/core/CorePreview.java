/*
 * GLSurfaceView that runs SceneRenderer on an OpenGL ES 2.0 context, redrawing continuously, and
 * passes wallpaper visibility and teardown to it.
 */
package com.lanvavik.livewallpaper.core;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class CorePreview extends GLSurfaceView {
    private SceneRenderer renderer;

    public CorePreview(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Lets the engine run the detach handling by hand, then frees the renderer's GL objects.
     */
    public void onRelease() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.onRelease();
        }
    }

    /**
     * setEGLContextClientVersion has to come before setRenderer, because GLSurfaceView rejects it
     * afterwards.
     */
    protected void initView(Context context) {
        setEGLContextClientVersion(2);
        renderer = new SceneRenderer(context);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.onRelease();
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        if (renderer != null) {
            renderer.setVisible(visibility);
        }
    }
}
