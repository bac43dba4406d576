// Stand-in for the share SDK's PlatformDb (a sign-in service, not served): the account a platform holds.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> mValues = new HashMap<>();

    public String get(String key) {
        return mValues.get(key);
    }

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getUserGender() {
        return get("gender");
    }

    boolean isEmpty() {
        return mValues.isEmpty();
    }

    void removeAccount() {
        mValues.clear();
    }
}
