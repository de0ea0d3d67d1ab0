/*
 * Builds the sunrise-to-dawn capsule from five textures, at indexes 0 to 4 of textureIds and
 * sizes, with a PetalField scene. draw paints the first four sprites in list order, then the
 * petals, then the horizon sprite last.
 */
package com.lanvavik.livewallpaper.capsule;

import com.lanvavik.livewallpaper.capsule.shape2.CenteredSprite;
import com.lanvavik.livewallpaper.capsule.shape2.FixedViewSprite;
import com.lanvavik.livewallpaper.capsule.shape2.HorizonSprite;
import com.lanvavik.livewallpaper.capsule.shape2.ImageSprite;
import com.lanvavik.livewallpaper.capsule.shape2.PetalField;
import com.lanvavik.livewallpaper.capsule.shape2.RotatingSprite;

public class CapsuleTwo extends CapsuleBase {
    private ImageSprite imageSprite;
    private RotatingSprite rotatingSprite;
    private CenteredSprite centeredSprite;
    private FixedViewSprite fixedViewSprite;
    private HorizonSprite horizonSprite;

    /**
     * Both arrays need at least five entries, or a sprite constructor call throws
     * ArrayIndexOutOfBoundsException.
     */
    public CapsuleTwo(int[] textureIds, float[] sizes) {
        this.textureIds = textureIds;
        this.sizes = sizes;

        imageSprite = new ImageSprite(textureIds[0], sizes[0]);
        rotatingSprite = new RotatingSprite(textureIds[1], sizes[1]);
        centeredSprite = new CenteredSprite(textureIds[2], sizes[2]);
        fixedViewSprite = new FixedViewSprite(textureIds[3], sizes[3]);
        horizonSprite = new HorizonSprite(textureIds[4], sizes[4]);
        shapes.add(imageSprite);
        shapes.add(rotatingSprite);
        shapes.add(centeredSprite);
        shapes.add(fixedViewSprite);
        shapes.add(horizonSprite);

        scene = new PetalField();
    }

    public void draw() {
        // The bound size()-1 skips the last entry, horizonSprite, so it can be drawn after the
        // scene; with five shapes, i runs 0 to 3.
        for (int i = 0; i < shapes.size() - 1; i++) {
            shapes.get(i).draw();
        }
        if (scene != null) {
            scene.draw();
        }

        if (horizonSprite != null) {
            horizonSprite.draw();
        }
    }



}
