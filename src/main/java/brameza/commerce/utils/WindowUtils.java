/*
 * Tints the status bar black at the given alpha, from 0 fully clear to 255 opaque. Below API 21 it
 * does nothing.
 */
package brameza.commerce.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * 窗口工具
 */
public class WindowUtils {

    /**
     * 设置状态栏透明度，alpha 0-255
     */
    public static void setStatusBarAlpha(Activity activity, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.argb(alpha, 0, 0, 0));
        }
    }
}
