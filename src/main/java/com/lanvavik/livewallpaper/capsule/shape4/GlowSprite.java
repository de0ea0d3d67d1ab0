/*
 * Draws one textured quad from a fixed camera, as an additive-style glow. updateView stores
 * projection × view in mvpMatrix once. draw switches the blend function for its own draw call only
 * and then puts back standard alpha blending.
 */
package com.lanvavik.livewallpaper.capsule.shape4;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;

public class GlowSprite extends BaseSprite {
    public GlowSprite(int texId, float size) {
        this.textureId = texId;
        this.size = size;

        init();
    }


    @Override
    public void updateView(float ratio) {
        super.updateView(ratio);

        // 观察矩阵：相机位于z轴上，看向原点
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0,
                1, 0);

        // Nothing moves this sprite, so the combined matrix is built here and draw reuses it
        // unchanged.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    @Override
    public void draw() {
        super.draw();

        // Add blend
        GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_COLOR);
        // Blending is now source × destination alpha + destination × (1 − source colour). The glow
        // therefore shows most where the framebuffer's alpha is high.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false,
                0, vertexBuffer);

        // Pass in the texture coordinate information
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false,
                0, texCoordBuffer);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        // Set the active texture unit to texture unit 0.
        GLES20.glUniform1i(samplerHandle, 0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Draw the triangle strip
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);

        // Puts back source-alpha blending so sprites drawn after this one are not blended with the
        // glow's factors.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
