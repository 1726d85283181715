/*
 * Exercises the game activity through its views, lifecycle and the static SharkInterface bridge,
 * and checks what reached the native side through the float array that engine() returns. Tests
 * build the activity with start, which sets the static firstLoad flag first because resume behaves
 * differently on a first load, then idles the main looper. Static state such as the multi-touch
 * mode, pointer slots, accelerometer registration and bFlipAxis outlives each activity, so tests
 * reset it before relying on it. Private members that have no accessor are reached by reflection.
 */
package com.calvotor.monkeyball;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_GridAds;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

/** The game screen, with the engine stand-in as the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
    /** The stand-in's state: paused, suspended, back presses, accelerometer x y z, width, height, ES 2. */
    private static native float[] engine();

    private static float[] tilt()
    {
        // Indices 3 to 5 of the snapshot are the accelerometer x, y and z.
        return Arrays.copyOfRange(engine(), 3, 6);
    }

    private static ActivityController<SharkWrapper> start(boolean firstLoad)
    {
        SharkWrapper.firstLoad = firstLoad;
        ActivityController<SharkWrapper> c = Robolectric.buildActivity(SharkWrapper.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static LoadingLayout screen(SharkWrapper a)
    {
        // The LoadingLayout holding the GL view must be the main layout's first child; a
        // ClassCastException here means the layout order changed.
        return (LoadingLayout) a.getMainLayout().getChildAt(0);
    }

    private static MotionEvent ev(int action, int... ids)
    {
        PointerProperties[] p = new PointerProperties[ids.length];
        PointerCoords[] xy = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            p[i] = new PointerProperties();
            p[i].id = ids[i];
            xy[i] = new PointerCoords();
            xy[i].x = 10 + i;
            xy[i].y = 20;
        }
        // The action may carry a pointer index in its high bits, as callers build it with
        // ACTION_POINTER_INDEX_SHIFT.
        return obtain(0, 0, action, ids.length, p, xy, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchReachesTheEngineOnlyOnceInited() throws Exception
    {
        SharkWrapper a = start(false).get();
        View gl = screen(a).mGLView;
        // Multi-touch mode and the pointer slots are static, so they are cleared first in case
        // another test left them set.
        SharkInterface.DisableMultiTouchJava();
        SharkInterface.ScreenTouchUp(0, 0, 0);
        SharkInterface.ScreenTouchUp(0, 0, 1);
        // nativeDone and nativeInit are private statics; calling nativeDone first proves a touch
        // before init never marks a pointer down.
        Method done = SharkWrapper.class.getDeclaredMethod("nativeDone");
        Method init = SharkWrapper.class.getDeclaredMethod("nativeInit");
        done.setAccessible(true);
        init.setAccessible(true);
        done.invoke(null);
        gl.dispatchTouchEvent(ev(ACTION_DOWN, 0));
        assertFalse(SharkInterface.IsScreenTouchDown(0));
        init.invoke(null);

        // Single touch: down, up, and a move while up stays up.
        gl.dispatchTouchEvent(ev(ACTION_DOWN, 0));
        assertTrue(SharkInterface.IsScreenTouchDown(0));
        gl.dispatchTouchEvent(ev(ACTION_UP, 0));
        // A move after the finger lifted must not mark the pointer down again in single-touch
        // mode.
        gl.dispatchTouchEvent(ev(ACTION_MOVE, 0));
        assertFalse(SharkInterface.IsScreenTouchDown(0));

        // Multi-touch: a second finger, a move reports every pointer, the second finger lifts.
        SharkInterface.EnableMultiTouchJava();
        gl.dispatchTouchEvent(ev(ACTION_DOWN, 0));
        // Pointer index 1 in the action bits makes this down apply to id 1, the second finger.
        gl.dispatchTouchEvent(ev(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT), 0, 1));
        assertTrue(SharkInterface.IsScreenTouchDown(1));
        // Both slots are lifted directly, so the following move must mark every pointer it carries
        // as down again.
        SharkInterface.ScreenTouchUp(0, 0, 0);
        SharkInterface.ScreenTouchUp(0, 0, 1);
        gl.dispatchTouchEvent(ev(ACTION_MOVE, 0, 1));
        assertTrue(SharkInterface.IsScreenTouchDown(0) && SharkInterface.IsScreenTouchDown(1));
        // Only the pointer at index 1 lifts; id 0 stays down until its own ACTION_UP.
        gl.dispatchTouchEvent(ev(ACTION_POINTER_UP | (1 << ACTION_POINTER_INDEX_SHIFT), 0, 1));
        assertFalse(SharkInterface.IsScreenTouchDown(1));
        assertTrue(SharkInterface.IsScreenTouchDown(0));
        gl.dispatchTouchEvent(ev(ACTION_UP, 0));
        assertFalse(SharkInterface.IsScreenTouchDown(0));
        SharkInterface.DisableMultiTouchJava();
    }

    @Test
    public void tiltIsScaledFlippedAndRotated()
    {
        SharkWrapper a = start(false).get();
        // Disabling first drops any listener left over; enabling twice must still leave exactly
        // one registered listener.
        SharkInterface.DisableAccelerometer();
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        SharkInterface.EnableAccelerometer();
        SharkInterface.EnableAccelerometer();
        assertEquals(1, shadowOf(sm).getListeners().size());

        float g = 9.80665f;
        // Readings are in m/s² as fractions of g. Unflipped, each axis is divided by g and
        // negated, so (0.5g, 0.2g, g) arrives as (-0.5, -0.2, -1). With bFlipAxis, x becomes -y/g
        // and y becomes x/g, giving (-0.2, 0.5, -1). A display at ROTATION_270 negates both again,
        // giving (0.2, -0.5, -1). z is -1 in every case.
        float[] reading = { 0.5f * g, 0.2f * g, g };
        SharkWrapper.bFlipAxis = false;
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, reading).build());
        assertArrayEquals(new float[] { -0.5f, -0.2f, -1f }, tilt(), 1e-4f);
        SharkWrapper.bFlipAxis = true;
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, reading).build());
        assertArrayEquals(new float[] { -0.2f, 0.5f, -1f }, tilt(), 1e-4f);
        shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, reading).build());
        assertArrayEquals(new float[] { 0.2f, -0.5f, -1f }, tilt(), 1e-4f);

        SharkInterface.DisableAccelerometer();
        // The activity itself is the registered SensorEventListener, and disabling removes it.
        assertFalse(shadowOf(sm).hasListener(a));
    }

    @Test
    public void pauseAndResumeOncePerChange()
    {
        // firstLoad is true here, so the first resume must leave the engine paused.
        ActivityController<SharkWrapper> c = start(true);
        SharkWrapper a = c.get();
        GLSurfaceView gl = screen(a).mGLView;
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SharkInterface.DisableAccelerometer();
        SharkInterface.EnableAccelerometer();

        // The first pause sets the paused flag, switches to render-when-dirty, releases
        // keep-screen-on and unregisters the sensor.
        c.pause();
        assertEquals(1f, engine()[0], 0);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
        assertFalse(gl.getKeepScreenOn() || shadowOf(sm).hasListener(a));
        // The mode is set back by hand, so the unchanged mode after a second onPause shows nothing
        // was re-applied.
        gl.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        a.onPause(); // a second pause changes nothing
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());

        // First load: the view resumes, the engine and the sensor wait.
        c.resume();
        assertEquals(1f, engine()[0], 0);
        assertTrue(gl.getKeepScreenOn());
        assertFalse(shadowOf(sm).hasListener(a));

        // With firstLoad cleared, a full cycle resumes the engine and the sensor, and resume
        // itself restores continuous rendering over the mode set by hand.
        SharkWrapper.firstLoad = false;
        c.pause();
        gl.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        c.resume();
        assertEquals(0f, engine()[0], 0);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());
        assertTrue(shadowOf(sm).hasListener(a));

        // Losing focus sets the suspended flag at index 1 and stops continuous rendering;
        // regaining focus restarts it.
        a.onWindowFocusChanged(false);
        assertEquals(1f, engine()[1], 0);
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, gl.getRenderMode());
        a.onWindowFocusChanged(true);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, gl.getRenderMode());
        SharkInterface.DisableAccelerometer();
    }

    @Test
    public void backClosesTheGridElseReachesTheEngineAndMenuIsSwallowed()
    {
        Android_Ads.gridAds = null; // the grid goes into this screen's layout
        SharkWrapper a = start(false).get();
        // The press count is native state that may hold earlier presses, so it is read as a
        // baseline; one down and one up count as a single press.
        float presses = engine()[2];
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(presses + 1, engine()[2], 0);

        Android_Ads.showGridButton();
        ArrayList<View> button = new ArrayList<>();
        // The grid button is found by its content description rather than by id.
        a.getMainLayout().findViewsWithText(button, "grid button", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        assertTrue(Android_GridAds.isGridShown());
        // While the grid is shown, back closes it and the engine's count stays where it was.
        a.onBackPressed();
        assertFalse(Android_GridAds.isGridShown());
        assertEquals(presses + 1, engine()[2], 0);

        // Returning true means the activity consumes the menu key.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void renderingLoadingBarFrameCapAndWait() throws Exception
    {
        SharkWrapper a = start(false).get();
        LoadingLayout layout = screen(a);
        // The renderer is driven directly on the test thread with null GL arguments.
        SharkRenderer r = new SharkRenderer();
        r.onSurfaceCreated(null, null);
        SharkWrapper.firstLoad = true;
        r.onSurfaceChanged(null, 800, 480);
        // Only the first size reaches the engine: after 800x480, the 1024x600 change leaves
        // indices 6 and 7 at 800 and 480.
        r.onSurfaceChanged(null, 1024, 600);
        assertEquals(800f, engine()[6], 0);
        assertEquals(480f, engine()[7], 0);

        // The bar is hidden by hand, and checkRenderState must show it again while rendering is
        // not ready.
        layout.SetLoadingVisibility(false);
        a.checkRenderState(); // still loading
        assertTrue(layout.GetLoadingVisibility());
        long t0 = System.nanoTime();
        for (int i = 0; i < 31; i++)
            r.onDrawFrame(null);
        long ms = (System.nanoTime() - t0) / 1000000;
        // The lower bound enforces the frame cap: 31 frames have 30 gaps, and 30 gaps of at least
        // 16 ms make 480 ms. The 2000 ms bound only catches a stall.
        assertTrue("31 frames in " + ms + " ms", ms >= 480 && ms < 2000);
        a.checkRenderState(); // ready
        assertFalse(layout.GetLoadingVisibility());

        // Any earlier wait dialog is dismissed first. Both calls then run off the main thread, as
        // the engine would make them, and the looper is idled so work they posted has run before
        // each check.
        a.HideWait();
        Thread t = new Thread(SharkInterface::ShowWait);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        assertNotNull(wait.getWindow().getAttributes().token); // the activity's window token
        t = new Thread(SharkInterface::HideWait);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
    }

    @Test
    public void leaving()
    {
        SharkWrapper a = start(false).get();
        // IntendToLeave starts the home screen. The killed-process record is then cleared so only
        // the later notify call can satisfy the kill check.
        a.IntendToLeave();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        ShadowProcess.clearKilledProcesses();
        SharkInterface.NotifyIntentToLeaveJava();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void deviceFacts() throws Exception
    {
        SharkWrapper a = start(false).get();
        assertFalse(a.IsTabletDevice());
        // The default Robolectric device is not a tablet and needs 800x400 assets; the +large
        // qualifier at the end raises this to 1280x800.
        assertEquals(new Point(800, 400), SharkWrapper.GetRequiredAssetSize(a));
        android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Width is always the longer real display side and height the shorter one, matching the
        // sensor-landscape orientation.
        assertEquals(Math.max(dm.widthPixels, dm.heightPixels), SharkInterface.GetScreenWidth());
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels), SharkInterface.GetScreenHeight());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertSame(a.getAssets(), SharkInterface.GetAssetManager());

        Locale old = Locale.getDefault();
        // The default locale is process-wide, so it is restored right after the check.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("de", SharkInterface.GetDeviceLanguage());
        Locale.setDefault(old);

        ConfigurationInfo gles = new ConfigurationInfo();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
        // reqGlEsVersion packs major << 16 | minor, so 0x20000 is 2.0 and 0x10001 is 1.1. With 2.0
        // a new view asks for client version 2; with 1.1 it keeps 0.
        gles.reqGlEsVersion = 0x20000;
        assertTrue(SharkInterface.detectOpenGLES20());
        assertEquals(2, glClientVersion(new DemoGLSurfaceView(a)));
        gles.reqGlEsVersion = 0x10001;
        assertFalse(SharkInterface.detectOpenGLES20());
        assertEquals(0, glClientVersion(new DemoGLSurfaceView(a)));

        // The qualifier changes the configuration for the rest of this test, so the application
        // context is asked for the size.
        RuntimeEnvironment.setQualifiers("+large");
        assertEquals(new Point(1280, 800), SharkWrapper.GetRequiredAssetSize(RuntimeEnvironment.getApplication()));
    }

    /** The EGL client version that the view asks for (0: the default, ES 1). */
    private static int glClientVersion(GLSurfaceView view) throws Exception
    {
        // GLSurfaceView has no getter for this private field, so it is read by reflection.
        Field f = GLSurfaceView.class.getDeclaredField("mEGLContextClientVersion");
        f.setAccessible(true);
        return f.getInt(view);
    }
}
