/*
 * Screen class holding a static pay result URL, which stays empty until assigned.
 */
package com.brameza.xuepay.ui.activity;

import brameza.commerce.views.BaseActivity;

/**
 * 工商银行支付（支付服务不在本应用中，这里只保存支付结果页）
 */
public class ICBCPayActivity extends BaseActivity {
    public static String payResultUrl = "";
}
