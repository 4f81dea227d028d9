/*
 * Builds the query string appended to web pages, such as "language=zh&sno=…", with the sno
 * URL-encoded and left empty when signed out.
 */
package brameza.commerce.core;

import android.net.Uri;

import brameza.commerce.utils.LanguageManager;

/**
 * 网页附加参数
 */
public class UrlParamsUtils {

    public static String getQueryParams() {
        return "language=" + LanguageManager.getInstance().getLanguage()
                + "&sno=" + Uri.encode(AccountManager.getInstance().getUser().getUserSno());
    }
}
