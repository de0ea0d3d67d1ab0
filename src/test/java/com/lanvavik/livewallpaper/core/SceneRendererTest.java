/*
 * Runs SceneRenderer under Robolectric with GlRecorder in place of GL, checking which capsule each
 * time of day shows, that draws use the handles of the right program, that the choice is renewed
 * on a 20 minute tick, that hiding stops ticks and animation, and that the wallpaper engine wires
 * and releases it. The clock is moved by changing the default time zone, and sun times are written
 * straight into the renderer's private fields, so results do not depend on the real date.
 */
package com.lanvavik.livewallpaper.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.lanvavik.livewallpaper.astro.SolarTime;
import com.lanvavik.livewallpaper.capsule.CapsuleBase;
import com.lanvavik.livewallpaper.capsule.CapsuleFour;
import com.lanvavik.livewallpaper.capsule.CapsuleOne;
import com.lanvavik.livewallpaper.capsule.CapsuleThree;
import com.lanvavik.livewallpaper.capsule.CapsuleTwo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavik.com.preview.TestFields;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlRecorder.class)
public class SceneRendererTest {
    // The texture program is created first, then the colour program.
    private static final List<String> SPRITE_CALLS = Arrays.asList("float3 vPosition@1 in 1",
            "short2 a_texCoord@1 in 1", "matrix uMVPMatrix@1 in 1", "sampler s_texture@1 in 1",
            "draw in 1");
    /**
     * One particle draw in program 2: position as three floats and colour as four.
     */
    private static final List<String> PARTICLE_CALLS = Arrays.asList("float3 vPosition@2 in 2",
            "float4 a_Color@2 in 2", "matrix uMVPMatrix@2 in 2", "draw in 2");

