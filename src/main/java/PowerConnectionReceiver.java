import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.fortune.batteryalarm.MainActivity;

//lclass para escuchar a la bateria, como se esta cargando la bateria , y efectuar diferentes funciones por este brodcast
public class PowerConnectionReceiver extends BroadcastReceiver {
    public PowerConnectionReceiver() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing status extra defaults to -1, which matches neither charging nor full, so it
        // reads as not charging.
        int status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == android.os.BatteryManager.BATTERY_STATUS_CHARGING ||
                status == android.os.BatteryManager.BATTERY_STATUS_FULL;

        int chargePlug = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, -1);


        // Only the charging case updates the label. MainActivity.instance must already be set when
        // a broadcast arrives.
        if (isCharging) {
            MainActivity.instance.charginInfo.setText("Charging...");
        }

    }
}
