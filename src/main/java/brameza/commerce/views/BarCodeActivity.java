/*
 * Full-screen screen that draws the "code_num" extra as a barcode image and shows the number as
 * text below it. Tapping anywhere on the root layout closes the screen, while tapping the notice
 * text only hides the notice area. It extends FragmentActivity directly, so BaseActivity's theme
 * color and analytics hooks do not apply here.
 */
package brameza.commerce.views;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brameza.commerce.R;
import brameza.commerce.utils.BarcodeUtils;
import brameza.commerce.utils.StringUtils;
import brameza.commerce.utils.WindowUtils;

/**
 * 条形码界面
 */
public class BarCodeActivity extends FragmentActivity {
    private ImageView barcodeView;
    private TextView numberText;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    /**
     * Read once from the launching intent; it stays null if the extra is absent.
     */
    private String codeNumber = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code);
        // The fullscreen flag hides the status bar; on Lollipop and later its color is also set to
        // white.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.WHITE);

        noticeLayout = findViewById(R.id.rl_notice);
        noticeText = findViewById(R.id.tv_notice);
        barcodeView = findViewById(R.id.img_barcode);
        numberText = findViewById(R.id.tv_num);
        if(getIntent() != null){
            codeNumber = getIntent().getStringExtra("code_num");
            barcodeView.setImageBitmap(BarcodeUtils.createBarcode(codeNumber));
            numberText.setText(StringUtils.formatCardNumber(codeNumber));
        }
        setTranslucentStatusBar();
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Called after the views are filled in; it passes an alpha of 255 to the shared window helper.
     */
    public void setTranslucentStatusBar() {
        WindowUtils.setStatusBarAlpha(this,255);
    }
}
