/*
 * Wraps the GL calls for compiling a shader, uploading drawable resources as textures together
 * with their aspect ratios, and draining GL's error queue into the log. loadTextures ends with
 * checkGlError, so any error from the uploads is logged under the name loadTextures.
 */
package com.lanvavik.livewallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader and texture helpers; each needs a current GL context.
 */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Creates, fills and compiles a shader of the given type, such as GL_VERTEX_SHADER, and
     * returns its GL name.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Uploads each drawable into textures[i] and sets sizes[i] to its width / height.
     */
    public static void loadTextures(Context context, int[] textures, float[] sizes, int[] resIds) {
        // One call creates all names; textures and sizes must each hold at least resIds.length
        // entries.
        GLES20.glGenTextures(resIds.length, textures, 0);
        for (int i = 0; i < resIds.length; i++) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resIds[i]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Without mipmaps, a minifying filter other than linear or nearest leaves the texture
            // incomplete in GL ES 2.0, so linear is set for both.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // For a 36 by 64 image this gives 0.5625; the float cast keeps the division from
            // truncating to 0.
            sizes[i] = (float) bitmap.getWidth() / bitmap.getHeight();
            // GL holds its own copy after texImage2D, so the bitmap's memory can be freed at once.
            bitmap.recycle();
        }
        checkGlError("loadTextures");
    }

    public static void checkGlError(String op) {
        int error;
        // glGetError returns one flag per call, so it loops until GL_NO_ERROR to clear them all.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }
}
