/*
 * Parses the login result that a web page passes back inside a URL. It saves the user and the auth
 * type, and clears stored pay data when the user changes.
 */
package brameza.commerce.core;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.URLDecoder;

import brameza.commerce.manager.PayCodeManager;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.PrefUtils;
import common.log.Logger;

/**
 * 处理网页登录返回的数据
 */
public class RequestManager {
    private static final String JSON_MARK = "brameza2m?json=";
    private static final RequestManager instance = new RequestManager();

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * 读取 brameza2m?json= 后的登录结果，保存用户
     *
     * @return 0 成功，其它失败
     */
    public int handleJsonUrl(String url) {
        // Everything after the marker is taken as URL-encoded JSON; a URL without the marker gives
        // -1.
        int index = url.indexOf(JSON_MARK);
        if (index < 0) {
            return -1;
        }
        try {
            String json = URLDecoder.decode(url.substring(index + JSON_MARK.length()), "UTF-8");
            JSONObject object = new JSONObject(json);
            // A missing or false "success" gives 1 without saving anything.
            if (!object.optBoolean("success")) {
                return 1;
            }
            UserMe user = new Gson().fromJson(json, UserMe.class);
            // 换了用户：忘记上一个用户保存的付款账户和付款码
            if (!user.getUserSno().equals(UserMe.load().getUserSno())) {
                PayCodeManager.getInstance().clearStored();
            }
            // Saving must come after the comparison, because the comparison reads the previous
            // user from preferences.
            user.save();
            PrefUtils.put(AccountManager.AUTH_TYPE, object.optString("authType"));
            return 0;
        } catch (Exception e) {
            // Any decode, parse or missing-field error is logged with the URL and gives -1.
            Logger.logError(e, "RequestManager", url);
            return -1;
        }
    }
}
