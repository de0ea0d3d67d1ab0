/*
 * Base for each time-of-day capsule. It holds the sprites and the optional particle scene that a
 * subclass builds, and passes every GL handle, program, scale and time setting on to them.
 * SceneRenderer calls these setters once its shaders are linked, and calls setScale on each
 * surface change. It keeps two visibility flags apart: setVisible marks which capsule the clock
 * picked. onVisibilityChanged passes on whether the wallpaper itself is shown, and does nothing
 * for a capsule that is not picked.
 */
package com.lanvavik.livewallpaper.capsule;

import android.opengl.GLES20;

import com.lanvavik.livewallpaper.astro.SolarTime;
import com.lanvavik.livewallpaper.gl.BaseSprite;
import com.lanvavik.livewallpaper.util.GlUtil;
import com.lanvavik.livewallpaper.gl.scene.GlScene;

import java.util.ArrayList;
import java.util.List;

/**
 * One time-of-day scene: a list of textured sprites plus an optional GlScene. The sprites take
 * their handles from the texture program and the scene, through the setScene setters and
 * setColorHandle, from the color program.
 */
public abstract class CapsuleBase {
    protected boolean visible;

    protected GlScene scene;
    /**
     * Holds the state last pushed to the children and starts false. The first change setVisible
     * acts on is therefore to true, so the executor made by scene.setRunning(true) exists before
     * this path ever calls setRunning(false).
     */
    private boolean lastVisible;
    /**
     * GL texture names owned by this capsule. release deletes all of them, so each subclass
     * constructor must set this array.
     */
    protected int[] textureIds;
    protected List<BaseSprite> shapes = new ArrayList<BaseSprite>();
    protected SolarTime startTime, endTime;
    protected float[] sizes;

    public void setScale(float scale) {
        for (BaseSprite bs : shapes) {
            bs.updateView(scale);
        }
        if (scene != null) {
            scene.setFrustumSize(scale);
        }
    }

    public void setMvpHandle(int mvpHandle) {
        for (BaseSprite bs : shapes) {
            bs.setMvpHandle(mvpHandle);
        }
    }

    public void setTimes(SolarTime startTime, SolarTime endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Acts only when the flag differs from lastVisible, so a tick that keeps the same capsule does
     * not restart its scene. Times are re-sent on each switch so the sprites see the current dawn
     * and dusk.
     */
    public void setVisible(boolean visibility) {
        visible = visibility;

        if (visible != lastVisible) {
            for (BaseSprite bs : shapes) {
                bs.onVisibilityChanged(visible);
            }
            for (BaseSprite bs : shapes) {
                bs.setTimes(startTime, endTime);
            }

            if (scene != null) {
                scene.setRunning(visible);
            }

            lastVisible = visible;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void release() {
        for (BaseSprite bs : shapes) {
            bs.release();
        }
        if (scene != null) {
            scene.release();
        }
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GlUtil.checkGlError("CapsuleRenderer release() error");
    }

    public void setSceneMvpHandle(int mvpHandle) {
        if (scene != null) {
            scene.setMvpHandle(mvpHandle);
        }
    }

    public void onVisibilityChanged(boolean visibility) {
        if (isVisible()) {
            for (BaseSprite bs : shapes) {
                bs.setVisible(visibility);
            }
            for (BaseSprite bs : shapes) {
                bs.setTimes(startTime, endTime);
            }

            if (scene != null) {
                scene.onVisibilityChanged(visibility);
            }
        }
    }

    public void setPositionHandle(int positionHandle) {
        for (BaseSprite bs : shapes) {
            bs.setPositionHandle(positionHandle);
        }
    }

    public void setScenePositionHandle(int positionHandle) {
        if (scene != null) {
            scene.setPositionHandle(positionHandle);
        }
    }

    public void setColorHandle(int colorHandle) {
        if (scene != null) {
            scene.setColorHandle(colorHandle);
        }
    }

    public void setTextureCoordHandle(int texCoordHandle) {
        for (BaseSprite bs : shapes) {
            bs.setTexCoordHandle(texCoordHandle);
        }
    }

    public void setTextureHandle(int textureHandle) {
        for (BaseSprite bs : shapes) {
            bs.setSamplerHandle(textureHandle);
        }
    }

    public void setProgram(int program) {
        for (BaseSprite bs : shapes) {
            bs.setProgram(program);
        }
    }

    public void setSceneProgram(int program) {
        if (scene != null) {
            scene.setProgram(program);
        }
    }

}
