/*
 * Runs a WeChat login through ShareSDK and reports one LoginResult. wxLogin stores the caller's
 * callback and starts authorization. The platform answers through onComplete, onError or onCancel,
 * and each of these posts a message through UIHandler to handleMessage. handleMessage turns the
 * message code into a LoginResult, invokes the stored callback once and clears it. The callback
 * field is shared, so a second wxLogin before the first finishes replaces the earlier callback.
 */
package com.lorrolix.crazychat.login;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class LoginInstance implements PlatformActionListener, Handler.Callback {

    /**
     * Message codes passed from the listener methods to handleMessage; each becomes the errCode
     * with the same number.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_ERROR = 1;
    private static final int LOGIN_CANCEL = 2;
    
    private static LoginInstance loginInstance;
    private LoginCallback mLoginCallback;

    public static LoginInstance getInstance() {
        if (loginInstance == null) {
            loginInstance = new LoginInstance();
        }

        return loginInstance;
    }

    public void wxLogin(LoginCallback loginCallback) {
        mLoginCallback = loginCallback;
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        authorize(wechat);
    }

    private void authorize(Platform plat) {
        // A missing platform is reported as a cancel, with no platform object attached to the
        // message.
        if (plat == null) {
            UIHandler.sendEmptyMessage(LOGIN_CANCEL, this);
            return;
        }
        
        // Drops an existing authorization so a valid stored account is not reused and the user
        // goes through a fresh login.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        // Starting the profile request is what triggers authorization; the outcome arrives in one
        // of the three listener methods below.
        plat.showUser(null);

    }
    
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = LOGIN_SUCCESS;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Message msg = new Message();
        msg.what = LOGIN_ERROR;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Message msg = new Message();
        msg.what = LOGIN_CANCEL;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Without a pending callback the message is ignored, so any result that arrives after the
        // first is dropped.
        if (mLoginCallback == null) {
            return false;
        }
        
        LoginResult loginResult = new LoginResult();
        switch (message.what) {
            case LOGIN_SUCCESS:
                Platform platform = (Platform)message.obj;
                loginResult.errCode = 0;
                loginResult.openId = platform.getDb().getUserId();
                loginResult.unionId = platform.getDb().get("unionid");
                loginResult.userName = platform.getDb().getUserName();
                loginResult.userIcon = platform.getDb().getUserIcon();
                // Gender "f" maps to 0; any other value, including null, maps to 1.
                loginResult.userGender = "f".equals(platform.getDb().getUserGender()) ? 0 : 1;
                break;
            case LOGIN_ERROR:
                loginResult.errCode = 1;
                loginResult.errMsg = "微信授权失败";
                break;
            case LOGIN_CANCEL:
                loginResult.errCode = 2;
                loginResult.errMsg = "用户取消登录";
                break;
            default:
                loginResult.errCode = 3;
                loginResult.errMsg = "用户取消登录";
                break;
        }

        mLoginCallback.onLoginFinish(loginResult);
        // Cleared so the callback fires at most once per wxLogin.
        mLoginCallback = null;
        return false;
    }
}
