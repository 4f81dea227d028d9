package brameza.commerce.views;

import android.os.Bundle;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.utils.StringUtils;

/**
 * 首页：门户网页，未登录时打开登录页
 */
public class MainActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.loadUrl(ApiConfig.getHost() + "/Phone/Index");
        if (StringUtils.isEmpty(UserMe.load().getUserSno()) && !PrefUtils.getBoolean("do_not_show")) {
            startActivity(WebLoginActivity.class);
        }
    }
}
