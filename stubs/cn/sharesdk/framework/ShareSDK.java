// Stand-in for the share SDK's ShareSDK (a sign-in service, not served): hands out its one WeChat platform.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final Platform sWechat = new Wechat();

    public static Platform getPlatform(String name) {
        return Wechat.NAME.equals(name) ? sWechat : null;
    }
}
