/*
 * Draws a textured sprite whose size pulses: onStart() schedules pulseTask every 100 ms on the
 * sprite's own one-thread executor, onStop() cancels it, and release() shuts the executor down.
 * updateView() shifts the projection up 2.9 units and puts the camera at z = 6. draw() rebuilds
 * projection × view × scale every frame, so each new scale shows at once.
 */
package com.lanvavik.livewallpaper.capsule.shape3;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PulsingSprite extends BaseSprite {
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> animationTask;
    private int angle;
    private float scale;

    public PulsingSprite(int textureId, float size) {
        this.textureId = textureId;
        this.size = size;
        init();
    }

    private void startPulse() {
        stopPulse();
        animationTask = executor.scheduleAtFixedRate(pulseTask, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void stopPulse() {
        if (animationTask != null) {
            animationTask.cancel(true);
        }
    }

    @Override
    public void updateView(float frustumSize) {
        super.updateView(frustumSize);
        // translateM multiplies on the right, so vertices move up 2.9 units after the view and
        // before projection.
        Matrix.translateM(projectionMatrix, 0, 0f, 2.9f, 0.0f);
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 6f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    @Override
    public void onStart() {
        startPulse();
    }

    @Override
    public void onStop() {
        stopPulse();
    }

    @Override
    public void draw() {
        super.draw();
        // Weights the existing framebuffer colour by its own alpha rather than by 1 - source
        // alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_DST_ALPHA);

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false, 0, texCoordBuffer);

        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scale, scale, 1f);

        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, scaleMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(samplerHandle, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        // Puts back the usual alpha blend for later draws.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void release() {
        super.release();
        executor.shutdown();
    }

    // Oscillates the scale between 0.8 and 1.0
    private final Runnable pulseTask = new Runnable() {
        @Override
        public void run() {
            angle += 10;
            angle %= 360;
            // Angle 90 gives (1 + 1) × 0.1 + 0.8 = 1.0, and 270 gives 0.8; 36 steps of 100 ms make
            // a 3.6 s cycle. Before the first run, scale is 0 and the sprite draws at zero size.
            scale = ((float) Math.sin(Math.toRadians(angle)) + 1f) * 0.1f + 0.8f;
        }
    };
}
