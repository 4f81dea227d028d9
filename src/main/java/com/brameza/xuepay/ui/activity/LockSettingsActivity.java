/*
 * Shows a single check box as the whole screen, mirroring the "gesture_status" preference.
 */
package com.brameza.xuepay.ui.activity;

import android.os.Bundle;
import android.widget.CheckBox;

import brameza.commerce.R;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.views.BaseActivity;

/**
 * 手势密码设置
 */
public class LockSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox gesture = new CheckBox(this);
        gesture.setText(R.string.gesture_lock);
        // The box is seeded before the listener is attached, so setting its first state does not
        // write the preference back.
        gesture.setChecked(PrefUtils.getBoolean("gesture_status"));
        gesture.setOnCheckedChangeListener((button, checked) -> PrefUtils.putBoolean("gesture_status", checked));
        setContentView(gesture);
    }
}
