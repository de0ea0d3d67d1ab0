/*
 * Draws one textured quad from the base sprite with a camera that never moves: updateView combines
 * the projection and view into mvpMatrix, and draw binds the buffers, uploads that matrix and the
 * texture, and draws the strip.
 */
package com.lanvavik.livewallpaper.capsule.shape2;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.BaseSprite;

public class CenteredSprite extends BaseSprite {
    /**
     * textureId and size are set before init() runs.
     */
    public CenteredSprite(int textureId, float size) {
        this.textureId = textureId;
        this.size = size;
        init();
    }

    @Override
    public void updateView(float ratio) {
        super.updateView(ratio);

        Matrix.setLookAtM(viewMatrix, 0,
                0, 0, 1,
                0, 0, 0,
                0.0f, 1.0f, 0.0f);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }


    @Override
    public void draw() {
        super.draw();

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_SHORT, false, 0, texCoordBuffer);
        // This uploads the matrix computed in updateView; draw does no matrix math of its own.
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);

        GLES20.glUniform1i(samplerHandle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Each vertex is three floats, so the count is vertices.length / 3; for example, 12 floats
        // give 4 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertices.length / 3);
    }
}
