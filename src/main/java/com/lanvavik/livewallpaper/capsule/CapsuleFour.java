/*
 * Builds the dawn-to-dusk capsule from four textures, at indexes 0 to 3 of textureIds and sizes,
 * plus a ParticleEmitter scene, so both arrays need at least four entries. draw uses its own fixed
 * order: billboard, orbit, particles, glow, and the plain sprite last.
 */
package com.lanvavik.livewallpaper.capsule;

import com.lanvavik.livewallpaper.capsule.shape4.BillboardSprite;
import com.lanvavik.livewallpaper.capsule.shape4.GlowSprite;
import com.lanvavik.livewallpaper.capsule.shape4.OrbitSprite;
import com.lanvavik.livewallpaper.capsule.shape4.ParticleEmitter;
import com.lanvavik.livewallpaper.capsule.shape4.PlainSprite;

/**
 * Capsule Four renderer.
 */
public class CapsuleFour extends CapsuleBase {
    private BillboardSprite billboardSprite;
    private OrbitSprite orbitSprite;
    private PlainSprite plainSprite;
    private GlowSprite glowSprite;

    public CapsuleFour(int[] textureIds, float[] sizes) {
        this.textureIds = textureIds;
        this.sizes = sizes;

        billboardSprite = new BillboardSprite(this.textureIds[0],
                this.sizes[0]);
        orbitSprite = new OrbitSprite(this.textureIds[1], this.sizes[1]);
        plainSprite = new PlainSprite(this.textureIds[2], this.sizes[2]);
        glowSprite = new GlowSprite(this.textureIds[3], this.sizes[3]);
        // The list order drives the setters and release inherited from CapsuleBase, not the draw
        // order, which draw fixes separately.
        shapes.add(billboardSprite);
        shapes.add(orbitSprite);
        shapes.add(plainSprite);
        shapes.add(glowSprite);

        scene = new ParticleEmitter();
    }

    public void draw() {
        if (billboardSprite != null) {
            billboardSprite.draw();
        }
        if (orbitSprite != null) {
            orbitSprite.draw();
        }
        if (scene != null) {
            scene.draw();
        }
        if (glowSprite != null) {
            glowSprite.draw();
        }
        if (plainSprite != null) {
            plainSprite.draw();
        }

    }

}
