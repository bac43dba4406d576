// Stand-in for React Native's ReactContextBaseJavaModule: a native module holding its ReactApplicationContext.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    /** The constants that JavaScript sees on the module; none unless the module says. */
    public Map<String, Object> getConstants() {
        return null;
    }
}
