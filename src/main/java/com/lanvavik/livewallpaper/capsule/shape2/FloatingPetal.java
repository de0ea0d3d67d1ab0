/*
 * Builds a flat round petal as 20 wedge triangles around the origin and draws it through the
 * GlShape base with its own camera and fade scale. The constructor picks a random sway, fade angle
 * and starting phase, then fills four direct float buffers: a tinted disk whose rim is less opaque
 * than its centre, and a smaller white disk. A caller such as the scene timer updates angle,
 * phase, sway, alpha and the extra offset. draw then rebuilds the view from offset plus extra
 * offset, scales by alpha and hands the finished matrix to the base draw.
 */
package com.lanvavik.livewallpaper.capsule.shape2;

import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.scene.GlShape;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Floating petal model
 */
public class FloatingPetal extends GlShape {
    /**
     * Ten starting phases in degrees, 0 to 180 in steps of 20, so petals begin their sway at
     * different points.
     */
    private final static int[] INITIAL_ANGLES = {0, 20, 40, 60, 80, 100, 120, 140, 160, 180};

    // Extra offset added to the camera position
    private float extraOffsetX, extraOffsetY;

    // Drives the fade in and out
    private float angle;

    // Ratio of vertical to horizontal drift
    private float sway;

    /**
     * Sway phase in degrees; PetalField steps it by 10 each tick and derives the extra offset from
     * its sine.
     */
    private float phase;

    public FloatingPetal() {
        super();

        // sway falls in [-1, 1) and angle in [0, 360).
        sway = (float) (Math.random() * 2 - 1);
        angle = (float) (Math.random() * 360);

        int idx = (int) (Math.random() * INITIAL_ANGLES.length);
        phase = INITIAL_ANGLES[idx];

        buildBuffers();
    }

    protected void buildBuffers() {
        radius = 0.14f;
        float w = radius * 0.6f;

        // [0, 360)
        vertexCount = 60;
        float[] vertexData = new float[vertexCount * 3];
        float[] colorData = new float[vertexCount * 4];
        float[] alphaVertexData = new float[vertexCount * 3];
        float[] alphaClearColorData = new float[vertexCount * 4];

        float start = 0;
        int vdi = 0, cdi = 0;
        int vdj = 0, cdj = 0;
        // start grows by 360 / 20, which integer division makes 18, so the loop runs 20 times (0,
        // 18, ..., 342) and writes 3 vertices each, exactly the 60 in vertexCount.
        while (Math.ceil(start) < 360) {
            double a1 = Math.toRadians(start);
            start += 360 / 20;
            double a2 = Math.toRadians(start);
            // Add center vertex
            vertexData[vdi++] = 0;
            vertexData[vdi++] = 0;
            vertexData[vdi++] = 0;

            alphaVertexData[vdj++] = 0;
            alphaVertexData[vdj++] = 0;
            alphaVertexData[vdj++] = 0;

            // Add color
            colorData[cdi++] = 0.17f;
            colorData[cdi++] = 1;
            colorData[cdi++] = 0.37f;
            // The centre alpha is 1 while both rim points use 0.2, so the centre is opaque and the
            // rim mostly transparent.
            colorData[cdi++] = 1.0f;

            // Alpha color for center vertex
            alphaClearColorData[cdj++] = 1; // r
            alphaClearColorData[cdj++] = 1; // g
            alphaClearColorData[cdj++] = 1; // b
            alphaClearColorData[cdj++] = 1; // a

            // Add first vertex
            vertexData[vdi++] = (float) (-radius * Math.sin(a1));
            vertexData[vdi++] = (float) (radius * Math.cos(a1));
            vertexData[vdi++] = 0;

            // The white disk uses w = 0.6 × radius = 0.084 at the same angles.
            alphaVertexData[vdj++] = (float) (-w * Math.sin(a1));
            alphaVertexData[vdj++] = (float) (w * Math.cos(a1));
            alphaVertexData[vdj++] = 0;

            // Color for vertex 1
            colorData[cdi++] = 0.17f;
            colorData[cdi++] = 1;
            colorData[cdi++] = 0.37f;
            colorData[cdi++] = 0.2f;

            // Alpha color for vertex 1
            alphaClearColorData[cdj++] = 1; // r
            alphaClearColorData[cdj++] = 1; // g
            alphaClearColorData[cdj++] = 1; // b
            alphaClearColorData[cdj++] = 1.0f; // a

            // Add second vertex
            vertexData[vdi++] = (float) (-radius * Math.sin(a2));
            vertexData[vdi++] = (float) (radius * Math.cos(a2));
            vertexData[vdi++] = 0;

            alphaVertexData[vdj++] = (float) (-w * Math.sin(a2));
            alphaVertexData[vdj++] = (float) (w * Math.cos(a2));
            alphaVertexData[vdj++] = 0;

            // Color for vertex 2
            colorData[cdi++] = 0.17f;
            colorData[cdi++] = 1;
            colorData[cdi++] = 0.37f;
            colorData[cdi++] = 0.2f;

            // Alpha color for vertex 2
            alphaClearColorData[cdj++] = 1; // r
            alphaClearColorData[cdj++] = 1; // g
            alphaClearColorData[cdj++] = 1; // b
            alphaClearColorData[cdj++] = 1; // a
        }

        // Each float takes four bytes in native order; position is reset to 0 after put so that
        // reads start at the first value.
        vertexBuffer = ByteBuffer.allocateDirect(vertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexData);
        ((Buffer) vertexBuffer).position(0);

        colorBuffer = ByteBuffer.allocateDirect(colorData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(colorData);
        ((Buffer) colorBuffer).position(0);

        altVertexBuffer = ByteBuffer.allocateDirect(alphaVertexData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(alphaVertexData);
        ((Buffer) altVertexBuffer).position(0);

        altColorBuffer = ByteBuffer.allocateDirect(alphaClearColorData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(alphaClearColorData);
        ((Buffer) altColorBuffer).position(0);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setExtraOffset(float extraOffsetX, float extraOffsetY) {
        this.extraOffsetX = extraOffsetX;
        this.extraOffsetY = extraOffsetY;
    }

    public float getAngle() {
        return angle;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }

    public float getPhase() {
        return phase;
    }

    public void setSway(float sway) {
        this.sway = sway;
    }

    public float getSway() {
        return sway;
    }

    @Override
    public void draw() {
        // Eye and target share x and y, so the camera looks straight down -z from 3 units away,
        // and moving it by the offsets shifts the petal the opposite way on screen.
        Matrix.setLookAtM(viewMatrix, 0,
                offsetX + extraOffsetX, offsetY + extraOffsetY, 3.0f,
                offsetX + extraOffsetX, offsetY + extraOffsetY, 0.0f,
                0.0f, 1.0f, 0.0f);

        // mvpMatrix first holds a scale by alpha, so a fading petal shrinks and
        // collapses to a point at alpha 0.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.scaleM(mvpMatrix, 0, alpha, alpha, 1);

        // mvpMatrix ends up as projection × view × scale.
        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        // The base draw runs only after mvpMatrix is complete.
        super.draw();
    }
}
