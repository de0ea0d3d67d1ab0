/*
 * Builds a glowing ring particle as two triangle fans of 20 wedges each. The main fan has an
 * opaque white centre and a translucent orange rim. The alt fan is all white with 0.4 of the
 * radius. Each frame, draw puts the camera over the ring's offset and scales the ring by its
 * alpha, so it shrinks as it fades.
 */
package com.lanvavik.livewallpaper.capsule.shape4;

import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.scene.GlShape;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 环形粒子
 */
public class ParticleRing extends GlShape {
    /**
     * Amount added to the y offset on each emitter tick.
     */
    private float speed;

    public ParticleRing() {
        // radius is random in [0.08, 0.23).
        radius = (float) (Math.random() * 0.15f + 0.08f);
        buildGeometry(radius);
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Builds one wedge per 18° step: centre, start rim point, end rim point. That makes 20 wedges
     * × 3 = 60 vertices, which vertexCount must match or the arrays overflow. Rim points (−r·sin,
     * r·cos) start at the top, (0, r), and run counter-clockwise.
     */
    protected void buildGeometry(float radius) {
        final float stepDegrees = 18;

        vertexCount = 10 * 2 * 3;

        float[] vertices = new float[vertexCount * 3];
        float[] colors = new float[vertexCount * 4];

        float[] altVertices = new float[vertexCount * 3];
        float[] altColors = new float[vertexCount * 4];

        float innerRadius = radius * 0.4f;
        float angleDegrees = 0;

        int vertexIndex = 0;
        int altVertexIndex = 0;
        int colorIndex = 0;
        int altColorIndex = 0;

        while (Math.ceil(angleDegrees) < 360) {
            double startRad = Math.toRadians(angleDegrees);

            angleDegrees += stepDegrees;

            double endRad = Math.toRadians(angleDegrees);

            vertices[vertexIndex++] = 0;
            vertices[vertexIndex++] = 0;
            vertices[vertexIndex++] = 0;

            altVertices[altVertexIndex++] = 0;
            altVertices[altVertexIndex++] = 0;
            altVertices[altVertexIndex++] = 0;

            colors[colorIndex++] = 1f;
            colors[colorIndex++] = 1f;
            colors[colorIndex++] = 1f;
            colors[colorIndex++] = 1f;

            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;

            vertices[vertexIndex++] = (float) (-radius * Math.sin(startRad));
            vertices[vertexIndex++] = (float) (radius * Math.cos(startRad));
            vertices[vertexIndex++] = 0;

            altVertices[altVertexIndex++] = (float) (-innerRadius * Math.sin(startRad));
            altVertices[altVertexIndex++] = (float) (innerRadius * Math.cos(startRad));
            altVertices[altVertexIndex++] = 0;

            // Rim colour of the main fan; only the centre vertex is fully opaque white.
            colors[colorIndex++] = 1f;
            colors[colorIndex++] = 0.95f;
            colors[colorIndex++] = 0.36f;
            colors[colorIndex++] = 0.2f;

            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;

            vertices[vertexIndex++] = (float) (-radius * Math.sin(endRad));
            vertices[vertexIndex++] = (float) (radius * Math.cos(endRad));
            vertices[vertexIndex++] = 0;

            altVertices[altVertexIndex++] = (float) (-innerRadius * Math.sin(endRad));
            altVertices[altVertexIndex++] = (float) (innerRadius * Math.cos(endRad));
            altVertices[altVertexIndex++] = 0;

            colors[colorIndex++] = 1f;
            colors[colorIndex++] = 0.95f;
            colors[colorIndex++] = 0.36f;
            colors[colorIndex++] = 0.2f;

            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
            altColors[altColorIndex++] = 1f;
        }

        // Direct native-order buffers at 4 bytes per float. The position is reset to 0 so reads
        // start at the first vertex.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colors);
        ((Buffer) colorBuffer).position(0);

        altVertexBuffer = ByteBuffer.allocateDirect(altVertices.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        altVertexBuffer.put(altVertices);
        ((Buffer) altVertexBuffer).position(0);

        altColorBuffer = ByteBuffer.allocateDirect(altColors.length * 4).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        altColorBuffer.put(altColors);
        ((Buffer) altColorBuffer).position(0);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void draw() {
        // The listener is told once alpha reaches zero, but the ring is still drawn this frame.
        if (alpha <= 0) {
            listener.onShapeRemoved(this);
        }

        // The camera sits over (offsetX, offsetY) and the ring stays at the origin, so the ring
        // shows in view space at (−offsetX, −offsetY). For example, the start offset −2.8 shows it
        // at y 2.8, and a rising offsetY moves it down.
        Matrix.setLookAtM(viewMatrix, 0, offsetX, offsetY, 3, offsetX, offsetY, 0f, 0f, 1f, 0f);

        Matrix.setIdentityM(mvpMatrix, 0);
        // mvpMatrix first serves as a scale matrix, e.g. alpha 0.5 draws the ring at half size. It
        // is overwritten last, with projection × view × scale, after modelMatrix has taken view ×
        // scale.
        Matrix.scaleM(mvpMatrix, 0, alpha, alpha, 1);
        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        super.draw();
    }
}