    /**
     * Saved because setClock changes the JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final List<SceneRenderer> renderers = new ArrayList<>();

    @After
    public void tearDown() {
        // Releases each renderer that start made, then restores the zone.
        for (SceneRenderer renderer : renderers) {
            renderer.onRelease();
        }
        TimeZone.setDefault(zone);
    }

    /** Sets the default time zone so that the local time of day is now hour:minute. */
    static void setClock(int hour, int minute) {
        // The offset is the wanted minute of day minus the UTC minute, folded into -720 to 719.
        // Example: UTC 20:00 (1200) and 12:30 (750) give -450, so GMT-07:30; UTC 23:00 and 02:30
        // give ((150 - 1380) % 1440 + 2160) % 1440 - 720 = 210, so GMT+03:30.
        long day = TimeUnit.DAYS.toMinutes(1);
        long utc = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis()) % day;
        // Java's % keeps the sign of the left side, so adding day makes the value non-negative
        // before the final fold.
        long offset = ((hour * 60 + minute - utc) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** A renderer with the given sun times, run as the GL thread runs it, with its first tick. */
    private SceneRenderer start(int sunrise, int dawn, int dusk, int sunset) throws Exception {
        // Reset before construction so program and texture numbers start at 1 for each renderer.
        GlRecorder.reset();
        SceneRenderer renderer = new SceneRenderer(RuntimeEnvironment.getApplication());
        renderers.add(renderer);
        // Set after construction, replacing the times the constructor computed, and before the
        // surface is created.
        setTimes(renderer, sunrise, dawn, dusk, sunset);
        renderer.setVisible(true);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        ShadowLooper.idleMainLooper();
        return renderer;
    }

    private static void setTimes(SceneRenderer renderer, int sunrise, int dawn, int dusk,
            int sunset) throws Exception {
        TestFields.set(renderer, "sunrise", new SolarTime(sunrise, 0));
        TestFields.set(renderer, "dawn", new SolarTime(dawn, 0));
        TestFields.set(renderer, "dusk", new SolarTime(dusk, 0));
        TestFields.set(renderer, "sunset", new SolarTime(sunset, 0));
    }

    private static CapsuleBase shown(SceneRenderer renderer) {
        CapsuleBase shown = null;
        for (CapsuleBase capsule : renderer.capsules) {
            if (capsule.isVisible()) {
                // Fails if two capsules are visible at once; returns null if none is.
                assertEquals("one capsule at a time", null, shown);
                shown = capsule;
            }
        }
        return shown;
    }

    /** Draws a frame; returns the calls, each sprite and particle call as the programs wire it. */
    private static List<String> drawFrame(SceneRenderer renderer) {
        // Cleared first so the list holds only this frame's calls.
        GlRecorder.calls.clear();
        GlRecorder.matrices.clear();
        renderer.onDrawFrame(null);
        // Copied because the next frame clears GlRecorder.calls.
        return new ArrayList<>(GlRecorder.calls);
    }

    /**
     * Sun times 5, 8, 15 and 18 mark four windows; hour picks one, and sprites is how many program
     * 1 draws the frame must hold.
     */
    private void assertScene(int hour, Class<?> capsule, int sprites) throws Exception {
        setClock(hour, 30);
        SceneRenderer renderer = start(5, 8, 15, 18);
        assertEquals(hour + ":30", capsule, shown(renderer).getClass());
        // Waits for the particle scenes' first particles.
        List<String> calls = drawFrame(renderer);
        // Polls up to 50 times at 100 ms, five seconds in all, until program 2 draws.
        for (int i = 0; i < 50 && !calls.contains("draw in 2"); i++) {
            Thread.sleep(100);
            calls = drawFrame(renderer);
        }
        // Each sprite ends in exactly one draw in program 1, so this counts sprites.
        assertEquals(sprites, calls.stream().filter("draw in 1"::equals).count());
        // Removing sprite calls from the set must leave exactly the particle calls, so no call
        // uses a handle from the other program and every scene draws particles.
        HashSet<String> particleCalls = new HashSet<>(calls);
        particleCalls.removeAll(SPRITE_CALLS);
        assertEquals(new HashSet<>(PARTICLE_CALLS), particleCalls);
        assertTrue(calls.containsAll(SPRITE_CALLS));
    }

    @Test
    public void eachTimeOfDayDrawsItsCapsuleWithTheProgramsHandles() throws Exception {
        // 06:30 falls between sunrise and dawn, 12:30 between dawn and dusk, 16:30 between dusk
        // and sunset, 22:30 and 02:30 between sunset and sunrise. Sprite counts match the
        // capsules' ResourceIds lengths: 5, 4, 3 and 4.
        assertScene(6, CapsuleTwo.class, 5);
        assertScene(12, CapsuleFour.class, 4);
        assertScene(16, CapsuleOne.class, 3);
        assertScene(22, CapsuleThree.class, 4);
        assertScene(2, CapsuleThree.class, 4);
    }

    @Test
    public void windowsRunThroughMidnight() throws Exception {
        setClock(23, 30);
        // SolarTime wraps 25, 30 and 33 to 01:00, 06:00 and 09:00, so sunrise 22:00 to dawn 01:00
        // spans midnight and holds 23:30 and 00:30, while 02:30 lies between dawn and dusk.
        assertSame(CapsuleTwo.class, shown(start(22, 25, 30, 33)).getClass());
        setClock(0, 30);
        assertSame(CapsuleTwo.class, shown(start(22, 25, 30, 33)).getClass());
        setClock(2, 30);
        assertSame(CapsuleFour.class, shown(start(22, 25, 30, 33)).getClass());
    }

    @Test
    public void capsuleIsCheckedAgainEveryTwentyMinutes() throws Exception {
        setClock(12, 30);
        SceneRenderer renderer = start(5, 8, 15, 18);
        CapsuleBase day = shown(renderer);
        // With sunrise now 13:00 and sunset 16:00, 12:30 lies in the night window, but nothing
        // changes until the next tick.
        setTimes(renderer, 13, 14, 15, 16);
        // Only the looper's clock advances, so the time of day stays 12:30; at 19 minutes the tick
        // has not fired, at 20 it has.
        ShadowLooper.idleMainLooper(19, TimeUnit.MINUTES);
        assertSame(day, shown(renderer));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertSame(CapsuleThree.class, shown(renderer).getClass());
    }

    @Test
    public void sunTimesAreComputedForTheLocation() throws Exception {
        // The renderer computes sun times in its constructor, so the zone must be set before it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Pontianak"));
        SceneRenderer renderer = new SceneRenderer(RuntimeEnvironment.getApplication());
        long sunrise = ((SolarTime) TestFields.get(renderer, "sunrise")).getMillisOfDay();
        long sunset = ((SolarTime) TestFields.get(renderer, "sunset")).getMillisOfDay();
        long hour = TimeUnit.HOURS.toMillis(1);
        // Near the equator, a little east of the zone's meridian: about 05:20 and 17:30.
        assertTrue("sunrise " + sunrise / 60000, sunrise > 4.5 * hour && sunrise < 6 * hour);
        assertTrue("sunset " + sunset / 60000, sunset > 17 * hour && sunset < 18.5 * hour);
        // Dawn is three hours after sunrise and dusk three hours before sunset: sunrise 05:20
        // gives dawn 08:20.
        assertEquals(sunrise + 3 * hour,
                ((SolarTime) TestFields.get(renderer, "dawn")).getMillisOfDay());
        assertEquals(sunset - 3 * hour,
                ((SolarTime) TestFields.get(renderer, "dusk")).getMillisOfDay());
    }

    @Test
    public void hiddenSceneStopsTicksAndAnimations() throws Exception {
        setClock(12, 30);
        SceneRenderer renderer = start(5, 8, 15, 18);
        CapsuleFour day = (CapsuleFour) shown(renderer);
        drawFrame(renderer);
        List<float[]> before = new ArrayList<>(GlRecorder.matrices);
        // Frames 300 ms apart must differ, so animation follows elapsed time while shown.
        Thread.sleep(300);
        drawFrame(renderer);
        assertNotEquals("animates while visible", flatten(before), flatten(GlRecorder.matrices));

        renderer.setVisible(false);
        // A zero next task time means nothing is queued on the main looper, so the 20 minute tick
        // is gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // The hidden renderer issues no GL calls for a frame.
        assertTrue(drawFrame(renderer).isEmpty());
        Thread.sleep(100);
        GlRecorder.matrices.clear();
        // Drawing the capsule directly bypasses the renderer, so equal matrices 300 ms apart show
        // the animation itself is paused.
        day.draw();
        before = new ArrayList<>(GlRecorder.matrices);
        Thread.sleep(300);
        GlRecorder.matrices.clear();
        day.draw();
        assertEquals("still while hidden", flatten(before), flatten(GlRecorder.matrices));
    }

    /**
     * float[] compares by reference, so each matrix becomes a string to compare values.
     */
    private static List<String> flatten(List<float[]> matrices) {
        List<String> list = new ArrayList<>();
        for (float[] matrix : matrices) {
            list.add(Arrays.toString(matrix));
        }
        return list;
    }

    @Test
    public void wallpaperEngineRendersOnItsSurfaceAndReleasesOnDestroy() throws Exception {
        GlRecorder.reset();
        // The engine builds a CorePreview on the engine's own surface holder, reached here through
        // private fields.
        WallpaperService service = Robolectric.setupService(CoreWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        CorePreview preview = (CorePreview) TestFields.get(engine, "preview");
        assertSame(engine.getSurfaceHolder(), preview.getHolder());
        SceneRenderer renderer = (SceneRenderer) TestFields.get(preview, "renderer");

        engine.onVisibilityChanged(true);
        setClock(12, 30);
        // The surface callbacks are called directly, as start does.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        ShadowLooper.idleMainLooper();
        assertFalse(drawFrame(renderer).isEmpty());
        engine.onVisibilityChanged(false);
        assertTrue(drawFrame(renderer).isEmpty());

        engine.onDestroy();
        // 16 textures, the sum of all four ResourceIds arrays, are created, and onDestroy deletes
        // every one.
        assertEquals(GlRecorder.textures, GlRecorder.deletedTextures);
        assertEquals(16, GlRecorder.textures);
    }
}
