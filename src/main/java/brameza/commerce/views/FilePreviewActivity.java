package brameza.commerce.views;

import android.os.Bundle;

/**
 * 文件预览
 */
public class FilePreviewActivity extends BaseWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.loadUrl(getIntent().getStringExtra("file_url"));
    }
}
