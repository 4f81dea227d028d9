package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web engine's SslErrorHandler (an outside renderer): wraps android.webkit.SslErrorHandler.
 */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        handler.cancel();
    }
}
