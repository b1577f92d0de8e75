package com.example.fortune.batteryalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//lclass para escuchar a la bateria, como se esta cargando la bateria , y efectuar diferentes funciones por este brodcast

public class PowerConnectionReceiver extends BroadcastReceiver {
    public PowerConnectionReceiver() {

    }


    /**
     * Re-reads connection state rather than using intent extras and mirrors it into the label and
     * stateBattery. Requires MainActivity.instance to be set.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Boolean isPhoneChargin = Power.isConnected(context);

        if (isPhoneChargin) {
            MainActivity.instance.charginInfo.setText("Cargador Conectado");
            MainActivity.instance.stateBattery = 1;

        }
        else{ MainActivity.instance.charginInfo.setText("Cargador Desconectado");
            MainActivity.instance.stateBattery = 0; }


    }
}
