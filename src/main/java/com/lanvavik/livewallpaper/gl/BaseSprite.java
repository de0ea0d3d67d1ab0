/*
 * Holds what every textured quad shares: geometry buffers, matrices, GL handles and a start/stop
 * switch. Setters store the program and its handles, init builds the buffers from size (so size
 * must be set first), updateView sets the projection for the surface's shape, and draw selects the
 * program. Two flags, enabled from onVisibilityChanged and visible from setVisible, decide
 * together whether onStart or onStop runs. setTimes hands sun times on to onSunTimeChanged, which
 * does nothing at this level.
 */
package com.lanvavik.livewallpaper.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lanvavik.livewallpaper.astro.SolarTime;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A textured quad drawn with the texture program. CapsuleBase passes on the handles that
 * SceneRenderer.createShaderProgramB looks up.
 */
public class BaseSprite {
    /**
     * Column-major 4x4 matrices as android.opengl.Matrix uses them; final, so they are allocated
     * once and overwritten in place.
     */
    protected final float[] viewMatrix = new float[16];
    protected final float[] projectionMatrix = new float[16];
    protected final float[] mvpMatrix = new float[16];
    protected final float[] modelMatrix = new float[16];
    protected final float[] scaleMatrix = new float[16];

    protected int textureId;
    // Width / height of the texture, from GlUtil.loadTextures
    protected float size;
    protected float[] vertices;
    protected FloatBuffer vertexBuffer;
    protected ShortBuffer texCoordBuffer;

    protected int program, positionHandle, texCoordHandle, mvpHandle, samplerHandle;

    // True while this sprite's capsule is the active one
    protected boolean enabled;
    // False while the screen is hidden
    private boolean visible = true;

    /**
     * Builds a strip of two counter-clockwise triangles, size wide on each side of the centre and
     * 1 high above and below it.
     */
    protected void init() {
        // With size 0.5625 the quad spans x from -0.5625 to 0.5625 and y from -1 to 1, keeping the
        // image's width to height; the corners in order bottom-left, bottom-right, top-left,
        // top-right form a triangle strip.
        vertices = new float[] {-size, -1, 0, size, -1, 0, -size, 1, 0, size, 1, 0};
        // A direct buffer in native byte order is memory GL can read; 12 floats take 48 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertices);
        // put leaves the position at the end, and GL reads from the current position, so it is
        // rewound to 0.
        vertexBuffer.position(0);
        // The bitmap's first row is t = 0, so the top vertices get t = 0.
        short[] texCoords = new short[] {0, 1, 1, 1, 0, 0, 1, 0};
        // The coordinates are only 0 or 1, so shorts suffice: 8 values in 16 bytes, two per
        // vertex.
        texCoordBuffer = ByteBuffer.allocateDirect(texCoords.length * 2)
                .order(ByteOrder.nativeOrder()).asShortBuffer().put(texCoords);
        texCoordBuffer.position(0);
    }

    /**
     * ratio is the surface width/height; the projection matches GlShape.setFrustumSize.
     */
    public void updateView(float ratio) {
        // At distance 1 from the eye the view spans x from -ratio to ratio and y from -1 to 1; a
        // 1080 by 1920 surface gives ratio 0.5625, the same as a 36 by 64 image's size.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1f, 1f, 1f, 100f);
    }

    public void draw() {
        // Makes the program current, so attribute and uniform calls that follow go to it.
        GLES20.glUseProgram(program);
    }

    public void release() {
    }

    public void onVisibilityChanged(boolean active) {
        enabled = active;
        updateRunning();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        updateRunning();
    }

    /**
     * Both flags must be true to start; either one false stops. A hook runs on every call even
     * when the combined state is unchanged, so onStart or onStop can run twice in a row.
     */
    private void updateRunning() {
        if (enabled && visible) {
            onStart();
        } else {
            onStop();
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void setTimes(SolarTime startTime, SolarTime endTime) {
        // Only forwards; any handling lives in an override of onSunTimeChanged.
        onSunTimeChanged(startTime, endTime);
    }

    public void onSunTimeChanged(SolarTime startTime, SolarTime endTime) {
    }

    /** Receives the vPosition attribute. */
    public void setPositionHandle(int handle) {
        // Each setter only stores the value; nothing is looked up or checked here.
        positionHandle = handle;
    }

    /** Receives the uMVPMatrix uniform. */
    public void setMvpHandle(int handle) {
        mvpHandle = handle;
    }

    /** Receives the a_texCoord attribute. */
    public void setTexCoordHandle(int handle) {
        texCoordHandle = handle;
    }

    /** Receives the s_texture sampler. */
    public void setSamplerHandle(int handle) {
        samplerHandle = handle;
    }

    /** Receives the program. */
    public void setProgram(int handle) {
        program = handle;
    }
}
