/*
 * Login web screen that loads the host's /Phone/Login page. needLogout returns true whenever the
 * intent carries a "Logout" extra, whatever its value.
 */
package brameza.commerce.views;

import android.os.Bundle;

import brameza.commerce.api.ApiConfig;

/**
 * 网页登录
 */
public class WebLoginActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有网络时已关闭
        if (webView == null) return;
        webView.loadUrl(ApiConfig.getHost() + "/Phone/Login");
    }

    @Override
    protected boolean needLogout() {
        return getIntent().hasExtra("Logout");
    }
}
