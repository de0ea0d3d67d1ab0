/*
 * Builds a scene of 50 SparkleRing particles and animates them with a task that runs every 100 ms
 * between onStart and onStop. Each particle starts at a random x in [-1, 1) and a random y in
 * [0.8, 1.1). On every tick each ring's phase advances 8 degrees to pulse its scale, and its tilt
 * advances 10 degrees to sway it along a line whose slope is the ring's drift. The task only
 * writes these values into the rings, and each ring reads them when it draws.
 */
package com.lanvavik.livewallpaper.capsule.shape;

import com.lanvavik.livewallpaper.gl.scene.GlScene;
import com.lanvavik.livewallpaper.gl.scene.GlShape;

import java.util.concurrent.TimeUnit;

public class SparkleField extends GlScene {

    public SparkleField() {
        for (int i = 0; i < 50; i++) {
            SparkleRing particle = new SparkleRing();
            placeParticle(particle);
            shapes.add(particle);
        }
    }

    private void placeParticle(SparkleRing particle) {
        // [-1, 1]
        float viewportXOffset = (float) (Math.random() * 2 - 1);
        particle.setOffset(viewportXOffset,
                (float) (0.8f + Math.random() * 0.3f));
        particle.setListener(this);
    }

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            for (GlShape shape : shapes) {
                SparkleRing sparkle = (SparkleRing) shape;
                // justifyScale (Size)
                int phase = (sparkle.getPhase() + 8) % 360;
                // Maps the phase to a size in [0.2, 1.0]: phase 90 gives (1+1)*0.4+0.2 = 1.0 and
                // phase 270 gives 0.2.
                float scale = (float) (Math.sin(Math.toRadians(phase)) + 1f) * 0.4f + 0.2f;
                sparkle.setScale(scale);
                // justify position (Movement)
                int tilt = (sparkle.getTilt() + 10) % 360;
                // The sine here takes the raw integer, not radians converted from degrees, and it
                // holds at least when tilt wraps to 0; a new drift in [-1, 1) is then picked.
                if (Math.sin(tilt) == 0) {
                    sparkle.setDrift((float) (2 * Math.random() - 1));
                }
                float dx = (float) Math.sin(Math.toRadians(tilt)) * 0.03f;
                // The sway follows slope drift; with tilt 90 and drift 0.5, dx = 0.03 and dy =
                // 0.015.
                float dy = sparkle.getDrift() * dx;

                sparkle.setPhase(phase);
                sparkle.setExtraOffset(dx, dy);
                sparkle.setTilt(tilt);
            }
        }
    };

    private void startTimer() {
        // Cancelling first keeps a repeated onStart from leaving two ticking tasks.
        stopTimer();
        future = executor.scheduleAtFixedRate(tickTask, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void stopTimer() {
        if (future != null) {
            // Passing true interrupts a tick that is still running.
            future.cancel(true);
        }
    }

    @Override
    public void onStart() {
        startTimer();
    }

    @Override
    public void onStop() {
        stopTimer();
    }
}
