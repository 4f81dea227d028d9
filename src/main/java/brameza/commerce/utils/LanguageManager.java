/*
 * Reports the system locale's language code, read fresh on each call. isChinese matches "zh" for
 * every region.
 */
package brameza.commerce.utils;

import java.util.Locale;

/**
 * 语言管理，跟随系统语言
 */
public class LanguageManager {
    private static final LanguageManager instance = new LanguageManager();

    public static LanguageManager getInstance() {
        return instance;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public boolean isChinese() {
        return "zh".equals(getLanguage());
    }
}
