/*
 * Holds 50 petals spread along a band near the top and animates them from a timer that runs every
 * 100 ms on the scene's executor. Each tick steps every petal's fade angle and sway phase and
 * pushes the new alpha and offsets into it; onStart and onStop start and cancel that timer.
 */
package com.lanvavik.livewallpaper.capsule.shape2;

import com.lanvavik.livewallpaper.gl.scene.GlScene;
import com.lanvavik.livewallpaper.gl.scene.GlShape;

import java.util.concurrent.TimeUnit;

public class PetalField extends GlScene {
    // Advances the fade and drift of every petal
    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            for (GlShape shape : shapes) {
                FloatingPetal petal = (FloatingPetal) shape;
                // A step of 5 gives a full fade cycle in 72 ticks, or 7.2 s; alpha maps the sine
                // from [-1, 1] to [0, 1], so 90 gives 1 and 270 gives 0.
                float angle = (petal.getAngle() + 5) % 360;
                double angleInRadian = Math.toRadians(angle);
                float alpha = (float) ((Math.sin(angleInRadian) + 1) * 0.5);
                shape.setAlpha(alpha);
                petal.setAngle(angle);

                float phase = (petal.getPhase() + 10) % 360;
                if (Math.sin(phase) == 0) {
                    petal.setSway((float)(Math.random() * 2 - 1));
                }

                // Phase 90 gives offsetX 0.03, and the vertical part is that value times sway,
                // which lies in [-1, 1).
                float offsetX = (float) Math.sin(Math.toRadians(phase)) * 0.03f;
                petal.setExtraOffset(offsetX, offsetX * petal.getSway());

                petal.setPhase(phase);
            }
        }
    };

    public PetalField() {
        for (int i = 0; i < 50; i++) {
            FloatingPetal petal = new FloatingPetal();
            initPetal(petal);
            shapes.add(petal);
        }
    }

    private void initPetal(FloatingPetal petal) {
        // x lies in [-1, 1) and y in [0.85, 1.15).
        float x = (float) (Math.random() * 2 - 1);
        float y = (float) (Math.random() * 0.3f + 0.85f);

        petal.setOffset(x, y);
        petal.setListener(this);
    }

    private void startTimer() {
        // Cancelling first keeps a repeated onStart from running two schedules at once.
        stopTimer();
        future = executor.scheduleAtFixedRate(stepTask, 0, 100, TimeUnit.MILLISECONDS);
    }

    private void stopTimer() {
        if (future != null) {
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
