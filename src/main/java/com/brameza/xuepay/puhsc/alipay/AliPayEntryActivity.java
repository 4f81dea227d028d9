package com.brameza.xuepay.puhsc.alipay;

import brameza.commerce.views.BaseActivity;

/**
 * 支付宝支付（支付服务不在本应用中，这里只带结果事件）
 */
public class AliPayEntryActivity extends BaseActivity {

    /**
     * 支付宝支付结果
     */
    public static class AlipayResultEvent {
    }
}
