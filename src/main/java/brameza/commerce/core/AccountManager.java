/*
 * Shared entry point for the signed-in user and the stored auth type. Both are read from
 * preferences on every call, so results reflect the latest save, and an unset auth type reads as
 * "".
 */
package brameza.commerce.core;

import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefUtils;

/**
 * 账户管理
 */
public class AccountManager {
    public static final String AUTH_TYPE = "auth_type";
    private static final AccountManager instance = new AccountManager();

    public static AccountManager getInstance() {
        return instance;
    }

    public UserMe getUser() {
        return UserMe.load();
    }

    public String getAuthType() {
        return PrefUtils.get(AUTH_TYPE);
    }
}
