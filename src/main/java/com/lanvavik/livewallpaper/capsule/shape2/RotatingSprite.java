/*
 * Draws a textured sprite that rocks and pulses. A single-thread scheduled executor runs animator
 * every 30 ms to advance angle, tilt and pulse, and draw reads those fields to build a scale
 * matrix and a tilted view matrix. onStart and onStop start and cancel that schedule, while
 * release shuts the executor down, after which it accepts no new task. draw switches the blend
 * function for its own draw call and restores it afterwards.
 */
package com.lanvavik.livewallpaper.capsule.shape2;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Rotating sprite
 */
public class RotatingSprite extends BaseSprite {
    private float angle;
    /**
     * The starting bounds 90 and 100 match amplitude 5, which is half their gap.
     */
    private int minTilt = 90, maxTilt = 100;
    private float tilt;
    private float amplitude = 5f;
    private float pulse;
    /**
     * Starting at 180 gives sin 0, so pulse begins at its midpoint of 0.8.
     */
    private float pulsePhase = 180;

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> animationTask;

    /**
     * This runs every 30 ms. tilt covers [minTilt, minTilt + 2 × amplitude], which equals
     * [minTilt, maxTilt] with amplitude at half their gap.
     */
    private final Runnable animator = new Runnable() {
            @Override
            public void run() {
                // angle moves in whole degrees, so the exact checks for 90 and 270 each match once
                // per 360 ticks, about 10.8 s.
                angle += 1;
                angle %= 360;
                tilt = (((float) Math.sin(Math.toRadians(angle))) + 1) * amplitude + minTilt;

                // At 270 tilt equals minTilt and at 90 it equals maxTilt, so changing the other
                // bound there causes no jump.
                if (angle == 270) {
                    randomizeMaxTilt();
                } else if (angle == 90) {
                    randomizeMinTilt();
                }

                pulsePhase += 1.5f;
                pulsePhase %= 360;
                // pulse ranges over [0.4, 1.2] with a period of 240 ticks, or 7.2 s.
                pulse = (((float) Math.sin(Math.toRadians(pulsePhase))) + 1) * 0.4f + 0.4f;
            }
        };

    public RotatingSprite(int textureId, float size) {
        this.textureId = textureId;
        this.size = size;
        init();
    }

    private void startAnimation() {
        // Cancelling first keeps a second onStart from stacking two schedules.
        stopAnimation();

        animationTask = executor.scheduleAtFixedRate(animator, 0, 30, TimeUnit.MILLISECONDS);
    }

    private void stopAnimation() {
        if (animationTask != null) {
            animationTask.cancel(true);
        }
    }

    @Override
    public void updateView(float ratio) {
        super.updateView(ratio);

        // Post-multiplies a translation of -0.1 in y, so the sprite sits 0.1 below where the base
        // projection alone would place it.
        Matrix.translateM(projectionMatrix, 0, 0, -0.1f, 0);
    }

    @Override
    public void onStart() {
        startAnimation();
    }

    @Override
    public void onStop() {
        stopAnimation();
    }

    @Override
    public void draw() {
        super.draw();

        // While this sprite draws, the existing colour is weighted by destination alpha instead of
        // 1 minus source alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_DST_ALPHA);

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false, 0, texCoordBuffer);

        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, pulse, pulse, 1);

        // The up vector points at tilt degrees, so 90 is upright and the range of about 75 to 104
        // rocks the sprite.
        Matrix.setLookAtM(viewMatrix, 0,
                0, 0, 1,
                0, 0, 0,
                (float) Math.cos(Math.toRadians(tilt)), (float) Math.sin(Math.toRadians(tilt)), 0.0f);

        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, scaleMatrix, 0);
        // mvpMatrix ends up as projection × view × scale.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        GLES20.glUniform1i(samplerHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        // Source-over blending is restored so that later draws are unaffected.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void release() {
        super.release();
        executor.shutdown();
    }

    public void randomizeMinTilt() {
        // minTilt is 75 to 89 and maxTilt is 90 to 104, so amplitude never drops below 0.5.
        minTilt = (int) (Math.random() * 15 + 75);
        amplitude = (maxTilt - minTilt) * 0.5f;
    }

    public void randomizeMaxTilt() {
        // Casting a value in [90, 105) to int gives 90 to 104.
        maxTilt = (int) (Math.random() * 15 + 90);
        amplitude = (maxTilt - minTilt) * 0.5f;
    }
}
