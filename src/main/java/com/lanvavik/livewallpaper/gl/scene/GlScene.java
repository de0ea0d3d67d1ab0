/*
 * Group of color-program shapes drawn under one program, with the handles and frustum size passed
 * on to each shape. Animation timing is left to subclasses through the empty onStart and onStop
 * hooks and the executor and future fields. setRunning creates a fresh one-thread scheduled
 * executor on each start and shuts it down on stop. Shapes can be dropped from the list through
 * the ShapeListener callback.
 */
package com.lanvavik.livewallpaper.gl.scene;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class GlScene implements ShapeListener {
    protected int positionHandle, colorHandle, mvpHandle;
    protected List<GlShape> shapes = new ArrayList<>();
    protected float frustumSize;
    protected boolean running;
    protected ScheduledExecutorService executor;
    protected ScheduledFuture<?> future;
    private int program;

    public void onStart() {

    }

    public void setFrustumSize(float frustumSize) {
        this.frustumSize = frustumSize;
        for (int i = 0; i < shapes.size(); i++) {
            shapes.get(i).setFrustumSize(frustumSize);
        }
    }

    public void setMvpHandle(int mvpHandle) {
        this.mvpHandle = mvpHandle;
        for (int i = 0; i < shapes.size(); i++) {
            shapes.get(i).setMvpHandle(mvpHandle);
        }
    }

    @Override
    public void onShapeRemoved(GlShape shape) {
        // The size check only skips the call on an empty list; List.remove returns false for a
        // shape that is not present.
        if (shapes.size() > 0) {
            shapes.remove(shape);
        }
    }

    public void setRunning(boolean running) {
        this.running = running;

        if (this.running) {
            executor = Executors.newScheduledThreadPool(1);
            onStart();
        } else {
            onStop();
            executor.shutdown();
        }
    }

    public void onStop() {

    }

    public void setPositionHandle(int positionHandle) {
        this.positionHandle = positionHandle;
        for (int i = 0; i < shapes.size(); i++) {
            shapes.get(i).setPositionHandle(positionHandle);
        }
    }

    /**
     * Acts only on a scene that is already running, so hiding the wallpaper pauses the hooks
     * without shutting the executor down.
     */
    public void onVisibilityChanged(boolean visibility) {
        if (running) {
            if (visibility) {
                onStart();
            } else {
                onStop();
            }
        }
    }

    public void draw() {
        // Binds the color program once for all shapes, since GlShape.draw binds none itself.
        GLES20.glUseProgram(program);
        for (int i = 0; i < shapes.size(); i++) {
            shapes.get(i).draw();
        }
    }

    public void setColorHandle(int colorHandle) {
        this.colorHandle = colorHandle;
        for (int i = 0; i < shapes.size(); i++) {
            shapes.get(i).setColorHandle(colorHandle);
        }
    }

    /**
     * Stops the hooks and the executor before releasing shapes; executor is null if the scene
     * never ran.
     */
    public void release() {
        onStop();
        if (executor != null) {
            executor.shutdown();
        }

        for (int i = 0; i < shapes.size(); i++) {
            GlShape shape = shapes.get(i);
            shape.release();
            shapes.remove(shape);
            // the next shape has moved into this index
            i--;
        }

    }

    public void setProgram(int program) {
        this.program = program;

    }
}
