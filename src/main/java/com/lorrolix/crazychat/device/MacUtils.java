/*
 * Returns the MAC address found in the WiFi manager's current connection info, reached through the
 * application context.
 */
package com.lorrolix.crazychat.device;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MacUtils {

    /**
     * The MAC address in WiFi's connection info.
     */
    public static String getMobileMAC(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
