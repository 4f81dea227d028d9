package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web engine's SslError (an outside renderer): what the page event carried
 * (the android.net.http.SslError the stand-in WebView was handed) is read by no caller here.
 */
public class SslError {
}
