// Stand-in for the share SDK's WeChat platform (a sign-in service, not served).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
