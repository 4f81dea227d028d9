/*
 * Settings screen whose clearLoginData removes the stored user, the auth type, the account list
 * and the pay codes, so later loads see an empty user.
 */
package brameza.commerce.views;

import brameza.commerce.core.AccountManager;
import brameza.commerce.manager.PayCodeManager;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefUtils;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    /**
     * 清除登录信息
     */
    public static void clearLoginData() {
        UserMe.clear();
        PrefUtils.remove(AccountManager.AUTH_TYPE);
        PayCodeManager.getInstance().clearStored();
    }
}
