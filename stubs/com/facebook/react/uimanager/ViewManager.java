// Stand-in for React Native's ViewManager: creates a native view for JavaScript and sets its props by their @ReactProp names.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperty(T view, String name, Object value) throws Exception {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(this, view, value);
                return;
            }
        }
        throw new IllegalArgumentException(getName() + " has no prop " + name);
    }
}
