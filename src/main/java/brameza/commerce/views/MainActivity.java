/*
 * Home screen that loads the portal page from the configured host. It opens the web login when no
 * sno is stored, unless the "do_not_show" preference is true. A delivered login event reloads the
 * page.
 */
package brameza.commerce.views;

import android.os.Bundle;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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
        // 没有网络时已关闭
        if (webView == null) return;
        webView.loadUrl(ApiConfig.getHost() + "/Phone/Index");
        if (StringUtils.isEmpty(UserMe.load().getUserSno()) && !PrefUtils.getBoolean("do_not_show")) {
            startActivity(WebLoginActivity.class);
        }
    }

    /**
     * 网页登录成功后刷新首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccess(GestureLoginActivity.LoginSuccessEvent event) {
        // Reloads whatever page is showing, which is not necessarily /Phone/Index.
        webView.reload();
    }
}
