/*
 * Handles a payment result passed back in the "from_bankabc_param" extra: it logs the raw string,
 * shows the text after "Msg=" in the second "&"-separated part as a toast, and then closes itself.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import common.log.Logger;

/**
 * 农行支付结果回调
 */

public final class BankABCCallbackActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String param = intent.getStringExtra("from_bankabc_param");
        try {
            Logger.log(this.getClass().getSimpleName(), param + "");
            // For example, "a=1&Msg=paid" gives "Msg=paid", then "paid". A missing extra or a
            // string without "&" throws and lands in the catch below.
            String msgPart = param.split("&")[1];
            String msg = msgPart.split("Msg=", 2)[1];

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.log(this.getClass().getSimpleName(), "农行回调失败:" + e.getMessage());
        }
        finish();
    }
}
