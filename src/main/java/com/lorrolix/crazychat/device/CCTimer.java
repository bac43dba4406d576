package com.lorrolix.crazychat.device;

import com.facebook.react.bridge.Callback;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ticks every time ms until stop(). A JS callback may be invoked once only, so each tick invokes the
 * callback held at that moment with the key and drops it; a tick with none held does nothing.
 */
public class CCTimer {
    private final int mKey;
    private final Timer mTimer = new Timer(true);
    private Callback mCallback;

    public CCTimer(int time, int key) {
        mKey = key;
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, time, time);
    }

    public synchronized void setCallback(Callback callback) {
        mCallback = callback;
    }

    private synchronized void tick() {
        if (mCallback != null) {
            Callback callback = mCallback;
            mCallback = null;
            callback.invoke(mKey);
        }
    }

    public void stop() {
        mTimer.cancel();
    }
}
