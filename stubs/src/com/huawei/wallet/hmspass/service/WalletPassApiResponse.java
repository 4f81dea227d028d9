package com.huawei.wallet.hmspass.service;

/**
 * Stand-in for the answer of the phone's wallet service (a device service):
 * return code ("0" = success), message, pass token and temporary public key.
 */
public class WalletPassApiResponse {

    private final String code;
    private final String message;
    private final String token;
    private final String publicKey;

    public WalletPassApiResponse(String code, String message, String token, String publicKey) {
        this.code = code;
        this.message = message;
        this.token = token;
        this.publicKey = publicKey;
    }

    public String getReturnCode() {
        return code;
    }

    public String getReturnRes() {
        return message;
    }

    public String getAccessToken() {
        return token;
    }

    public String getTempAccessSec() {
        return publicKey;
    }
}
