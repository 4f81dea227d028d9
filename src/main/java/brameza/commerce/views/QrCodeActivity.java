/*
 * Full-screen view that draws a 400 by 400 QR code with margin 1 from the "code_num" extra. An
 * empty or missing extra yields a null bitmap, so no image is shown.
 */
package brameza.commerce.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;

/**
 * 二维码全屏界面，显示 "code_num" 的二维码
 */
public class QrCodeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        ImageView qrCodeView = findViewById(R.id.img_qr_code);
        qrCodeView.setImageBitmap(BarcodeUtils.createQrBitmap(getIntent().getStringExtra("code_num"), 1));
    }
}
