/*
 * Receives the single LoginResult when a login attempt ends.
 */
package com.lorrolix.crazychat.login;

public interface LoginCallback {
    void onLoginFinish(LoginResult result);
}
