/*
 * Holds a login outcome and serializes it to JSON text for the JS side.
 */
package com.lorrolix.crazychat.login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult {
    public int errCode;
    public String errMsg;
    public String openId;
    public String unionId;
    public String userName;
    public String userIcon;
    public int userGender;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        String result = "";
        try {
            // org.json drops keys whose value is null. A cancel therefore yields only errCode 2,
            // errMsg and userGender 0, and a success has no errMsg key. On JSONException the empty
            // string is returned.
            json.put("errCode", errCode);
            json.put("errMsg", errMsg);
            json.put("openId", openId);
            json.put("unionId", unionId);
            json.put("userName", userName);
            json.put("userIcon", userIcon);
            json.put("userGender", userGender);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
