package brameza.commerce.views;

/**
 * 手势登录
 */
public class GestureLoginActivity extends BaseActivity {

    /**
     * 网页登录成功
     */
    public static class LoginSuccessEvent {
    }
}
