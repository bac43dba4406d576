/*
 * Receives a payment outcome: success, or failure with code and message.
 */
package com.lorrolix.crazychat.payment;

public interface CCPayCallback {
    void onSuccess();
    void onFail(int code, String msg);
}
