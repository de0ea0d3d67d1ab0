/*
 * Draws a textured triangle strip from BaseSprite's vertex and texture-coordinate buffers. The
 * camera is fixed, so updateView only rebuilds mvpMatrix for a new ratio. draw() uploads that
 * matrix, points the sampler at texture unit 0, and binds textureId.
 */
package com.lanvavik.livewallpaper.capsule.shape;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;

public class TexturedSprite extends BaseSprite {

    /**
     * Both fields are assigned before init() is called, and textureResId is later bound directly
     * as a GL texture name.
     */
    public TexturedSprite(int textureResId, float size) {
        textureId = textureResId;
        this.size = size;
        init();
    }

    /**
     * super.updateView runs first, then mvpMatrix is set to projection × the fixed view; draw()
     * uploads whatever this last stored.
     */
    @Override
    public void updateView(float ratio) {
        // The camera sits at z=1 facing the origin with +y up.
        super.updateView(ratio);
        // Set the camera position (View matrix)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        // Calculate the projection and view transformation
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    @Override
    public void draw() {
        super.draw();

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        // Two unnormalised shorts per vertex reach the shader as whole numbers such as 0 and 1.
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(samplerHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Each position is 3 floats, so 12 floats make a strip of 4 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
    }
}
