/*
 * Wraps one broadcast receiver, registered on an activity, for screen off, screen on and
 * user-present broadcasts, and forwards each action string to a listener. start and stop must be
 * called as a pair, and stop without an earlier start throws.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕关闭、点亮和解锁，把状态（广播的 action）告诉界面
 */
public class SecureScreenHelper {
    private final Activity activity;
    private SecureScreenListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener set the broadcast is dropped; the state passed on is the full
            // action, such as Intent.ACTION_SCREEN_OFF.
            if (listener != null) listener.onScreenStateChanged(intent.getAction());
        }
    };

    private SecureScreenHelper(Activity activity) {
        this.activity = activity;
    }

    public static SecureScreenHelper create(Activity activity) {
        return new SecureScreenHelper(activity);
    }

    public void setListener(SecureScreenListener listener) {
        this.listener = listener;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        activity.registerReceiver(receiver, filter);
    }

    public void stop() {
        activity.unregisterReceiver(receiver);
    }

    public interface SecureScreenListener {
        void onScreenStateChanged(String state);
    }
}
