package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web engine's WebResourceRequest (an outside renderer): what the page event carried
 * (the android.webkit.WebResourceRequest the stand-in WebView was handed) is read by no caller here.
 */
public class WebResourceRequest {
}
