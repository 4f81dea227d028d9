package com.brameza.xuepay.hwwalletnfc.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 钱包模块的父类activity.
 */
public class XuepayHwWalletBaseActivity extends AppCompatActivity {
}
