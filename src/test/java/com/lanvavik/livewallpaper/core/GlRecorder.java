/*
 * Replaces GLES20 under Robolectric with static fakes that hand out counted program and texture
 * names and log each draw-related call as a string, so tests can compare the list with the wiring
 * they expect. glUseProgram sets the current program that every later entry names, and matrices
 * keeps a copy of each uniform matrix sent. All state is static and shared across tests, so reset
 * must run before each scenario.
 */
package com.lanvavik.livewallpaper.core;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records the GL calls that draw, in place of Robolectric's GLES20, as "call variable@program in
 * current-program". A shader variable's location is its program times 10 plus a number per name.
 */
@Implements(GLES20.class)
public class GlRecorder {
    /**
     * Index 0 is blank so each real name gets a number from 1 to 5; a location's last digit is
     * that index, which works while there are fewer than ten names.
     */
    static final List<String> VARIABLES =
            Arrays.asList("", "vPosition", "a_Color", "uMVPMatrix", "a_texCoord", "s_texture");
    static final List<String> calls = new ArrayList<>();
    static final List<float[]> matrices = new ArrayList<>();
    static int programs;
    static int textures;
    static int deletedTextures;
    private static int program;

    @Resetter
    public static void reset() {
        calls.clear();
        matrices.clear();
        programs = 0;
        textures = 0;
        deletedTextures = 0;
        program = 0;
    }

    /**
     * Example: program 2 and a_Color give 22, and name(22) turns it back into a_Color@2.
     */
    static int location(int program, String name) {
        return program * 10 + VARIABLES.indexOf(name);
    }

    private static String name(int location) {
        return VARIABLES.get(location % 10) + "@" + location / 10;
    }

    @Implementation
    protected static int glCreateProgram() {
        // Programs are numbered 1, 2, ... in creation order, which is how tests tell the texture
        // program from the colour program.
        return ++programs;
    }

    @Implementation
    protected static void glGenTextures(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) {
            ids[offset + i] = ++textures;
        }
    }

    @Implementation
    protected static void glDeleteTextures(int n, int[] ids, int offset) {
        // Counts only how many names are deleted, not which, so tests compare totals.
        deletedTextures += n;
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(program, name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return location(program, name);
    }

    @Implementation
    protected static void glUseProgram(int p) {
        program = p;
    }

    @Implementation
    protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized,
            int stride, Buffer buffer) {
        // Any type other than GL_SHORT is logged as float; size is the component count, as in
        // float3 vPosition@1 in 1.
        calls.add((type == GLES20.GL_SHORT ? "short" : "float") + size + " " + name(index)
                + " in " + program);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose,
            float[] value, int offset) {
        calls.add("matrix " + name(location) + " in " + program);
        // Copies 16 values because the caller reuses its array; with count above 1 only the first
        // matrix is kept.
        matrices.add(Arrays.copyOfRange(value, offset, offset + 16));
    }

    @Implementation
    protected static void glUniform1i(int location, int x) {
        // Logged as sampler for any int uniform.
        calls.add("sampler " + name(location) + " in " + program);
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        calls.add("draw in " + program);
    }
}
