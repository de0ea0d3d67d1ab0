/*
 * Draws one textured sprite with a static view: the camera sits one unit along +z looking at the
 * origin. updateView() folds that view into the base-class projection once, and draw() reuses the
 * product with the position and texture-coordinate attributes and texture unit 0.
 */
package com.lanvavik.livewallpaper.capsule.shape3;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;

public class PlainSprite extends BaseSprite {
    public PlainSprite(int textureId, float size) {
        this.textureId = textureId;
        this.size = size;
        init();
    }

    @Override
    public void updateView(float frustumSize) {
        super.updateView(frustumSize);
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
        // draw() uses this cached product, so updateView() must run before the first draw().
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    @Override
    public void draw() {
        super.draw();
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false, 0, texCoordBuffer);

        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(samplerHandle, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Three floats per vertex, so a 12-float vertices array gives 4 vertices, two triangles in
        // the strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
    }
}
