package com.brameza.xuepay.puhsc.icbcPay;

/**
 * 工商银行支付结果
 */
public class PayResultHandler {

    /**
     * 支付成功
     */
    public static class PaySuccessEvent {
    }
}
