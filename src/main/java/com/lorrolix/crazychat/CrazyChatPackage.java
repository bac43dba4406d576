/*
 * Tells React Native which native modules and view managers the app supplies. React Native calls
 * both factory methods with its application context and registers each returned object under its
 * getName.
 */
package com.lorrolix.crazychat;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorrolix.crazychat.device.DeviceMgr;
import com.lorrolix.crazychat.httpserver.MyHttpServer2RnModule;
import com.lorrolix.crazychat.login.LoginMgr;
import com.lorrolix.crazychat.ninepatch.RCTNinePatchImageManager;
import com.lorrolix.crazychat.payment.PaymentMgr;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the app's native modules and view with React Native.
 */
public class CrazyChatPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Four modules, each built on the same context. This list order is the order StartTest
        // expects, with DeviceMgr first and PaymentMgr last.
        return Arrays.<NativeModule>asList(new DeviceMgr(reactContext), new MyHttpServer2RnModule(reactContext),
                new LoginMgr(reactContext), new PaymentMgr(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The nine-patch image manager is the only view manager, and it takes no context.
        return Collections.<ViewManager>singletonList(new RCTNinePatchImageManager());
    }
}
