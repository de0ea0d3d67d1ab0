/*
 * Owns the four capsules and decides which one is drawn. onSurfaceCreated loads each capsule's
 * textures, builds the capsule and links two programs: a textured one whose handles go to the
 * sprites, and a per-vertex-color one for the scenes. onSurfaceChanged then sets the aspect scale,
 * marks the surface ready and starts tickTask. tickTask runs on the Handler's looper thread, not
 * the GL thread, and flags one capsule visible from today's sun times; onDrawFrame reads those
 * flags to pick what to draw. setVisible pauses or resumes both the ticks and the picked capsule's
 * animation.
 */
package com.lanvavik.livewallpaper.core;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.lanvavik.livewallpaper.astro.GeoLocation;
import com.lanvavik.livewallpaper.astro.SolarTime;
import com.lanvavik.livewallpaper.capsule.CapsuleBase;
import com.lanvavik.livewallpaper.capsule.CapsuleFour;
import com.lanvavik.livewallpaper.capsule.CapsuleOne;
import com.lanvavik.livewallpaper.capsule.CapsuleThree;
import com.lanvavik.livewallpaper.capsule.CapsuleTwo;
import com.lanvavik.livewallpaper.util.GlUtil;
import com.lanvavik.livewallpaper.util.ResourceIds;
import com.lanvavik.livewallpaper.util.SunTimeCalc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * This class control the animation etc, but in fact manipulates capsule render.
 * 胶囊渲染控制类，实际上胶囊内的动画等是由胶囊渲染来控制的，本类主要控制的是「整个场景的变化部分」，比如四个胶囊之间的
 * 按时间顺序切换等工作。
 */
public class SceneRenderer implements GLSurfaceView.Renderer {
    private Context context;

    /**
     * Window edges read by tickTask. sunrise and sunset come from SunTimeCalc; dawn is three hours
     * after sunrise and dusk three hours before sunset, with the minutes kept.
     */
    private SolarTime sunrise, sunset, dawn, dusk;

    /**
     * Attribute locations from the two programs, kept so onRelease can disable them.
     */
    private int texPositionHandle, texCoordHandle, positionHandle, colorHandle;

    /**
     * Counts tickTask runs since the last sun-time refresh; it is reset to zero at 72.
     */
    private int tickCount;

    /**
     * Wallpaper visibility. It is recorded even before the surface is ready, so onDrawFrame skips
     * frames while the wallpaper is hidden.
     */
    private boolean visible;

    /**
     * Set in onSurfaceChanged, which follows onSurfaceCreated. Until then the capsule fields are
     * null, so setVisible must not touch them.
     */
    private boolean surfaceReady;

    List<CapsuleBase> capsules = new ArrayList<CapsuleBase>();

    private CapsuleTwo capsuleTwo;
    private CapsuleFour capsuleFour;
    private CapsuleOne capsuleOne;
    private CapsuleThree capsuleThree;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * renderer; tickTask and the capsule switches run there.
     */
    private Handler handler = new Handler();

    /**
     * Picks exactly one capsule for the current time window: sunrise..dawn shows capsuleTwo,
     * dawn..dusk capsuleFour, dusk..sunset capsuleOne, and any other time capsuleThree. It then
     * reschedules itself 1,200,000 ms, or 20 minutes, ahead.
     */
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            // Counted before the window checks, so every run, including extra posts from
            // setVisible and onSurfaceChanged, moves toward the 72-tick refresh.
            tickCount += 1;
            boolean one, two, three, four;
            // The checks run in order and the first match wins. Example: sunrise 06:10 and sunset
            // 18:20 give dawn 09:10 and dusk 15:20. Then 06:10 to 09:10 shows two, 09:10 to 15:20
            // four, 15:20 to 18:20 one, and any other time three.
            if (SunTimeCalc.isNowBetween(sunrise, dawn)) {
                two = true;
                one = false;
                three = false;
                four = false;
            } else if (SunTimeCalc.isNowBetween(dawn, dusk)) {
                four = true;
                two = false;
                one = false;
                three = false;
            } else if (SunTimeCalc.isNowBetween(dusk, sunset)) {
                one = true;
                two = false;
                three = false;
                four = false;
            } else {
                three = true;
                two = false;
                one = false;
                four = false;
            }

            // All four setters run on each tick; a capsule only reacts when its own flag changes.
            capsuleTwo.setVisible(two);
            capsuleFour.setVisible(four);
            capsuleOne.setVisible(one);
            capsuleThree.setVisible(three);

