/*
 * Moves a spinning textured sprite along an arc whose position follows the time of day between
 * sunrise and sunset. onSunTimeChanged places the sprite on the arc and derives how many timer
 * ticks each degree of travel lasts. A 60 ms timer started in onStart and cancelled in onStop
 * turns the sprite and steps it along the arc. That timer runs on the executor's thread, while
 * draw reads angle and the offsets on the rendering thread and builds projection × view × model
 * each frame.
 */
package com.lanvavik.livewallpaper.capsule.shape4;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;
import com.lanvavik.livewallpaper.astro.SolarTime;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class OrbitSprite extends BaseSprite {
    // Rotation angle of the sprite itself.
    private float angle;
    // Ticks per orbit degree
    private int cycleFrames;
    // Orbiting drawing Offset
    private float offsetX;
    /**
     * The offsets are derived from orbitDegrees and orbitRadius and are recomputed whenever
     * orbitDegrees changes.
     */
    private float offsetY;
    // Orbiting degrees
    private float orbitDegrees = 50;
    // Orbiting radius
    private float orbitRadius = 1.5f;

    // Ticks since the last orbit step
    private int frameIndex;

    // Orbit Interval Task
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private ScheduledFuture<?> rotationFuture;
    /**
     * Each tick turns the sprite by one degree. Every cycleFrames ticks it also moves the sprite
     * one degree along the arc.
     */
    private final Runnable rotateTask = new Runnable() {
        @Override
        public void run() {
            // 轨道内加一帧
            frameIndex++;

            angle -= 1;
            // Java's % keeps the sign, so angle stays in (−360, 0] and makes one full turn every
            // 360 ticks, about 21.6 s.
            angle = angle % 360;

            // While cycleFrames is still 0 (no sun times received yet), this test passes on every
            // tick, so the sprite advances one degree every 60 ms.
            if (frameIndex >= cycleFrames) {
                // 切换偏移角度
                orbitDegrees += 1.0f;
                // x is negated so that rising degrees move the sprite left to right, e.g. 50°
                // gives (−0.96, 1.15) and 130° gives (0.96, 1.15), with 90° at the top.
                offsetX = (float) -(orbitRadius * Math.cos(Math.toRadians(orbitDegrees)));
                offsetY = (float) (orbitRadius * Math.sin(Math.toRadians(orbitDegrees)));

                frameIndex = 0;
            }
        }
    };
    /**
     * An earlier task is cancelled first so that repeated onStart calls never leave two timers
     * ticking. The first tick runs at once.
     */
    private void scheduleRotation() {
        cancelRotation();

        final long orbitInterval = 60;
        rotationFuture = executor.scheduleAtFixedRate(rotateTask, 0, orbitInterval,
                TimeUnit.MILLISECONDS);
    }
    /**
     * The future is kept after cancel, so a later cancel only repeats a no-op.
     */
    private void cancelRotation() {
        if (rotationFuture != null) {
            rotationFuture.cancel(true);
        }
    }

    public OrbitSprite(int texId, float size) {
        this.textureId = texId;
        this.size = size;

        init();
    }

    @Override
    public void updateView(float ratio) {
        super.updateView(ratio);

        // The translation is applied after the base class's updateView, moving everything drawn by
        // this sprite 0.5 units down.
        Matrix.translateM(projectionMatrix, 0, 0, -0.5f, 0);
        // 观察矩阵：相机位于z轴上，看向原点
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 3, 0, 0, 0, 0, 1,
                0);
    }

    @Override
    public void onSunTimeChanged(SolarTime sunriseTime, SolarTime sunsetTime) {
        if (!enabled) {
            return;
        }
        // 当前时间（当天的毫秒数）
        Calendar calendar = Calendar.getInstance();
        // Only hours and minutes are counted, so the position can move only in whole-minute steps.
        long currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                + calendar.get(Calendar.MINUTE) * 60 * 1000;
        long sunriseMillis = sunriseTime.getMillisOfDay();
        long sunsetMillis = sunsetTime.getMillisOfDay();
        // A window that runs through midnight ends on the next day.
        if (sunsetMillis < sunriseMillis) {
            sunsetMillis += SolarTime.MILLIS_PER_DAY;
            if (currentTime < sunriseMillis) {
                currentTime += SolarTime.MILLIS_PER_DAY;
            }
        }

        // Outside the window the offsets keep their last values.
        if (currentTime >= sunriseMillis && currentTime <= sunsetMillis) {
            orbitDegrees = 50
                    + ((float) (currentTime - sunriseMillis) / (sunsetMillis - sunriseMillis)) * 80;
            offsetX = (float) -(orbitRadius * Math.cos(Math.toRadians(orbitDegrees)));
            offsetY = (float) (orbitRadius * Math.sin(Math.toRadians(orbitDegrees)));
        }

        // This gives ticks per degree: window length / 80 degrees / 60 ms per tick. For a 12 h
        // window that is 43,200,000 / 80 / 60 = 9000 ticks, so the 80 degrees take exactly 12 h.
        int cycleCount = (int) ((sunsetMillis - sunriseMillis) / (80.0f) / 60.0f);
        cycleFrames = cycleCount;
    }

    @Override
    public void onStart() {
        scheduleRotation();
    }

    @Override
    public void onStop() {
        cancelRotation();
    }

    @Override
    public void draw() {
        super.draw();
        // Blending is source × (1 − destination colour) + destination × destination alpha, and it
        // is restored after the draw.
        GLES20.glBlendFunc(GLES20.GL_ONE_MINUS_DST_COLOR, GLES20.GL_DST_ALPHA);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                0, vertexBuffer);

        // Pass in the texture coordinate information
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false,
                0, texCoordBuffer);

        // Set orbital offset/rotation
        Matrix.setIdentityM(modelMatrix, 0);
        // The translation comes before the rotation in the matrix, so the vertices are rotated
        // first. The sprite spins about its own centre at the orbit point.
        Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);
        Matrix.rotateM(modelMatrix, 0, angle, 0, 0, 1);
        // scaleMatrix is unused here and takes view × model.
        Matrix.multiplyMM(scaleMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        // The result is projection × view × model, rebuilt every frame because the timer keeps
        // changing the model.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, scaleMatrix, 0);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        // Set the active texture unit to texture unit 0.
        GLES20.glUniform1i(samplerHandle, 0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Draw the triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void release() {
        super.release();
        // shutdown stops the executor from accepting new timer tasks after the sprite is released.
        executor.shutdown();
    }
}
