/*
 * Builds a request signature from a sorted parameter map and a secret, returned as an upper-case
 * hex MD5 digest.
 */
package verify.synjones.com.authenmetric.app.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedMap;

public class AppUtils {

    /**
     * Sign of a request: "k1=v1&k2=v2&...&key=secret" over the sorted, non-empty fields, MD5 in
     * upper-case hex.
     */
    public static String createSign(SortedMap<String, Object> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Null and empty-string values are dropped, and the map's sort order fixes the field
            // order. For example, {b=2, a=1, c=""} with secret s hashes "a=1&b=2&key=s".
            if (e.getValue() != null && !"".equals(e.getValue())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // %02X gives two upper-case digits per byte, so the 16-byte digest becomes 32
                // characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
