/*
 * Plays the JavaScript side in a Robolectric run. After Answers.start grants permissions, it
 * builds every module and view from CrazyChatPackage, keyed by getName. It then runs the
 * semicolon-separated calls property, for example
 * -Dcalls="DeviceMgr.rnGetVersionName();DeviceMgr.rnSetInterval(50)". A view call sets one
 * property and prints the view's state. A module call goes by reflection to the @ReactMethod of
 * that name, with callbacks that print their arguments. Finally the main looper runs for the
 * seconds property, 3 by default.
 */
package com.lorrolix.crazychat;

import android.widget.ImageView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Does React Native's part (see the README): starts the app, prints each module's constants, makes the
 * calls of -Dcalls and runs the main looper for -Dseconds so that late callbacks print.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        MainActivity activity = Answers.start(true);
        ReactApplicationContext context = new ReactApplicationContext(activity);
        Map<String, Object> modules = new HashMap<>();
        Map<String, ImageView> views = new HashMap<>();
        for (NativeModule module : new CrazyChatPackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
            // getConstants prints what JavaScript would read when the module loads.
            System.out.println(module.getName() + " " + ((ReactContextBaseJavaModule) module).getConstants());
        }
        for (ViewManager manager : new CrazyChatPackage().createViewManagers(context)) {
            modules.put(manager.getName(), manager);
            // One view per manager is made up front, so repeated property calls change the same
            // view.
            views.put(manager.getName(), (ImageView) manager.createView(new ThemedReactContext(activity)));
        }

        for (String call : System.getProperty("calls", "").split(";")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            // The text before the first '(' is split on dots into the module or view name and the
            // method or property name. Arguments run to the last ')' and are split on every comma,
            // so a quoted argument cannot contain a comma.
            String[] name = call.substring(0, call.indexOf('(')).split("\\.");
            String inside = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')).trim();
            String[] args = inside.isEmpty() ? new String[0] : inside.split(",");
            Object module = modules.get(name[0]);
            if (module instanceof ViewManager) {
                ImageView view = views.get(name[0]);
                ((ViewManager) module).updateProperty(view, name[1], value(args[0]));
                System.out.println(call + " -> background " + view.getBackground() + ", " + view.getScaleType());
            } else {
                invoke(module, call, name[1], args);
            }
        }
        // Keeps the main looper running so that late callbacks, such as timer ticks or a finished
        // download, still print.
        Answers.idle(1000L * Integer.getInteger("seconds", 3));
    }

    private static void invoke(Object module, final String call, String name, String[] args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getAnnotation(ReactMethod.class) != null) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0, given = 0; i < types.length; i++) {
                    values[i] = types[i] != Callback.class ? value(args[given++])
                            : (Callback) result -> System.out.println(call + " -> " + Arrays.deepToString(result));
                }
                method.invoke(module, values);
                return;
            }
        }
        // Reached when no method matches, including a misspelt name or one without @ReactMethod.
        throw new IllegalArgumentException("no @ReactMethod " + call);
    }

    /** A call's argument: "text" or 'text', true, false, null or a whole number. */
    private static Object value(String arg) {
        arg = arg.trim();
        // Either quote style is stripped, leaving the inner text as a String.
        if (arg.matches("\".*\"|'.*'")) {
            return arg.substring(1, arg.length() - 1);
        }
        // Anything other than null, true or false must be a whole number; 3.5 or unquoted text
        // throws NumberFormatException.
        return arg.equals("null") ? null : arg.matches("true|false") ? (Object) Boolean.valueOf(arg) : Integer.valueOf(arg);
    }
}
