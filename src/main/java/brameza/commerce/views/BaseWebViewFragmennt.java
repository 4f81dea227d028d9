/*
 * Base fragment for WebView pages; subclasses set webView and baseUrl, then call loadWebPage.
 * loadWebPage configures the view, appends the shared query parameters with "?" or "&" and records
 * that choice for later reloads. hideLoading reloads the page, and isBackEnabled routes back
 * presses into WebView history when backEnabled is false.
 */
package brameza.commerce.views;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

import brameza.commerce.core.UrlParamsUtils;
import brameza.commerce.utils.LanguageManager;

public class BaseWebViewFragmennt extends BaseFragment {
    /**
     * baseUrl must be set before loadWebPage or hideLoading; hideLoading does nothing while it is
     * empty.
     */
    protected String baseUrl = "", currentUrl = "";

    /**
     * When false, back presses step back through WebView history while it has any.
     */
    protected boolean backEnabled = true;

    protected WebView webView;

    private boolean useQueryParams = false;

    protected void loadWebPage(boolean useQueryParam) {
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // 此WebView是否启用使用 Dom Storage API
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(false); // 禁用文件后允许访问来设置。
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Remembered so that hideLoading uses the same separator.
        useQueryParams = useQueryParam;
        if (useQueryParam) {
            webView.loadUrl(baseUrl + "?" + UrlParamsUtils.getQueryParams());
        } else {
            webView.loadUrl(baseUrl + "&" + UrlParamsUtils.getQueryParams());
        }
        // The view is hidden right after the load starts; nothing in this class makes it visible
        // again.
        webView.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean isBackEnabled() {
        // Returns true only when it consumed the back press by going back in history.
        if (!backEnabled && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void hideLoading() {
        if (webView != null && baseUrl.length() > 0) {
            webView.setVisibility(View.INVISIBLE);
            if (useQueryParams) {
                webView.loadUrl(baseUrl + "?" + UrlParamsUtils.getQueryParams());
            } else {
                // This branch appends only the language parameter, not the full query parameters
                // that loadWebPage used.
                webView.loadUrl(baseUrl + "&" + "language=" + LanguageManager.getInstance().getLanguage());
            }

        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null)
            webView.destroy();
    }

}
