/*
 * Holds one audio track read by DeviceUtil.getAllSongs and renders it as a JSON object string.
 */
package com.lorrolix.crazychat.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One audio row of the device's MediaStore, as one JSON object.
 */
public class Song {
    public String title;
    public String singer;
    /**
     * In milliseconds, as MediaStore's DURATION column holds them; DeviceMgrTest stores 200000.
     */
    public long duration;
    public String path;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        String result = "";
        try {
            json.put("title", title);
            json.put("singer", singer);
            json.put("duration", duration);
            json.put("path", path);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
