/*
 * The signed-in user, stored as one Gson JSON string. Every load builds a new object, so changes
 * persist only through save.
 */
package brameza.commerce.model;

import com.google.gson.Gson;

import brameza.commerce.utils.PrefUtils;
import brameza.commerce.utils.StringUtils;

/**
 * 当前登录用户，保存在 SharedPreferences 的 "user_me"
 */
public class UserMe {
    private static final String KEY = "user_me";

    /**
     * These "" defaults make a user loaded with no stored data return empty strings rather than
     * null.
     */
    private String sno = "";
    private String nickname = "";
    private String account = "";

    public static UserMe load() {
        String json = PrefUtils.get(KEY);
        if (StringUtils.isEmpty(json)) {
            return new UserMe();
        }
        return new Gson().fromJson(json, UserMe.class);
    }

    public void save() {
        PrefUtils.put(KEY, new Gson().toJson(this));
    }

    public static void clear() {
        PrefUtils.remove(KEY);
    }

    public String getUserSno() {
        return sno;
    }

    public String getUserNickName() {
        return nickname;
    }

    public String getAccount() {
        return account;
    }
}