            // Removing first leaves a single pending copy, since setVisible and onSurfaceChanged
            // can post extra ones.
            handler.removeCallbacks(tickTask);
            handler.postDelayed(tickTask, 1200000);

            // recompute the sun times every 72 ticks
            if (tickCount == 72) {
                Calendar today = Calendar.getInstance();
                GeoLocation currentLocation = new GeoLocation("-0.7892750000",
                        "113.9213270000");
                Calendar sr = SunTimeCalc.computeSunrise(currentLocation, today);
                sunrise = new SolarTime(sr);
                Calendar ss = SunTimeCalc.computeSunset(currentLocation, today);
                sunset = new SolarTime(ss);
                // Only the hour is shifted: sunrise 05:47 gives dawn 08:47.
                dawn = new SolarTime(sr.get(Calendar.HOUR_OF_DAY) + 3,
                        sr.get(Calendar.MINUTE));
                dusk = new SolarTime(ss.get(Calendar.HOUR_OF_DAY) - 3,
                        ss.get(Calendar.MINUTE));
                for (CapsuleBase capsule : capsules) {
                    capsule.setTimes(dawn, dusk);
                }
                tickCount = 0;
            }
        }
    };

    /**
     * Computes the sun times at construction so tickTask has windows on its first run; the
     * capsules receive them later in createShaderProgramB.
     */
    public SceneRenderer(Context context) {
        super();
        this.context = context;
        Calendar today = Calendar.getInstance();
        GeoLocation currentLocation = new GeoLocation("-0.7892750000",
                "113.9213270000");
        Calendar sr = SunTimeCalc.computeSunrise(currentLocation, today);
        sunrise = new SolarTime(sr);
        Calendar ss = SunTimeCalc.computeSunset(currentLocation, today);
        sunset = new SolarTime(ss);
        dawn = new SolarTime(sr.get(Calendar.HOUR_OF_DAY) + 3,
                sr.get(Calendar.MINUTE));
        dusk = new SolarTime(ss.get(Calendar.HOUR_OF_DAY) - 3,
                ss.get(Calendar.MINUTE));
    }

    /**
     * Links the per-vertex-color program and hands its position, color and MVP locations and the
     * program id to each capsule's scene; CapsuleBase skips a null scene.
     */
    private void createShaderProgramA() {
        final String vertexShaderCode = "attribute vec4 vPosition;\n"
                + "attribute vec4 a_Color; \n"
                + "varying vec4 v_Color;\n"
                + "uniform mat4 uMVPMatrix;\n"
                + "void main() {\n" + "v_Color = a_Color;\n"
                + " gl_Position = uMVPMatrix * vPosition;\n" + "}";

        final String fragmentShaderCode = "precision mediump float;\n"
                + "varying vec4 v_Color;\n"
                + "void main() {\n"
                + "gl_FragColor = v_Color;\n"
                + "}";

        int vertexShader = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        int mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);

        // Deleting the shaders after linking is allowed, because GL only flags an attached shader
        // and frees it once the program no longer uses it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        colorHandle = GLES20.glGetAttribLocation(mProgram, "a_Color");
        int mvpHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(positionHandle);
        // These arrays are enabled once here, not per draw. GlShape.draw only sets pointers and
        // relies on them staying enabled.
        GLES20.glEnableVertexAttribArray(colorHandle);

        for (CapsuleBase capsule : capsules) {
            capsule.setScenePositionHandle(positionHandle);
            capsule.setSceneMvpHandle(mvpHandle);
            capsule.setColorHandle(colorHandle);
            capsule.setSceneProgram(mProgram);
        }
    }

    /**
     * Links the textured program. The sprites get its position, texture-coordinate, MVP and
     * sampler locations and the program id, and each capsule also receives dawn and dusk here.
     */
    private void createShaderProgramB() {
        final String vertexShaderCode = "uniform mat4 uMVPMatrix;"
                + "attribute vec4 vPosition;"
                + "attribute vec2 a_texCoord;"
                + "varying vec2 v_texCoord;"
                + "void main() { "
                + "gl_Position = uMVPMatrix * vPosition; "
                + "v_texCoord = a_texCoord;"
                + "}";

        final String fragmentShaderCode = "precision mediump float;"
                + "varying vec2 v_texCoord;"
                + "uniform sampler2D s_texture;"
                + "void main() {"
                + " gl_FragColor = texture2D(s_texture, v_texCoord);"
                + "}";

        int vertexShader = GlUtil.loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = GlUtil.loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        int mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);

        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        texPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        int mvpHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        texCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
        int textureHandle = GLES20.glGetUniformLocation(mProgram, "s_texture");
        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(texPositionHandle);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        for (CapsuleBase capsule : capsules) {
            capsule.setPositionHandle(texPositionHandle);
            capsule.setMvpHandle(mvpHandle);
            capsule.setTextureCoordHandle(texCoordHandle);
            capsule.setTextureHandle(textureHandle);
            capsule.setProgram(mProgram);
            capsule.setTimes(dawn, dusk);
        }
    }

    /**
     * Frees each capsule's sprites, scene and textures, undoes the blending and attribute state
     * set up for drawing, and stops the ticks. handler is nulled afterwards, so the renderer
     * cannot tick again.
     */
    public void onRelease() {
        for (CapsuleBase capsule : capsules) {
            capsule.release();
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(texPositionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(colorHandle);
        handler.removeCallbacks(tickTask);
        handler = null;
    }

    /**
     * Posting while visible runs a tick at once, so the capsule choice is refreshed on each show;
     * tickTask then cancels any duplicate.
     */
    public void setVisible(boolean visibility) {
        visible = visibility;
        if (!surfaceReady) {
            return;
        }
        if (visible) {
            handler.post(tickTask);
        } else {
            handler.removeCallbacks(tickTask);
        }

        // Forwarded to all capsules, but CapsuleBase acts only in the one flagged visible.
        for (CapsuleBase capsule : capsules) {
            capsule.onVisibilityChanged(visibility);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (!visible) {
            return;
        }
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // Uses the same priority order as tickTask. If no capsule is flagged yet, capsuleThree is
        // drawn anyway.
        if (capsuleTwo.isVisible()) {
            capsuleTwo.draw();
        } else if (capsuleFour.isVisible()) {
            capsuleFour.draw();
        } else if (capsuleOne.isVisible()) {
            capsuleOne.draw();
        } else {
            capsuleThree.draw();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        surfaceReady = true;
        // Guards the division below; a zero height would give an infinite scale.
        if (height == 0) {
            height = 1;
        }
        GLES20.glViewport(0, 0, width, height);
        // Aspect ratio handed to the sprites and scenes. 1080 by 1920 gives 0.5625, which GlShape
        // uses as the half-width of its frustum.
        float scale = (float) width / (float) height;
        for (CapsuleBase capsule : capsules) {
            capsule.setScale(scale);
        }
        handler.post(tickTask);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        // Color uses standard alpha blending, while the alpha channel adds source and destination.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA,
                GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glCullFace(GLES20.GL_BACK);

        // Each capsule gets parallel texture-name and size arrays sized to its resource list, and
        // GlUtil.loadTextures fills both.
        int[] textures = new int[ResourceIds.capsuleTwoIds.length];
        float[] sizes = new float[ResourceIds.capsuleTwoIds.length];
        GlUtil.loadTextures(context, textures, sizes, ResourceIds.capsuleTwoIds);
        capsuleTwo = new CapsuleTwo(textures, sizes);
        capsules.add(capsuleTwo);

        int[] textures1 = new int[ResourceIds.capsuleFourIds.length];
        float[] sizes1 = new float[ResourceIds.capsuleFourIds.length];
        GlUtil.loadTextures(context, textures1, sizes1, ResourceIds.capsuleFourIds);
        capsuleFour = new CapsuleFour(textures1, sizes1);
        capsules.add(capsuleFour);

        int[] textures2 = new int[ResourceIds.capsuleOneIds.length];
        float[] sizes2 = new float[ResourceIds.capsuleOneIds.length];
        GlUtil.loadTextures(context, textures2, sizes2, ResourceIds.capsuleOneIds);
        capsuleOne = new CapsuleOne(textures2, sizes2);
        capsules.add(capsuleOne);

        int[] textures3 = new int[ResourceIds.capsuleThreeIds.length];
        float[] sizes3 = new float[ResourceIds.capsuleThreeIds.length];
        GlUtil.loadTextures(context, textures3, sizes3, ResourceIds.capsuleThreeIds);
        capsuleThree = new CapsuleThree(textures3, sizes3);
        capsules.add(capsuleThree);

        // The programs are built after all capsules exist, since both builders loop over capsules
        // to hand out handles.
        createShaderProgramB();

        createShaderProgramA();
    }

}
