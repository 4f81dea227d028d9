package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web engine's SslError (an outside renderer): wraps android.net.http.SslError.
 */
public class SslError {
    private final android.net.http.SslError error;

    public SslError(android.net.http.SslError error) {
        this.error = error;
    }

    public int getPrimaryError() {
        return error.getPrimaryError();
    }
}
