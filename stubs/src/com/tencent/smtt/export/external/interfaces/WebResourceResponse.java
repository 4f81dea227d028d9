package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 web engine's WebResourceResponse (an outside renderer): what the page event carried
 * (the android.webkit.WebResourceResponse the stand-in WebView was handed) is read by no caller here.
 */
public class WebResourceResponse {
}
