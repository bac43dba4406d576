/*
 * Gathers app and device facts for the rest of the app: package data from PackageManager, hardware
 * and OS values from Build, subscriber ids from TelephonyManager, local audio from MediaStore, a
 * free port, and the WiFi IPv4 address. Several lookups catch their failure and return an empty
 * string, 0 or -1, so a caller still has a value to pass on. getAllSongs signals absence with an
 * empty list, and the IP lookup with null.
 */
package com.lorrolix.crazychat.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Static lookups of the app's package, the device and its WiFi. Lookups that fail give an empty
 * answer instead of throwing, since they feed JS callbacks.
 */
public class DeviceUtil {

    /**
     * Flags of 0 ask for the basic package record, which is enough for versionName and
     * versionCode.
     */
    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 stands for a version code that could not be read.
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getChannel(Context context) {
        try {
            // Reads the CC_CHANNEL meta-data entry of the application. GET_META_DATA is required,
            // or metaData is not filled in; DeviceMgrTest expects "official" here.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CC_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getSystemBrand() {
        return Build.BRAND;
    }

    public static String getSystemDeviceModel() {
        return Build.MODEL;
    }

    public static int getSystemAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getImei(Context context) {
        try {
            // Any exception, such as a SecurityException without READ_PHONE_STATE, gives an empty
            // string. DeviceMgrTest relies on this when the permission is refused.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            // A device with no subscriber id reports null, which is turned into an empty string
            // like a failure.
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static ArrayList<Song> getAllSongs(Context context) {
        ArrayList<Song> songs = new ArrayList<>();
        // Asks for four columns of external audio with no selection and no sort order, so songs
        // come back in the provider's own order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA}, null, null, null);
        // query may return null; the empty list then stands for no songs.
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            Song song = new Song();
            // Each column is found by name, and getColumnIndexOrThrow throws if the provider lacks
            // it.
            song.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
            song.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            song.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            song.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    public static int getFreePort() {
        try {
            // Any failure to obtain a port gives -1, which callers can test for.
            return SysFreePortMgr.custom().getPortAndFree();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getIPAddress(Context context) {
        // Defaults to IPv4, the only kind the two-argument form can return.
        return getIPAddress(context, true);
    }

    /**
     * The WiFi address as dotted text, or null when WiFi is off or has none. WiFi's connection info
     * holds IPv4 only, so useIPv4 false gives null.
     */
    public static String getIPAddress(Context context, boolean useIPv4) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!useIPv4 || wifiManager == null || !wifiManager.isWifiEnabled()) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // Missing connection info counts as 0, the value WiFi reports when no address is assigned,
        // so both cases give null.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }
}
