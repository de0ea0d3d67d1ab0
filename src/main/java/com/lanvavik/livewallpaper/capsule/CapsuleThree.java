/*
 * Builds the capsule shown outside the three sun-time windows, which is also the draw fallback. It
 * uses four textures, at indexes 0 to 3, plus a ParticleEmitter scene. draw calls the particles
 * right after the plain sprite and ahead of the overlay, fixed-view and pulsing sprites.
 */
package com.lanvavik.livewallpaper.capsule;

import com.lanvavik.livewallpaper.capsule.shape3.FixedViewSprite;
import com.lanvavik.livewallpaper.capsule.shape3.OverlaySprite;
import com.lanvavik.livewallpaper.capsule.shape3.ParticleEmitter;
import com.lanvavik.livewallpaper.capsule.shape3.PlainSprite;
import com.lanvavik.livewallpaper.capsule.shape3.PulsingSprite;

public class CapsuleThree extends CapsuleBase {
    private PlainSprite plainSprite;
    private OverlaySprite overlaySprite;
    private FixedViewSprite fixedViewSprite;
    private PulsingSprite pulsingSprite;

    /**
     * textureIds and sizes need at least four entries. A shorter array throws
     * ArrayIndexOutOfBoundsException before the scene is made.
     */
    public CapsuleThree(int[] textureIds, float[] sizes) {
        this.textureIds = textureIds;
        this.sizes = sizes;
        plainSprite = new PlainSprite(textureIds[0], sizes[0]);
        overlaySprite = new OverlaySprite(textureIds[1], sizes[1]);
        fixedViewSprite = new FixedViewSprite(textureIds[2], sizes[2]);
        pulsingSprite = new PulsingSprite(textureIds[3], sizes[3]);
        shapes.add(plainSprite);
        shapes.add(overlaySprite);
        shapes.add(fixedViewSprite);
        shapes.add(pulsingSprite);

        scene = new ParticleEmitter();
    }

    /**
     * The scene goes second here, unlike CapsuleFour, where it sits between the orbit and glow
     * sprites.
     */
    public void draw() {
        if (plainSprite != null) {
            plainSprite.draw();
        }
        if (scene != null) {
            scene.draw();
        }
        if (overlaySprite != null) {
            overlaySprite.draw();
        }
        if (fixedViewSprite != null) {
            fixedViewSprite.draw();
        }
        if (pulsingSprite != null) {
            pulsingSprite.draw();
        }
    }

}
