/*
 * Base shape for the color program. It keeps a ready model-view-projection matrix, attribute
 * handles and two pairs of vertex and color buffers, and draw renders both pairs as triangle fans
 * with the same vertexCount. Handles come from GlScene, and setFrustumSize rebuilds the projection
 * from the aspect scale. Filling the buffers and mvpMatrix is left to the caller or a subclass.
 */
package com.lanvavik.livewallpaper.gl.scene;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

public class GlShape {
    protected ShapeListener listener;

    protected final float[] modelMatrix = new float[16];

    protected float frustumSize;

    protected final float[] projectionMatrix = new float[16];

    protected final float[] viewMatrix = new float[16];
    protected float alpha = 1f;

    protected float offsetX, offsetY;
    protected final float[] mvpMatrix = new float[16];
    protected int positionHandle;
    protected int colorHandle;
    protected int mvpHandle;
    protected float radius;
    protected FloatBuffer altColorBuffer;
    protected FloatBuffer altVertexBuffer;
    protected FloatBuffer colorBuffer;
    protected FloatBuffer vertexBuffer;

    protected int vertexCount;

    public void setListener(ShapeListener listener) {
        this.listener = listener;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setPositionHandle(int positionHandle) {
        this.positionHandle = positionHandle;
    }

    public void draw() {
        // mvpMatrix is uploaded as is; nothing here combines it from the model, view and
        // projection matrices.
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        // Buffers are tightly packed, with three floats per vertex for position and four for
        // color. vertexCount must fit both the main and the alt buffers.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN,0, vertexCount);

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, altVertexBuffer);
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, altColorBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);
    }

    public void setFrustumSize(float frustumSize) {
        this.frustumSize = frustumSize;
        // Builds a perspective frustum whose half-width equals the aspect, with half-height 1,
        // near plane 1 and far plane 100. A scale of 0.5625 gives left -0.5625 and right 0.5625.
        Matrix.frustumM(projectionMatrix, 0, -this.frustumSize, this.frustumSize, -1f, 1f,
                1f, 100f);
    }

    public void setMvpHandle(int mvpHandle) {
        this.mvpHandle = mvpHandle;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColorHandle(int colorHandle) {
        this.colorHandle = colorHandle;
    }

    public void release() {

    }
    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getAlpha() {
        return alpha;
    }


}
