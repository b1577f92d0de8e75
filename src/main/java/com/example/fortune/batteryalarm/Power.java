/*
 * Tells whether the device is on external power by reading the plug field of the latest sticky
 * battery broadcast.
 */
package com.example.fortune.batteryalarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class Power {

    /**
     * True when the last sticky battery intent says the phone is plugged to AC, USB or wireless.
     */
    public static boolean isConnected(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra gives -1, which matches no plug constant and so counts as not connected.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB
                || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }
}
