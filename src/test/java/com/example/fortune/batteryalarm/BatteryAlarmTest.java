/*
 * Robolectric tests that drive the battery alarm app through its launcher activity, seek bar,
 * start button, service and broadcast receivers. Each test first posts a sticky
 * ACTION_BATTERY_CHANGED intent through battery(), since Power.isConnected reads plug state from
 * that intent and the service's level check follows it too. Seek-bar touches go through the
 * CircularSeekBar stub, whose angle maths turns a touch position into progress. Delayed work on
 * the main looper runs only when a test idles or advances it. The tests read fields of
 * MainActivity and FirstService directly, so those must stay at least package-visible.
 */
package com.example.fortune.batteryalarm;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.security.Permission;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BatteryAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With the scale fixed at 200, a level of 100 means 50%, 160 means 80% and 159 means 79.5%.
     */
    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 200).putExtra(EXTRA_PLUGGED, plugged));
    }

    /**
     * The plug state is posted before the activity is built, so its charger text reflects it at
     * creation. The class comes from the manifest's launcher intent, so it must be MainActivity or
     * a subclass, or asSubclass throws ClassCastException.
     */
    private MainActivity start(int plugged) throws Exception {
        battery(100, plugged);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    /**
     * Sends a down and an up at the same point and time; the stub reports progress on both and
     * starts and stops tracking around them.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensWithChargerStateAndDefaultThreshold() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_USB);
        assertEquals("Phone charger connected", main.charginInfo.getText().toString());
        assertEquals("80%", main.thresholdText.getText().toString());
        assertEquals("Phone charger disconnected", start(0).charginInfo.getText().toString());
    }

    @Test
    public void touchOnSeekBarSetsThreshold() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_AC);
        // At x = 0 and half the height the stub computes atan2(-w/2, 0) = -90°, which wraps to
        // 270°, and 270 / 3.6 gives 75.
        touch(main.cseekb, 0, main.cseekb.getHeight() / 2f);
        assertEquals(75, main.progress, 0.01);
        assertEquals("75%", main.thresholdText.getText().toString());
    }

    @Test
    public void startWithChargerStartsAlarmAndLocksThreshold() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_AC);
        touch(main.cseekb, 0, main.cseekb.getHeight() / 2f);
        main.btnStart.performClick();
        assertEquals(FirstService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(main.startAnim.isAnimating());
        assertEquals("Stop and Exit", main.btnStart.getText().toString());
        // A touch at the right edge would give atan2(w/2, 0) = 90°, which is progress 25, so
        // keeping 75 shows the seek bar ignores touches while the alarm runs.
        touch(main.cseekb, main.cseekb.getWidth(), main.cseekb.getHeight() / 2f);
        assertEquals(75, main.progress, 0.01);
        main.recreate(); // as on a rotation
        // Idling runs the work posted by recreate before MainActivity.instance is read; the new
        // instance must keep the running state and the threshold.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(main, MainActivity.instance);
        main = MainActivity.instance;
        assertEquals("Stop and Exit", main.btnStart.getText().toString());
        assertEquals("75%", main.thresholdText.getText().toString());
        touch(main.cseekb, main.cseekb.getWidth(), main.cseekb.getHeight() / 2f);
        assertEquals(75, main.progress, 0.01);
    }

    @Test
    public void startWithoutChargerOnlyAsksForIt() throws Exception {
        start(0).btnStart.performClick();
        assertEquals("Connect your charger first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void secondPressStopsAlarmAndExits() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_AC);
        main.btnStart.performClick();
        // This turns System.exit into a SecurityException, so the exit path can be checked without
        // ending the test JVM. checkPermission allows everything else, including removing this
        // manager in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.btnStart.performClick();
            fail("no exit");
        } catch (IllegalStateException e) {
            // The test expects the refused exit to arrive as the cause of a cause of the
            // IllegalStateException thrown from performClick, with status 0.
            assertEquals("exit 0", e.getCause().getCause().getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Although the exit was refused, the service must already be stopped and the animation
        // halted, so the app does both before calling exit.
        assertEquals(FirstService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.startAnim.isAnimating());
    }

    @Test
    public void alarmRingsOnceThresholdIsReached() throws Exception {
        start(BATTERY_PLUGGED_AC);
        // Registers the default alarm tone as 1000 ms of media with no preparation delay, so the
        // shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // 159 of 200 is 79.5%, just under the default 80%, so after 10 s of looper time the tone
        // must be silent and the service still running.
        battery(159, BATTERY_PLUGGED_AC);
        FirstService service = Robolectric.buildService(FirstService.class).create().startCommand(0, 1).get();
        // idleFor advances the shadow clock and runs the delayed main-looper tasks that fall due
        // in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(service.r.isPlaying());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // 160 of 200 is exactly 80%, so reaching the threshold, not only passing it, must ring the
        // tone and make the service stop itself.
        battery(160, BATTERY_PLUGGED_AC);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(service.r.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void chargerBroadcastsReachManifestReceiver() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_AC);
        // The sticky intent is updated before the power broadcast, so anything that reads plug
        // state in response sees the new value.
        battery(100, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is in Spanish, unlike the English text set at launch, so this
        // assertion pins the receiver's own strings.
        assertEquals("Cargador Desconectado", main.charginInfo.getText().toString());
        assertEquals(0, main.stateBattery);
        battery(100, BATTERY_PLUGGED_WIRELESS);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cargador Conectado", main.charginInfo.getText().toString());
        // With the wireless charger now in the sticky intent, Start must start the service instead
        // of asking for a charger.
        main.btnStart.performClick();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void rootReceiverShowsChargingForChargingOrFull() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_AC);
        // The receiver class is in the unnamed package, so it is loaded by name and registered at
        // run time; newInstance needs a public no-argument constructor.
        app.registerReceiver((BroadcastReceiver) Class.forName("PowerConnectionReceiver").newInstance(),
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        for (int status : new int[] {BATTERY_STATUS_CHARGING, BATTERY_STATUS_FULL}) {
            // Clearing the text first shows that this broadcast is what wrote it.
            main.charginInfo.setText("");
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_STATUS, status));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Charging...", main.charginInfo.getText().toString());
        }
        main.charginInfo.setText("");
        // A plain broadcast with no EXTRA_STATUS must leave the text untouched; being non-sticky,
        // it also leaves the sticky plug state from start in place.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", main.charginInfo.getText().toString());
    }

    @Test
    public void powerIsConnectedOnlyWhenPlugged() {
        for (int plugged : new int[] {BATTERY_PLUGGED_AC, BATTERY_PLUGGED_USB, BATTERY_PLUGGED_WIRELESS}) {
            battery(100, plugged);
            assertTrue(Power.isConnected(app));
        }
        // Plugged 0 means running on battery and matches none of the three constants.
        battery(100, 0);
        assertFalse(Power.isConnected(app));
    }
}
