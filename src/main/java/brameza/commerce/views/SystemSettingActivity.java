package brameza.commerce.views;

import brameza.commerce.model.UserMe;

/**
 * 系统设置
 */
public class SystemSettingActivity extends BaseActivity {

    /**
     * 清除登录信息
     */
    public static void clearLoginData() {
        UserMe.clear();
    }
}
