/*
 * Checks OrbitSprite's place on its arc for a time between dawn and dusk, and that loaded textures
 * record their image's width to height. Sun times go in through setTimes and the result is read
 * from the private offsetX and offsetY fields; the clock is moved with SceneRendererTest.setClock.
 */
package com.lanvavik.livewallpaper.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lanvavik.livewallpaper.astro.SolarTime;
import com.lanvavik.livewallpaper.capsule.shape4.OrbitSprite;
import com.lanvavik.livewallpaper.util.GlUtil;
import com.lanvavik.livewallpaper.util.ResourceIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavik.com.preview.TestFields;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final OrbitSprite sun = new OrbitSprite(1, 1f);

    @After
    public void tearDown() {
        sun.release();
        TimeZone.setDefault(zone);
    }

    private float[] sunOffset(int dawnHour, int duskHour) throws Exception {
        // Both times fall at half past the hour, so with the clock at 12:30 the elapsed share
        // comes out in whole quarters.
        sun.setTimes(new SolarTime(dawnHour, 30), new SolarTime(duskHour, 30));
        return new float[] {(float) TestFields.get(sun, "offsetX"),
                (float) TestFields.get(sun, "offsetY")};
    }

    @Test
    public void sunOrbitFollowsTheTimeBetweenDawnAndDusk() throws Exception {
        SceneRendererTest.setClock(12, 30);
        // Ignored until the sprite's capsule is the active one.
        assertArrayEquals(new float[] {0, 0}, sunOffset(11, 13), 0.001f);
        // Once active, setTimes moves the sun: 11:30 to 13:30 puts 12:30 half way, 09:30 to 13:30
        // three quarters; both expected pairs lie 1.5 from the centre.
        sun.onVisibilityChanged(true);
        // Half way from 50 to 130 degrees: straight up.
        assertArrayEquals(new float[] {0, 1.5f}, sunOffset(11, 13), 0.001f);
        // Three quarters of the way: 110 degrees.
        assertArrayEquals(new float[] {0.513f, 1.41f}, sunOffset(9, 13), 0.001f);
        // Half way through a window that runs through midnight.
        SceneRendererTest.setClock(0, 30);
        // From 23:30 to 01:30, 00:30 is again half way, so the window is measured across midnight.
        assertArrayEquals(new float[] {0, 1.5f}, sunOffset(23, 1), 0.001f);
    }

    @Test
    public void texturesTakeTheirImagesProportions() {
        int[] textures = new int[ResourceIds.capsuleFourIds.length];
        float[] sizes = new float[textures.length];
        // This class has no GlRecorder shadow, so GL calls go to Robolectric's own GLES20; the
        // sizes come from the decoded bitmaps.
        GlUtil.loadTextures(RuntimeEnvironment.getApplication(), textures, sizes,
                ResourceIds.capsuleFourIds);
        // The sky is 36 by 64 pixels, the sun 32 by 32.
        assertEquals(0.5625f, sizes[0], 0.0001f);
        assertEquals(1f, sizes[1], 0.0001f);
    }
}
