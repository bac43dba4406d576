/*
 * Exposes device details, app version data, local songs, an update download and interval timers to
 * React Native JavaScript through callbacks. The Context, IMEI and pending IMEI callback are
 * static and so shared by every instance, and init must supply the Context before the rn getters
 * answer. The IMEI flow expects onStartRequestImeiPermissions, then initImei, and parks any
 * rnGetImei call made in between until initImei runs. Timers live in a per-instance map keyed by
 * an increasing integer that JavaScript receives and later passes back to attach a callback or
 * clear the timer.
 */
package com.lorrolix.crazychat.device;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class DeviceMgr extends ReactContextBaseJavaModule {
    private static Context mContext;
    private static String mImei;
    /**
     * True between onStartRequestImeiPermissions and initImei; while set, rnGetImei defers its
     * answer instead of reading the IMEI.
     */
    private static boolean isRequestingImei;
    /**
     * Only one waiting callback is kept, so a second rnGetImei during the same request replaces
     * the first, which is then never invoked.
     */
    private static Callback mGetImeiCallback;
    /**
     * Incremented before use, so the first key handed out is 1 and keys are not reused within this
     * instance.
     */
    private int timerKey = 0;
    private HashMap<Integer, CCTimer> timerMap = new HashMap<>();

    public DeviceMgr(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static void onStartRequestImeiPermissions() { isRequestingImei = true; }

    /**
     * Reads and caches the IMEI, clears the pending flag, then answers the parked callback once
     * and drops it so it cannot fire twice.
     */
    public static void initImei() {
        mImei = DeviceUtil.getImei(mContext);
        isRequestingImei = false;
        if (null != mGetImeiCallback) {
            mGetImeiCallback.invoke(mImei);
            mGetImeiCallback = null;
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("VERSION_NAME", DeviceUtil.getVersionName(getReactApplicationContext()));
        constants.put("VERSION_CODE", DeviceUtil.getVersionCode(getReactApplicationContext()));
        constants.put("PACKAGE_NAME" , DeviceUtil.getPackageName(getReactApplicationContext()));
        constants.put("DEVICE_INFO", getDeviceInfo(getReactApplicationContext()));
        return constants;
    }

    /**
     * Returns an empty string for a null context or when any lookup throws, so callers get either
     * a full DeviceInfo string or nothing.
     */
    private static String getDeviceInfo(Context context) {
        if (context == null) {
            return "";
        }
        try {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.channel = DeviceUtil.getChannel(context);
            deviceInfo.plat = "Android";
            deviceInfo.firm = DeviceUtil.getSystemBrand();
            deviceInfo.model = DeviceUtil.getSystemDeviceModel();
            deviceInfo.osver = DeviceUtil.getSystemAPILevel() + "";
            deviceInfo.idfa = "";
            deviceInfo.imei = DeviceUtil.getImei(context);
            deviceInfo.imsi = DeviceUtil.getImsi(context);
            deviceInfo.mac = MacUtils.getMobileMAC(context);

            return deviceInfo.toString();
        } catch (Exception exception) {
            return "";
        }
    }

    @ReactMethod
    public void rnGetDeviceInfo(Callback callback) {
        callback.invoke(getDeviceInfo(mContext));
    }

    @ReactMethod
    public void rnGetImei(Callback callback) {
        // Without init the callback is never invoked, so JavaScript gets no answer; the package
        // and version getters below behave the same way.
        if (null == mContext) {
            return;
        }
        if (isRequestingImei) {
            mGetImeiCallback = callback;
        } else {
            if (null == mImei) {
                mImei = DeviceUtil.getImei(mContext);
            }
            callback.invoke(mImei);
        }
    }

    @ReactMethod
    public void rnGetPackageName(Callback callback) {
        if (null == mContext) {
            return;
        }
        callback.invoke(DeviceUtil.getPackageName(mContext));
    }

    @ReactMethod
    public void rnGetVersionCode(Callback callback) {
        if (null == mContext) {
            return;
        }
        callback.invoke(DeviceUtil.getVersionCode(mContext));
    }

    @ReactMethod
    public void rnGetVersionName(Callback callback) {
        if (null == mContext) {
            return;
        }
        callback.invoke(DeviceUtil.getVersionName(mContext));
    }

    @ReactMethod
    public void rnSetInterval(int time, Callback callback) {
        // The key is returned before any callback exists; JavaScript attaches one later through
        // rnSetIntervalCallback with this key.
        timerKey++;
        CCTimer timer = new CCTimer(time, timerKey);
        timerMap.put(timerKey, timer);
        callback.invoke(timerKey);
    }

    @ReactMethod
    public void rnSetIntervalCallback(int key, Callback callback) {
        // Keys never issued or already cleared are ignored without error.
        if (timerMap.containsKey(key)) {
            CCTimer timer = timerMap.get(key);
            timer.setCallback(callback);
        }
    }

    @ReactMethod
    public void rnClearInterval(int key) {
        if (timerMap.containsKey(key)) {
            CCTimer timer = timerMap.get(key);
            timer.stop();
            timerMap.remove(key);
        }
    }

    @ReactMethod
    public void rnGetLocalSongs(Callback callback) {
        WritableArray array = new WritableNativeArray();
        // If reading songs fails part way, the songs pushed so far are still returned, and the
        // callback always fires, with an empty array when nothing was read.
        try {
            ArrayList<Song> songList = DeviceUtil.getAllSongs(mContext);
            if (null != songList) {
                for (int i = 0; i < songList.size(); ++i) {
                    array.pushString(songList.get(i).toString());
                }
            }
        }catch(final Exception e) {
            e.printStackTrace();
        }
        callback.invoke(array);
    }

    @ReactMethod
    public void rnAppUpdate(String url) {
        CCDownloadTask task = new CCDownloadTask(mContext);
        task.execute(url);
    }

    @Override
    public String getName() {
        // React Native exposes this module to JavaScript under this name.
        return "DeviceMgr";
    }
}
