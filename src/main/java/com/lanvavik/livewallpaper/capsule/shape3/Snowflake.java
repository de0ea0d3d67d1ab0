/*
 * Builds and draws one snowflake: a flat disc of 20 triangles around the origin, with a random
 * radius and fall speed chosen at construction. buildMesh() fills four direct float buffers: a
 * cyan disc whose rim fades to 0.2 alpha, and a white disc at 0.4 of the radius in the alt
 * buffers. draw() asks the listener to remove the flake once alpha reaches 0. It then offsets the
 * view by the flake's offset and scales by alpha before the base class draws.
 */
package com.lanvavik.livewallpaper.capsule.shape3;

import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.scene.GlShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 雪花
 */

public class Snowflake extends GlShape {
    private float speed;

    /**
     * speed is in [0.005, 0.01) units per emitter tick, and radius is in [0.05, 0.15).
     */
    public Snowflake() {
        speed = (float) (0.005f + Math.random() * 0.005f);
        radius = (float) (0.05f + Math.random() * 0.1f);
        buildMesh(radius);
    }

    public float getSpeed() {
        return speed;
    }

    protected void buildMesh(float radius) {
        float angle = 0;
        float r1 = 0.4f * radius;
        // 20 slices of 3 vertices: angle takes 0, 18, …, 342, so the loop fills the 60-vertex
        // arrays exactly; a step that does not divide 360 would overrun them.
        vertexCount = 60;
        float vertices[] = new float[vertexCount * 3];
        float colors[] = new float[vertexCount * 4];
        float vertices1[] = new float[vertexCount * 3];
        float colors1[] = new float[vertexCount * 4];

        int v = 0;
        int v1 = 0;
        int c = 0;
        int c1 = 0;
        // One triangle per 18-degree slice, centred at the origin
        while (Math.ceil(angle) < 360.0) {
            double a1 = Math.toRadians(angle);
            double a2 = Math.toRadians((angle + 18));
            angle += 18;
            vertices[v++] = 0;
            vertices[v++] = 0;
            vertices[v++] = 0;

            vertices1[v1++] = 0;
            vertices1[v1++] = 0;
            vertices1[v1++] = 0;

            colors[c++] = 0;
            colors[c++] = 0.9f;
            colors[c++] = 1;
            colors[c++] = 1;

            colors1[c1++] = 1;
            colors1[c1++] = 1;
            colors1[c1++] = 1;
            colors1[c1++] = 1;

            // At angle 0 this rim point is (0, radius), and at 18 it is (-0.309·radius,
            // 0.951·radius), so slices run counterclockwise from +y.
            vertices[v++] = (float) (-radius * Math.sin(a1));
            vertices[v++] = (float) (radius * Math.cos(a1));
            vertices[v++] = 0;

            vertices1[v1++] = (float) (-r1 * Math.sin(a1));
            vertices1[v1++] = (float) (r1 * Math.cos(a1));
            vertices1[v1++] = 0;

            colors[c++] = 0;
            colors[c++] = 0.9f;
            colors[c++] = 1;
            colors[c++] = 0.2f;

            colors1[c1++] = 1;
            colors1[c1++] = 1;
            colors1[c1++] = 1;
            colors1[c1++] = 1;

            vertices[v++] = (float) (-radius * Math.sin(a2));
            vertices[v++] = (float) (radius * Math.cos(a2));
            vertices[v++] = 0;

            vertices1[v1++] = (float) (-r1 * Math.sin(a2));
            vertices1[v1++] = (float) (r1 * Math.cos(a2));
            vertices1[v1++] = 0;

            colors[c++] = 0;
            colors[c++] = 0.9f;
            colors[c++] = 1;
            colors[c++] = 0.2f;

            colors1[c1++] = 1;
            colors1[c1++] = 1;
            colors1[c1++] = 1;
            colors1[c1++] = 1;
        }
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertices.length * 4);
        // GL reads direct buffers in native byte order; position(0) after put() makes reads start
        // at the first float.
        byteBuf.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(colors.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        colorBuffer = byteBuf.asFloatBuffer();
        colorBuffer.put(colors);
        colorBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(vertices1.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        altVertexBuffer = byteBuf.asFloatBuffer();
        altVertexBuffer.put(vertices1);
        altVertexBuffer.position(0);

        byteBuf = ByteBuffer.allocateDirect(colors1.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        altColorBuffer = byteBuf.asFloatBuffer();
        altColorBuffer.put(colors1);
        altColorBuffer.position(0);
    }

    @Override
    public void draw() {
        if (alpha <= 0) {
            // The draw still goes ahead this frame; at alpha 0 the scale below shrinks the disc to
            // a point.
            listener.onShapeRemoved(this);
        }
        // Eye and target share offsetX and offsetY, so the view is a plain translation by
        // (-offsetX, -offsetY, -3).
        Matrix.setLookAtM(viewMatrix, 0, offsetX, offsetY, 3.0f, offsetX, offsetY, 0f, 0f, 1f, 0f);
        Matrix.setIdentityM(mvpMatrix, 0);
        // mvpMatrix first serves as the scale matrix; alpha 0.5 draws the disc at half size.
        Matrix.scaleM(mvpMatrix, 0, alpha, alpha, 1f);
        // The product goes to modelMatrix because multiplyMM must not write over one of its
        // inputs.
        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, mvpMatrix, 0);
        // mvpMatrix ends up holding projection × view × scale.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        super.draw();
    }
}
