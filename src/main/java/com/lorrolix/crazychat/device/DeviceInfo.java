/*
 * Carries the device fields DeviceMgr reports and renders them as one JSON object string through
 * toString.
 */
package com.lorrolix.crazychat.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What DeviceMgr reports of the device, as one JSON object.
 */
public class DeviceInfo {
    public String channel;
    public String plat;
    public String firm;
    public String model;
    public String osver;
    public String idfa;
    public String imei;
    public String imsi;
    public String mac;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        // Stays empty if a put throws, so the caller gets an empty string rather than partial
        // JSON.
        String result = "";
        try {
            // A null field is left out of the output, since JSONObject.put with a null value
            // removes the key.
            json.put("channel", channel);
            json.put("plat", plat);
            json.put("firm", firm);
            json.put("model", model);
            json.put("osver", osver);
            json.put("idfa", idfa);
            json.put("imei", imei);
            json.put("imsi", imsi);
            json.put("mac", mac);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
