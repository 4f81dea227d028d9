/*
 * OkHttp media type for JSON request bodies encoded in UTF-8.
 */
package verify.synjones.com.authenmetric.app.constant;

import okhttp3.MediaType;

public class Cons {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
