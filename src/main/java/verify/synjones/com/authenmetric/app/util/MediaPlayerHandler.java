/*
 * Process-wide singleton that holds at most one MediaPlayer. Each doPlay releases the previous
 * player before creating one for the raw resource, and unregistPlayer frees the current one.
 */
package verify.synjones.com.authenmetric.app.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound at a time.
 */
public class MediaPlayerHandler {
    private static MediaPlayerHandler instance;
    private final Context context;
    private MediaPlayer player;

    private MediaPlayerHandler(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaPlayerHandler getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPlayerHandler(context);
        }
        return instance;
    }

    public void doPlay(int rawId) {
        unregistPlayer();
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.start();
        }
    }

    public void unregistPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
