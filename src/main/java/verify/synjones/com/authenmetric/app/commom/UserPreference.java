/*
 * Wraps the private "liveness" preferences file. Missing strings read as empty rather than null,
 * and missing ints read as the caller's default. Writes use apply, so they are queued to disk
 * asynchronously but are visible to later reads at once.
 */
package verify.synjones.com.authenmetric.app.commom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Liveness settings and licence account, kept in preferences.
 */
public class UserPreference {
    private final SharedPreferences sp;

    public UserPreference(Context context) {
        sp = context.getSharedPreferences("liveness", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
