/*
 * Tests LoginMgr's WeChat login against the ShareSDK stub, where setClientAccount stands for the
 * account a WeChat client would authorize. Passing null makes showUser report an error instead.
 * Each login parses the first answer as JSON, then waits to make sure no second answer follows.
 */
package com.lorrolix.crazychat.login;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.ReactApplicationContext;
import com.lorrolix.crazychat.Answers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class LoginMgrTest {

    /**
     * Fills exactly the keys that the stub's showUser copies into the platform's store; only the
     * gender changes between calls.
     */
    private static PlatformDb account(String gender) {
        PlatformDb account = new PlatformDb();
        account.put("userID", "open-1");
        account.put("unionid", "union-1");
        account.put("nickname", "Lily");
        account.put("icon", "http://127.0.0.1/lily.png");
        account.put("gender", gender);
        return account;
    }

    /**
     * Runs one rnWxLogin and parses the first callback value as the JSON reply.
     */
    private static JSONObject login(LoginMgr loginMgr) throws Exception {
        Answers answers = new Answers();
        loginMgr.rnWxLogin(answers);
        JSONObject result = new JSONObject((String) answers.await(1)[0]);
        // Idling lets any callbacks still posted to the main looper run, so a duplicate answer
        // would be counted before the size check.
        Answers.idle(100);
        assertEquals("one answer a login", 1, answers.calls.size());
        return result;
    }

    @Test
    public void wxLoginAnswersOnceWithTheAccountOrTheFailure() throws Exception {
        LoginMgr loginMgr = new LoginMgr(new ReactApplicationContext(Answers.start(true)));
        // No WeChat client exists under Robolectric, so the WX_INSTALL constant the module exposes
        // must be false.
        assertEquals(false, loginMgr.getConstants().get("WX_INSTALL"));

        ShareSDK.getPlatform(Wechat.NAME).setClientAccount(null);
        JSONObject failed = login(loginMgr);
        assertEquals(1, failed.getInt("errCode"));
        assertEquals("微信授权失败", failed.getString("errMsg"));

        ShareSDK.getPlatform(Wechat.NAME).setClientAccount(account("f"));
        JSONObject her = login(loginMgr);
        assertEquals(0, her.getInt("errCode"));
        assertEquals("open-1", her.getString("openId"));
        assertEquals("union-1", her.getString("unionId"));
        assertEquals("Lily", her.getString("userName"));
        assertEquals("http://127.0.0.1/lily.png", her.getString("userIcon"));
        // Gender "f" is reported as 0, and "m", checked below, as 1.
        assertEquals(0, her.getInt("userGender"));

        ShareSDK.getPlatform(Wechat.NAME).setClientAccount(account("m"));
        assertEquals(1, login(loginMgr).getInt("userGender"));
    }
}
