/*
 * Shows the "PayResult" string extra as text; a missing extra shows as empty, since TextView
 * treats null as empty.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 扫码付款结果，显示 "PayResult"
 */
public class ScanPayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);
        ((TextView) findViewById(R.id.tv_pay_result)).setText(getIntent().getStringExtra("PayResult"));
    }
}
