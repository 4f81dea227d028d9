/*
 * Success screen that puts the "timestamp" string extra into its text view; a missing extra leaves
 * the view empty.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.widget.TextView;

import brameza.commerce.R;

/**
 * 扫码开门成功，显示门禁的消息 "timestamp"
 */
public class OpenDoorSucActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_door_suc);
        ((TextView) findViewById(R.id.tv_door_timestamp)).setText(getIntent().getStringExtra("timestamp"));
    }
}
