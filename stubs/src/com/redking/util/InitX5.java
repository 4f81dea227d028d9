package com.redking.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the helper that starts the Tencent X5 web engine (an outside renderer): the stand-in
 * WebView runs on android.webkit, so there is nothing to start; it only logs the call.
 */
public class InitX5 {

    public static void initX5(Context context) {
        Log.d("InitX5", "initX5 " + context.getClass().getName());
    }
}
