/*
 * Drives the level app under Robolectric. The launch test follows Splash to BeforeMain to
 * MainActivity. The other tests open MainActivity, feed it accelerometer readings and check ball
 * offsets, ball images, angle labels, the looping beep, the mute icon, holding the screen and
 * lifecycle cleanup. setUp registers an accelerometer and a media-info provider before each test.
 * openMain must run before send, tilt, view or touch, since they read its activity. Readings reach
 * every registered listener through the shadow sensor manager.
 */
package com.raltelix.testingaccanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** What a phone gives the app and Robolectric does not: an accelerometer and playable media. */
    static SensorManager giveHostParts() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor, getDefaultSensor in send would find no accelerometer to put on the
        // events it builds.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every data source is answered with empty media info, so MediaPlayer calls in the shadow
        // find info for whatever resource they are given.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        return sensorManager;
    }

    /** Waits for the next activity the app starts, as Splash starts one from its own thread. */
    static Intent nextStarted(long timeoutMs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Polls every 20 ms until the deadline passes, then returns null, so a missing start shows
        // up as a failed assertion rather than a hang.
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
        }
        return null;
    }

    private SensorManager sensorManager;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        sensorManager = giveHostParts();
    }

    private void openMain() {
        // setup() runs create, start and resume, so the activity is in the state a user would see.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** A reading as the accelerometer sends it. */
    private void send(float x, float y) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, 9.8f}).build());
    }

    /** A reading, then time for the animations to end. */
    private void tilt(float x, float y) {
        send(x, y);
        // One second of main-looper time lets the ball animations reach their end values before
        // the translations are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private int shown(int id) {
        // Compares the resource id the drawable was loaded from, so assertions can name R.drawable
        // ids directly.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void touch(int action) {
        // The event is at (10, 10) with down and event times of 0; only the action differs between
        // calls.
        view(R.id.touch_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    @Test
    public void launcherOpensSplashThenBeforeMainThenMainActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent must resolve to Splash for the rest of the chain to start.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());

        long start = System.nanoTime();
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        assertEquals(1, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
        Intent toBeforeMain = nextStarted(10000);
        // Measured in real time because the wait runs on Splash's own thread, not on the looper;
        // the start must come at least three seconds after setup.
        assertTrue(System.nanoTime() - start >= 3_000_000_000L);
        assertEquals(BeforeMain.class.getName(), toBeforeMain.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        BeforeMain beforeMain = Robolectric.buildActivity(BeforeMain.class, toBeforeMain).setup().get();
        // BeforeMain starts MainActivity inside onCreate, so the intent is already queued and no
        // polling is needed.
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(beforeMain.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(main.findViewById(R.id.center_ball).isShown());
    }

    @Test
    public void tiltMovesTheBallsUnlessBothAxesReadAboveNine() {
        openMain();
        tilt(1f, -0.5f);
        // Each reading shows up as 50 times its value: 1 gives 50 and -0.5 gives -25, on the side
        // balls and on the centre ball alike.
        assertEquals(50f, view(R.id.hor_ball).getTranslationX(), 0);
        assertEquals(-25f, view(R.id.vert_ball).getTranslationY(), 0);
        assertEquals(50f, view(R.id.center_ball).getTranslationX(), 0);
        assertEquals(-25f, view(R.id.center_ball).getTranslationY(), 0);

        // With both axes above nine the reading is ignored, so the offsets from the previous tilt
        // must stay as they were.
        tilt(9.5f, 9.5f);
        assertEquals(50f, view(R.id.hor_ball).getTranslationX(), 0);
        assertEquals(-25f, view(R.id.vert_ball).getTranslationY(), 0);
    }

    @Test
    public void anAxisWithinLevelShowsItsBallRedAndTheCentreNeedsBoth() {
        openMain();
        // A reading of magnitude 0.2 counts as level and 0.3 does not; the centre turns red only
        // when both axes are level.
        tilt(0.2f, -0.2f);
        assertEquals(R.drawable.red_ball, shown(R.id.hor_ball));
        assertEquals(R.drawable.red_ball, shown(R.id.vert_ball));
        assertEquals(R.drawable.red_ball, shown(R.id.center_ball));

        tilt(-0.2f, 0.3f);
        assertEquals(R.drawable.red_ball, shown(R.id.hor_ball));
        assertEquals(R.drawable.center, shown(R.id.vert_ball));
        assertEquals(R.drawable.center, shown(R.id.center_ball));

        tilt(-0.3f, 0.2f);
        assertEquals(R.drawable.center, shown(R.id.hor_ball));
        assertEquals(R.drawable.red_ball, shown(R.id.vert_ball));
        assertEquals(R.drawable.center, shown(R.id.center_ball));
    }

    @Test
    public void labelsShowTheReadingTimesTenWithinATenthOfASecond() {
        openMain();
        send(1.5f, 0.3f);
        // A tenth of a second of looper time is enough for the labels to update; Y is shown
        // negated, so 0.3 reads as -3.0°.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("X : 15.0°", ((TextView) view(R.id.angle_x)).getText().toString());
        assertEquals("Y : -3.0°", ((TextView) view(R.id.angle_y)).getText().toString());
    }

    @Test
    public void theBeepLoopsAtLevelAndPausesOffLevel() {
        openMain();
        tilt(0.1f, 0.1f);
        assertTrue(main.mediaPlayer.isLooping());
        assertTrue(main.mediaPlayer.isPlaying());
        tilt(2f, 0.1f);
        // An off-level reading of 2 on x pauses the beep while leaving the player in place.
        assertFalse(main.mediaPlayer.isPlaying());
    }

    @Test
    public void theSoundIconMutesAndUnmutes() {
        openMain();
        MediaPlayer first = main.mediaPlayer;
        // Muting releases the player to END and leaves the field null, so later level readings
        // play nothing until the icon is clicked again and a new player is made.
        view(R.id.sound_icon).performClick();
        assertEquals(R.drawable.sound_off, shown(R.id.sound_icon));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        tilt(0.1f, 0.1f);
        assertNull(main.mediaPlayer);

        view(R.id.sound_icon).performClick();
        assertEquals(R.drawable.sound_on, shown(R.id.sound_icon));
        tilt(0.1f, 0.1f);
        assertTrue(main.mediaPlayer.isPlaying());
    }

    @Test
    public void holdingTheScreenFreezesTheLevelUntilReleased() {
        openMain();
        TextView hold = (TextView) view(R.id.hold_txt);
        touch(MotionEvent.ACTION_DOWN);
        // Pressing unregisters the activity from the sensor manager, so the tilt below reaches no
        // listener and the ball stays at 0.
        assertFalse(shadowOf(sensorManager).hasListener(main));
        assertEquals("Holding...", hold.getText().toString());
        assertEquals(Color.RED, hold.getCurrentTextColor());
        touch(MotionEvent.ACTION_MOVE);
        assertFalse(shadowOf(sensorManager).hasListener(main));
        assertEquals("Holding...", hold.getText().toString());
        tilt(1f, 1f);
        assertEquals(0f, view(R.id.hor_ball).getTranslationX(), 0);

        touch(MotionEvent.ACTION_UP);
        // Releasing registers the activity again, and the same tilt of 1 then moves the ball to
        // 50.
        assertTrue(shadowOf(sensorManager).hasListener(main));
        assertEquals("", hold.getText().toString());
        tilt(1f, 1f);
        assertEquals(50f, view(R.id.hor_ball).getTranslationX(), 0);
    }

    @Test
    public void pauseStopsListeningAndTheBeepResumeStartsBothAndDestroyReleasesThePlayerAndLabels() {
        openMain();
        MediaPlayer player = main.mediaPlayer;
        tilt(0.1f, 0.1f);
        controller.pause();
        // Pausing unregisters the listener and pauses the player; resume registers it again, and a
        // level reading restarts that same player.
        assertFalse(shadowOf(sensorManager).hasListener(main));
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(main));
        tilt(0.1f, 0.1f);
        assertTrue(player.isPlaying());
        controller.pause().stop().destroy();
        // Destroy must release the player and remove the pending label runnable from the handler.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(main.handler.hasCallbacks(main.runnable));
    }
}
