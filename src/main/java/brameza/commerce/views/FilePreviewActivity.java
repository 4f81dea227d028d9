/*
 * Web screen that loads the URL passed in the "file_url" extra, after the base onCreate has run.
 */
package brameza.commerce.views;

import android.os.Bundle;

/**
 * 文件预览
 */
public class FilePreviewActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有网络时已关闭
        if (webView == null) return;
        webView.loadUrl(getIntent().getStringExtra("file_url"));
    }
}
