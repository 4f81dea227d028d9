/*
 * Stores strings in the private "verify" preferences file. Unlike UserPreference, missing keys
 * read as null, so callers must check for null; writes are applied asynchronously.
 */
package verify.synjones.com.authenmetric.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The member (NAME, SNO) and BASE_URL the face screens share.
 */
public class SharePreferenceUtil {
    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences("verify", Context.MODE_PRIVATE);
    }

    public void saveSharedPreferences(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String loadStringSharedPreference(String key) {
        return sp.getString(key, null);
    }
}
