// Stand-in for the share SDK's Platform (a sign-in service, not served). No WeChat client is on this
// machine, so showUser fails unless a test's own call has handed in the account a client would authorize.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb mDb = new PlatformDb();
    private PlatformDb mClientAccount;
    private PlatformActionListener mListener;

    public PlatformDb getDb() {
        return mDb;
    }

    public boolean isAuthValid() {
        return !mDb.isEmpty();
    }

    public void removeAccount(boolean removeCookie) {
        mDb.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /** For tests only: the account that a WeChat client on the device would authorize; null for none. */
    public void setClientAccount(PlatformDb account) {
        mClientAccount = account;
    }

    public void showUser(String account) {
        if (mListener == null) {
            return;
        }
        if (mClientAccount == null) {
            mListener.onError(this, ACTION_USER_INFOR, new IllegalStateException("WeChat client is not installed"));
            return;
        }
        for (String key : new String[]{"userID", "unionid", "nickname", "icon", "gender"}) {
            mDb.put(key, mClientAccount.get(key));
        }
        mListener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
    }
}
