/*
 * Builds the dusk-to-sunset capsule from three textures, at indexes 0 to 2, with a SparkleField
 * scene. It draws the first two sprites, then the sparkles, then the third sprite.
 */
package com.lanvavik.livewallpaper.capsule;

import com.lanvavik.livewallpaper.capsule.shape.SparkleField;
import com.lanvavik.livewallpaper.capsule.shape.TexturedSprite;
import com.lanvavik.livewallpaper.capsule.shape.TexturedSpriteAlt;
import com.lanvavik.livewallpaper.capsule.shape.TexturedSpriteCopy;

/**
 * Capsule One renderer.
 */
public class CapsuleOne extends CapsuleBase {
    private TexturedSprite sprite;
    private TexturedSpriteAlt spriteAlt;
    private TexturedSpriteCopy spriteCopy;

    public CapsuleOne(int[] textureIds, float[] sizes) {
        this.textureIds = textureIds;
        this.sizes = sizes;

        // Textured sprite
        sprite = new TexturedSprite(this.textureIds[0], this.sizes[0]);
        spriteAlt = new TexturedSpriteAlt(this.textureIds[1], this.sizes[1]);
        spriteCopy = new TexturedSpriteCopy(this.textureIds[2], this.sizes[2]);
        shapes.add(sprite);
        shapes.add(spriteAlt);
        shapes.add(spriteCopy);

        scene = new SparkleField();

    }

    public void draw() {
        // Stops one short of the end, so the last list entry, spriteCopy, is skipped here and
        // drawn after the scene; with three shapes, i takes 0 and 1.
        for (int i = 0; i < shapes.size() - 1; i++) {
            shapes.get(i).draw();
        }
        if (scene != null) {
            scene.draw();
        }
        if (spriteCopy != null) {
            spriteCopy.draw();
        }

    }

}
