// Stand-in for React Native's WritableNativeArray: a plain list in place of the native one; toString shows it as JavaScript gets it.
package com.facebook.react.bridge;

import org.json.JSONArray;

public class WritableNativeArray implements WritableArray {
    private final JSONArray mValues = new JSONArray();

    @Override
    public void pushString(String value) {
        mValues.put(value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
