/*
 * Runs a snowfall scene: onStart() schedules spawnTask every 50 ms and onStop() cancels it. Each
 * run may add a Snowflake wired to this scene's GL handles and listener, keeps at most 25 flakes,
 * and steps every flake's offset and alpha.
 */
package com.lanvavik.livewallpaper.capsule.shape3;

import com.lanvavik.livewallpaper.gl.scene.GlScene;

import java.util.concurrent.TimeUnit;

public class ParticleEmitter extends GlScene {

    private int frameCounter;

    @Override
    public void onStart() {
        startSpawning();
    }

    @Override
    public void onStop() {
        stopSpawning();
    }

    private void startSpawning() {
        // Cancels any earlier schedule, so a repeated onStart() never leaves two tasks running.
        stopSpawning();
        future = executor.scheduleAtFixedRate(spawnTask, 0, 50, TimeUnit.MILLISECONDS);
    }

    private void stopSpawning() {
        if (future != null) {
            future.cancel(true);
        }
    }

    // Spawns a flake every tenth tick, then moves all flakes down and fades them
    private final Runnable spawnTask = new Runnable() {
        @Override
        public void run() {
            frameCounter++;
            frameCounter %= 10;
            // The counter hits 5 once per 10 runs, giving one flake per 500 ms; a fresh emitter
            // adds its first on the fifth run, 200 ms after start.
            if (frameCounter == 5) {
                final Snowflake p = new Snowflake();
                initParticle(p);
                shapes.add(p);
                if (shapes.size() > 25) {
                    shapes.remove(0);
                }
            }
            for (int i = 0; i < shapes.size(); i++) {
                Snowflake flake = (Snowflake) shapes.get(i);
                float offsetY = flake.getOffsetY() - flake.getSpeed();
                flake.setOffset(flake.getOffsetX(), offsetY);
                // 0.004 per tick is 0.08 of alpha per second.
                flake.setAlpha(flake.getAlpha() - 0.004f);
            }
        }
    };

    private void initParticle(Snowflake p) {
        p.setMvpHandle(mvpHandle);
        p.setPositionHandle(positionHandle);
        p.setColorHandle(colorHandle);
        p.setFrustumSize(frustumSize);
        // x is uniform in [-1, 1); y always starts at 0.7.
        p.setOffset((float) (-1 + Math.random() * 2), 0.7f);
        p.setListener(this);
    }
}
