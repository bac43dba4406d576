/*
 * Exposes WeChat login to React Native as the module LoginMgr. A constant tells JS whether to
 * offer the login, and rnWxLogin runs LoginInstance and hands back the result as a JSON string.
 */
package com.lorrolix.crazychat.login;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorrolix.crazychat.payment.WXPayInstance;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class LoginMgr extends ReactContextBaseJavaModule {
    
    public LoginMgr(ReactApplicationContext reactContext) {
        super(reactContext);
    }
    
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String,Object> constants=new HashMap<>();
        boolean wxInstall = WXPayInstance.getInstance().isInstallWx();
        boolean showWxLogin = true;
        try {
            ApplicationInfo appInfo = getReactApplicationContext().getApplicationContext().getPackageManager()
                    .getApplicationInfo(getReactApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            // Reads the manifest meta-data flag; a missing key yields false, while a failed
            // package lookup leaves the default of true.
            showWxLogin = appInfo.metaData.getBoolean("CC_SHOW_WX_LOGIN");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // WX_INSTALL is true only when WeChat is reported installed and the manifest flag allows
        // the login.
        constants.put("WX_INSTALL", wxInstall && showWxLogin);
        return constants;
    }

    @ReactMethod
    public void rnWxLogin(final Callback callback) {
        LoginInstance.getInstance().wxLogin(new LoginCallback() {
            @Override
            public void onLoginFinish(LoginResult result) {
                // Passes LoginResult's JSON text, so JS must parse it; the callback runs once
                // because LoginInstance clears it after use.
                callback.invoke(result.toString());
            }
        });
    }
    
    @Override
    public String getName() {
        return "LoginMgr";
    }
}
