/*
 * On each broadcast it receives, posts a NetworkChangeEvent on the default EventBus, but only when
 * NetworkUtils reports no network; regaining a connection posts nothing.
 */
package com.brameza.xuepay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import brameza.commerce.utils.NetworkUtils;

/**
 * 网络状态监听：断网时发出 NetworkChangeEvent
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            EventBus.getDefault().post(new NetworkChangeEvent());
        }
    }

    /**
     * 网络断开
     */
    public static class NetworkChangeEvent {
    }
}
