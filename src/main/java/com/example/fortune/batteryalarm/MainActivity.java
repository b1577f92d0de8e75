/*
 * Main screen where the user picks a charge threshold on a circular seek bar and starts or stops
 * FirstService. It publishes itself through the static instance, from which FirstService reads
 * progress on each poll and the charger receiver writes charginInfo and stateBattery.
 * SetBatterState refreshes the charger state, and StartService starts the alarm only while a
 * charger is connected; stopping ends the whole process.
 */
package com.example.fortune.batteryalarm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class MainActivity extends AppCompatActivity {

    Intent alarmService;
    AdView mAdview;
    CircularSeekBar cseekb;
    TextView thresholdText;
    Button btnStart;
    /**
     * 0 while the alarm service has not been started from this screen, 1 after StartService
     * started it.
     */
    private int serviceState;
    public TextView charginInfo;
    private static final int JOB_ID_UPDATE = 0x1000;
    /**
     * Threshold percent read by FirstService; defaults to 80 and holds whole numbers set from the
     * seek bar.
     */
    public float progress;

    /**
     * 1 when Power.isConnected last returned true, 0 otherwise; StartService branches on it.
     */
    public int stateBattery;

    public static MainActivity instance;

    LottieAnimationView startAnim;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);


        // Must be set before SetBatterState runs or any broadcast arrives, since both write
        // through instance. A screen rebuilt for a configuration change, such as a rotation,
        // keeps the previous one's state.
        MainActivity previous = instance != null && instance.isChangingConfigurations() ? instance : null;
        instance = this;

        serviceState = previous == null ? 0 : previous.serviceState;
        progress = previous == null ? 80 : previous.progress; //por defecto la progress
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdview = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();


        mAdview.loadAd(adRequest);
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

        // The same intent is used to start and to stop the service.
        alarmService = new Intent(MainActivity.this, FirstService.class);


        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


        thresholdText = findViewById(R.id.testTest);
        charginInfo = findViewById(R.id.tvCharginInfo);
        startAnim = findViewById(R.id.startAnim);
        btnStart = findViewById(R.id.btnStart);
        cseekb = findViewById(R.id.cseekb);

        SetBatterState();
        thresholdText.setText(((int) progress) + "%");
        // Restores the running look when the state carried over from a previous screen says the
        // service is on.
        if (serviceState == 1) {
            startAnim.playAnimation();
            btnStart.setText("Stop and Exit");
            // Keeps the threshold fixed while the service polls it.
            cseekb.setEnabled(false);
        }
        cseekb.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {

                thresholdText.setText(((int) progress) + "%");
                // Kept as the whole percent that the label shows. For example, 79.6 shows "79%",
                // and a battery at 79% triggers.
                instance.progress = (int) progress;

            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });



    }

    /**
     * Refreshes the charger state first so the choice uses the current plug status. Connected and
     * idle starts the service and locks the seek bar; idle without a charger only shows a toast; a
     * running service is stopped and the process exits whether or not the charger is connected.
     */
    public void StartService(View v) {

        SetBatterState();

        if (stateBattery == 1) {
            switch (serviceState) {
                case 0:
                    startService(alarmService);
                    startAnim.playAnimation();
                    btnStart.setText("Stop and Exit");
                    cseekb.setEnabled(false);
                    // Makes the next tap take the stop path.
                    serviceState = 1;
                    break;
                case 1:
                    stopService(alarmService);
                    startAnim.pauseAnimation();
                    startAnim.clearAnimation();
                    serviceState = 0;
                    // Ends the process, so the activity and the static instance go with it.
                    System.exit(0);
                    break;

            }
        }
        else{
            switch (serviceState){
                case 0:

                    Toast.makeText(getApplicationContext(), "Connect your charger first",Toast.LENGTH_LONG).show();

                    break;
                case 1:
                    stopService(alarmService);
                    startAnim.pauseAnimation();
                    startAnim.clearAnimation();
                    serviceState = 0;
                    System.exit(0);
                    break;
            }
        }
    }

    /**
     * Writes through instance rather than this, which is why onCreate assigns instance before
     * calling it.
     */
    public void SetBatterState(){
        Context context = getApplicationContext();
        boolean isPhoneChargin = Power.isConnected(context);
        if (isPhoneChargin) {
            instance.charginInfo.setText("Phone charger connected");
            instance.stateBattery = 1;
        }

        else{ instance.charginInfo.setText("Phone charger disconnected");
            instance.stateBattery = 0; }

    }


}
