/*
 * Polls the battery level every 10 seconds after being started and sounds the default alarm
 * ringtone once the level reaches MainActivity.instance.progress. onStartCommand loads the
 * ringtone, then handleStart reposts a Runnable on a Handler until the threshold is met, when it
 * plays the sound, cancels its callbacks and stops the service.
 */
package com.example.fortune.batteryalarm;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class FirstService extends Service {
    Ringtone r;
    Uri notification;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        handleStart(intent, startId);

        // The system does not recreate the service if it kills it, so polling ends with the
        // process.
        return START_NOT_STICKY;
    } // disparador de eventos

    void handleStart(Intent intent, int startId) {
        final Handler ha = new Handler();

        ha.postDelayed(new Runnable() {
            @Override
            public void run() {

                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // A null receiver registers nothing and just returns the last sticky battery
                // broadcast.
                Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                float batteryPct = level / (float) scale * 100;
                // Truncates to a whole percent to match the threshold; for example, level 159 of
                // scale 200 gives 79.5, kept as 79.
                batteryPct = (int) batteryPct;
                if (batteryPct >= MainActivity.instance.progress) {
                    if (r.isPlaying()) {

                        // r es la cancion o alarma o lo que sea
                    } else {
                        Log.d("Hola hola", "Perinolas");
                        r.play();
                        ha.removeCallbacks(this);
                        //esto para al thread (un problema mas de android, gastar recursos asi sin mas
                        stopSelf();
                        return;
                    }

                }

                // Reached when the level is below the threshold or the ringtone is already
                // playing, so polling continues.
                ha.postDelayed(this, 10000);


            }
        }, 10000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
