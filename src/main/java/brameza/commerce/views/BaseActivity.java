/*
 * Base for the app's activities. On creation it picks a primary color from the loaded school
 * profile's title background color, falling back to the app theme color resource. Unless a
 * subclass turns this off, it paints the status bar with that color on Lollipop and later. Resume
 * and pause report page start and end to Umeng analytics under the class name.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

import common.log.Logger;
import brameza.commerce.R;
import brameza.commerce.config.AppConfigManager;
import brameza.commerce.model.SchoolProfileModel;

/**
 * 父类activity.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set during onCreate and read by initStatusBar, and by subclasses through getPrimaryColor.
     */
    @ColorInt
    private int mPrimaryColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initStatusBar, which reads the color this step sets.
        initTheme();
        initStatusBar();
    }

    private void initStatusBar() {
        if (useSystemStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(mPrimaryColor);
        }
    }

    private void initTheme() {
        boolean hasThemeColor = false;
        SchoolProfileModel profile = AppConfigManager.getInstance().profile;
        if (profile != null) {
            String color = profile.getViewconfig().getTitle_backgroundcolor();
            if (color != null && !color.isEmpty()) {
                try {
                    // Accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#1E88E5" parses. An
                    // invalid string throws and is logged, and the resource color below is used
                    // instead.
                    mPrimaryColor = Color.parseColor(color);
                    hasThemeColor = true;
                } catch (Throwable e) {
                    Logger.logError(e,"",color);
                }
            }
        }
        if (!hasThemeColor) {
            mPrimaryColor = ContextCompat.getColor(this, R.color.app_theme_color);
        }
    }

    @ColorInt
    public int getPrimaryColor() {
        return mPrimaryColor;
    }

    /**
     * 【快速跳转】
     *
     * @param cls 要跳转的Activity
     */
    protected void startActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here pairs with the page end in onPause, keyed by the same class name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    public void showDialog() {
    }

    /**
     * 是否用主题色设置状态栏，默认为true
     */
    protected boolean useSystemStatusBar() {
        return true;
    }
}
