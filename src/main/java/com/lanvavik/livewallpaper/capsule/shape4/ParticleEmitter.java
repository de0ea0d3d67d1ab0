/*
 * Emits rising, fading ring particles. A 50 ms timer adds a new ParticleRing every tenth tick and
 * caps the list at 35. On every tick it also moves each ring by its own speed and lowers its
 * alpha.
 */
package com.lanvavik.livewallpaper.capsule.shape4;

import com.lanvavik.livewallpaper.gl.scene.GlScene;

import java.util.concurrent.TimeUnit;

public class ParticleEmitter extends GlScene {
    private int tickCount;
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            final int ticksPerSpawn = 10;

            tickCount++;
            // tickCount cycles through 0..9 and spawns only at 5, giving one ring every 500 ms.
            tickCount = tickCount % ticksPerSpawn;

            if (tickCount == ticksPerSpawn / 2) {
                ParticleRing newParticle = new ParticleRing();
                initParticle(newParticle);
                shapes.add(newParticle);

                // The oldest ring, index 0, is dropped at the cap, so a ring lives at most about
                // 35 × 0.5 s = 17.5 s.
                if (shapes.size() > 35) {
                    shapes.remove(0);
                }
            }

            int particleCount = shapes.size();
            // Each tick adds the ring's speed to its y offset and takes 0.003 from its alpha.
            for (int index = 0; index < particleCount; index++) {
                ParticleRing particleRing = (ParticleRing) shapes.get(index);

                float offsetY = particleRing.getOffsetY();
                float alpha = particleRing.getAlpha();

                float newOffsetY = offsetY + particleRing.getSpeed();
                particleRing.setOffset(particleRing.getOffsetX(), newOffsetY);

                float newAlpha = alpha - 0.003f;
                particleRing.setAlpha(newAlpha);
            }
        }
    };
    /**
     * Each ring shares the scene's shader handles and frustum, and registers this scene as its
     * listener. Its x is random in [−1, 1) and its speed in [0.002, 0.011) per tick.
     */
    private void initParticle(ParticleRing newParticle) {
        newParticle.setMvpHandle(mvpHandle);
        newParticle.setPositionHandle(positionHandle);
        newParticle.setColorHandle(colorHandle);
        newParticle.setFrustumSize(frustumSize);
        newParticle.setOffset((float) (Math.random() * 2 - 1.0f), -2.8f);
        newParticle.setSpeed((float) (Math.random() * 0.009f + 0.002f));
        newParticle.setListener(this);
    }

    private void scheduleTick() {
        cancelTick();
        future = executor.scheduleAtFixedRate(tickTask, 0, 50, TimeUnit.MILLISECONDS);
    }

    private void cancelTick() {
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public void onStart() {
        scheduleTick();
    }

    @Override
    public void onStop() {
        cancelTick();
    }
}
