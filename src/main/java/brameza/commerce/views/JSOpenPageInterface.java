/*
 * Object exposed to page scripts that plays one remote sound at a time through MediaPlayer,
 * releasing the previous player before a new one starts.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import common.log.Logger;

/**
 * 网页调用的 JS 接口 "AndroidFunc"
 */
public class JSOpenPageInterface {
    private final Activity activity;
    private MediaPlayer player;

    public JSOpenPageInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * 播放网页给出的声音
     */
    @JavascriptInterface
    public void playAudio(final String url) {
        // JavaScript calls arrive off the UI thread, so player setup is moved onto it.
        activity.runOnUiThread(() -> {
            clearAudio();
            player = new MediaPlayer();
            try {
                player.setDataSource(url);
                // Playback starts only after the asynchronous prepare finishes; a bad source is
                // logged and nothing plays.
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
            } catch (Exception e) {
                Logger.logError(e, "JSOpenPageInterface", url);
            }
        });
    }

    /**
     * 停止播放
     */
    public void clearAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
