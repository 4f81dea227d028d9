/*
 * Parses JSON into a given class through one shared Gson instance.
 */
package verify.synjones.com.authenmetric.app.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
