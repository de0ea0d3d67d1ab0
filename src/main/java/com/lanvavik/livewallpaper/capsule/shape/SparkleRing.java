/*
 * Models one sparkle as three triangle fans around one centre: a glow disc of radius 0.08, a
 * diffraction disc of half that radius, and a white ring at 0.8 of the glow radius. The
 * constructor randomises drift, tilt and phase, and buildGlow picks one of five colour schemes.
 * The glow and diffraction data go into buffers inherited from GlShape, and the ring keeps its own
 * buffers. SparkleField then writes phase, tilt, drift, scale and extra offset through the setters
 * on each tick. draw() moves the camera, calls super.draw(), then draws the ring scaled by scale
 * and with scale as its alpha.
 */
package com.lanvavik.livewallpaper.capsule.shape;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.gl.scene.GlShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SparkleRing extends GlShape {

    /**
     * Start tilts are drawn from this table, and all of them are multiples of 10, so
     * SparkleField's 10-degree steps keep tilt on multiples of 10 and reach 0 once per turn.
     */
    private static final int[] ANGLE_STEPS = new int[] { 0, 10, 30, 50, 70, 90, 110, 130, 150, 180 };

    /**
     * Angle in degrees, advanced 10 per tick by SparkleField, whose sine sets the sideways sway.
     */
    private int tilt;
    /**
     * Set every tick to a value in [0.2, 1.0], and used in draw() as both the ring's size factor
     * and its alpha.
     */
    private float scale;
    /**
     * Phase in degrees that drives the pulse size.
     */
    private int phase;
    /**
     * Added to the inherited offset when draw() places the camera, so the sway is applied without
     * changing the base position.
     */
    private float extraOffsetX;
    private float extraOffsetY;
    /**
     * SparkleField uses it as the ratio dy/dx of the sway.
     */
    private float drift; // [-1, 1]
    /**
     * RGBA for each of the 60 ring vertices, all 1 at build time, whose alpha entries draw()
     * overwrites with scale every frame.
     */
    private float[] colors;
    /**
     * Built once in buildRing and never rebuilt, unlike the colour buffer.
     */
    private FloatBuffer ringBuffer;
    /**
     * Replaced by a fresh direct buffer on every draw() call.
     */
    private FloatBuffer ringColorBuffer;

    public SparkleRing() {
        drift = (float) (Math.random() * 2 - 1);
        // Math.random() is below 1, so the index stays in [0, length).
        tilt = ANGLE_STEPS[((int) (ANGLE_STEPS.length * Math.random()))];
        phase = (int) (360 * Math.random());
        // The inherited radius is the glow radius. It must be set before buildGlow and buildRing,
        // which read it.
        radius = 0.08f;
        // 360 / 18 = 20 slices of 3 vertices each gives the 60 below; changing step without
        // vertexCount would overflow or underfill the arrays sized from vertexCount.
        float step = 18f;
        vertexCount = 60;
        // 60 vertices × 4 components = 240 floats.
        colors = new float[vertexCount * 4];
        buildGlow(step);
        buildRing(step);
    }

    /**
     * Fills the ring's vertex array with 20 triangles, each made of the centre plus two edge
     * points 18 degrees apart, at 0.8 of the glow radius (0.064).
     */
    private void buildRing(float step) {
        int vertexI = 0;
        int colorI = 0;
        float ringRadius = radius * 0.8f;

        float[] vertices = new float[vertexCount * 3];
        float startAngle = 0;
        float endAngle = 0;
        // Runs for start angles 0, 18, …, 342, which is 20 iterations; ceil guards against float
        // drift stopping one slice early.
        while (Math.ceil(startAngle) < 360) {
            double startRad = Math.toRadians(startAngle);
            endAngle = startAngle + step;
            double endRad = Math.toRadians(endAngle);

            // center
            vertices[vertexI++] = 0;
            vertices[vertexI++] = 0;
            vertices[vertexI++] = 0;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            // start edge
            vertices[vertexI++] = (float) (-ringRadius * Math.sin(startRad));
            vertices[vertexI++] = (float) (ringRadius * Math.cos(startRad));
            vertices[vertexI++] = 0;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            // end edge
            vertices[vertexI++] = (float) (-ringRadius * Math.sin(endRad));
            vertices[vertexI++] = (float) (ringRadius * Math.cos(endRad));
            vertices[vertexI++] = 0;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;
            colors[colorI++] = 1f;

            startAngle = endAngle;
        }

        // GL needs a direct buffer in native byte order at 4 bytes per float, and position 0 so it
        // reads from the first vertex.
        ringBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertices);
        ringBuffer.position(0);
    }

    public int getPhase() {
        return phase;
    }

    // 生成色彩规则：
    // 内环：随机基色
    // 衍射：随机基色
    protected void buildGlow(float step) {
        // Math.random() is below 1, so this is 0 to 4 and selects one of the five numbered colour
        // schemes.
        int baseColorI = (int) (5 * Math.random());
        // Inner
        float innerR;
        // Cases 0 and 3 keep this green of 0.58, and only case 4 changes the edge alpha from 0.2,
        // to 0.5.
        float innerG = 0.58f;
        float innerB;
        float innerA = 0.2f;
        // Diffraction
        float diffR;
        float diffG;
        float diffB;
        // Half the glow radius, 0.04.
        float diffRadius = 0.5f * radius;
        // set base color
        switch (baseColorI) {
            case 0:
                innerR = 0.6f;
                innerB = 1.0f;
                diffR = 1f;
                diffG = 0.74f;
                diffB = 1f;
                break;
            case 1:
                innerR = 0.96f;
                innerG = 0.64f;
                innerB = 1.0f;
                diffR = 1f;
                diffG = 1f;
                diffB = 1f;
                break;
            case 2:
                innerR = 0.55f;
                innerG = 1f;
                innerB = 1f;
                diffR = 1f;
                diffG = 1f;
                diffB = 1f;
                break;
            case 3:
                innerR = 0.4f;
                innerB = 1f;
                diffR = 1f;
                diffG = 1f;
                diffB = 1f;
                break;
            case 4:
                innerR = 0.42f;
                innerG = 0.5f;
                innerB = 0.87f;
                innerA = 0.5f;
                diffR = 0.44f;
                diffG = 0.7f;
                diffB = 0.89f;
                break;
            default:
                innerR = 0.6f;
                innerB = 1.0f;
                innerA = 0f;
                diffR = 1f;
                diffG = 0.74f;
                diffB = 1f;
                break;
        }

        // 顶点坐标维数：3
        float[] innerVertices = new float[vertexCount * 3];
        float[] innerColors = new float[vertexCount * 4];
        // 衍射层：半径减半
        float[] diffVertices = new float[vertexCount * 3];
        float[] diffColors = new float[vertexCount * 4];

        int innerVertexI = 0;
        int innerColorI = 0;
        int diffVertexI = 0;
        int diffColorI = 0;
        float startAngle = 0;
        float endAngle = 0;

        // Uses the same 20-slice walk as buildRing, so both discs fill exactly vertexCount
        // vertices.
        while (Math.ceil(startAngle) < 360.0) {
            double startRad = Math.toRadians(startAngle);
            endAngle = startAngle + step;
            double endRad = Math.toRadians(endAngle);

            // core
            innerVertices[innerVertexI++] = 0;
            innerVertices[innerVertexI++] = 0;
            innerVertices[innerVertexI++] = 0;
            diffVertices[diffVertexI++] = 0;
            diffVertices[diffVertexI++] = 0;
            diffVertices[diffVertexI++] = 0;
            innerColors[innerColorI++] = innerR;
            innerColors[innerColorI++] = innerG;
            innerColors[innerColorI++] = innerB;
            // The centre is opaque and the edges use innerA, so the interpolated glow fades toward
            // its rim.
            innerColors[innerColorI++] = 1.0f;
            diffColors[diffColorI++] = diffR;
            diffColors[diffColorI++] = diffG;
            diffColors[diffColorI++] = diffB;
            diffColors[diffColorI++] = 1.0f;
            // start edge
            innerVertices[innerVertexI++] = (float) (-radius * Math.sin(startRad));
            innerVertices[innerVertexI++] = (float) (radius * Math.cos(startRad));
            innerVertices[innerVertexI++] = 0;
            diffVertices[diffVertexI++] = (float) (-diffRadius * Math.sin(startRad));
            diffVertices[diffVertexI++] = (float) (diffRadius * Math.cos(startRad));
            diffVertices[diffVertexI++] = 0;
            innerColors[innerColorI++] = innerR;
            innerColors[innerColorI++] = innerG;
            innerColors[innerColorI++] = innerB;
            innerColors[innerColorI++] = innerA;
            diffColors[diffColorI++] = diffR;
            diffColors[diffColorI++] = diffG;
            diffColors[diffColorI++] = diffB;
            diffColors[diffColorI++] = 1.0f;
            // end edge
            innerVertices[innerVertexI++] = (float) (-radius * Math.sin(endRad));
            innerVertices[innerVertexI++] = (float) (radius * Math.cos(endRad));
            innerVertices[innerVertexI++] = 0;
            diffVertices[diffVertexI++] = (float) (-diffRadius * Math.sin(endRad));
            diffVertices[diffVertexI++] = (float) (diffRadius * Math.cos(endRad));
            diffVertices[diffVertexI++] = 0;
            innerColors[innerColorI++] = innerR;
            innerColors[innerColorI++] = innerG;
            innerColors[innerColorI++] = innerB;
            innerColors[innerColorI++] = innerA;
            diffColors[diffColorI++] = diffR;
            diffColors[diffColorI++] = diffG;
            diffColors[diffColorI++] = diffB;
            diffColors[diffColorI++] = 1f;

            startAngle = endAngle;
        }

        // The glow goes into the inherited vertexBuffer and colorBuffer, and the diffraction disc
        // into altVertexBuffer and altColorBuffer; each is reset to position 0 for GL.
        vertexBuffer = ByteBuffer.allocateDirect(innerVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(innerVertices);
        vertexBuffer.position(0);

        colorBuffer = ByteBuffer.allocateDirect(innerColors.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(innerColors);
        colorBuffer.position(0);

        altVertexBuffer = ByteBuffer.allocateDirect(diffVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(diffVertices);
        altVertexBuffer.position(0);

        altColorBuffer = ByteBuffer.allocateDirect(diffColors.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(diffColors);
        altColorBuffer.position(0);
    }

    /**
     * Read on the next draw(), where it is added to offsetX and offsetY.
     */
    public void setExtraOffset(float extraOffsetX, float extraOffsetY) {
        this.extraOffsetX = extraOffsetX;
        this.extraOffsetY = extraOffsetY;
    }

    /**
     * Sets the pulse phase.
     */
    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getTilt() {
        return tilt;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public float getDrift() {
        return drift;
    }

    public void setDrift(float drift) {
        this.drift = drift;
    }

    /**
     * The eye and the target share the same x and y, so the view is a plain translation. mvpMatrix
     * holds projection × view for super.draw(), and is then reused to build the ring's scaled
     * matrix.
     */
    @Override
    public void draw() {
        // Set the camera position (View matrix)
        Matrix.setLookAtM(viewMatrix, 0, offsetX + extraOffsetX, offsetY + extraOffsetY
                , 3f, offsetX + extraOffsetX, offsetY + extraOffsetY, 0f, 0f, 1.0f, 0.0f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        // mvpMatrix holds projection × view at this call.
        super.draw();
        // Indices 3, 7, 11 and onward are the alpha entries, so ring opacity tracks size: scale
        // 0.2 gives a ring at 20% alpha.
        for (int i = 0; i < colors.length; i++) {
            if (i % 4 == 3) {
                colors[i] = scale;
            }
        }
        // Rebuilt each frame so GL sees the alphas just written.
        ringColorBuffer = ByteBuffer.allocateDirect(colors.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(colors);
        ringColorBuffer.position(0);

        // Prepare the triangle data
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, ringBuffer);
        // Prepare the colors
        GLES20.glVertexAttribPointer(colorHandle, 4, GLES20.GL_FLOAT, false, 0, ringColorBuffer);

        // Scale
        Matrix.setIdentityM(mvpMatrix, 0);
        // super.draw() has already used the projection × view product, so mvpMatrix is free to
        // hold the scale-only model matrix here.
        Matrix.scaleM(mvpMatrix, 0, scale, scale, 1f);
        // Calculate the projection and view transformation
        Matrix.multiplyMM(modelMatrix, 0, viewMatrix, 0, mvpMatrix, 0);
        // The result is projection × view × scale: scale 0.5 draws the ring at radius 0.032 around
        // the shifted centre.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        // Draw the triangle
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount);
    }

}
