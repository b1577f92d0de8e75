package com.example.fortune.batteryalarm;

import static android.os.BatteryManager.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(EXTRA_LEVEL, level).putExtra(EXTRA_SCALE, 200).putExtra(EXTRA_PLUGGED, plugged));
    }

    private MainActivity start(int plugged) throws Exception {
        battery(100, plugged);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    @Test
    public void opensWithChargerStateAndDefaultThreshold() throws Exception {
        MainActivity main = start(BATTERY_PLUGGED_USB);
        assertEquals("Phone charger connected", main.charginInfo.getText().toString());
        assertEquals("80%", main.testText.getText().toString());
        assertEquals("Phone charger disconnected", start(0).charginInfo.getText().toString());
    }
}
