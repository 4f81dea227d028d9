/*
 * Builds every server address from one host. A stored "api_host" preference wins; otherwise the
 * app's string resource is used. The base URL and the socket URL both come from that host.
 */
package brameza.commerce.api;

import brameza.commerce.R;
import brameza.commerce.application.XuePayApplication;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.utils.StringUtils;

/**
 * 服务器地址，可用 "api_host" 设置修改
 */
public class ApiConfig {
    public static final String HOST_KEY = "api_host";

    public static String getHost() {
        String host = PrefUtils.get(HOST_KEY);
        if (StringUtils.isEmpty(host)) {
            host = XuePayApplication.getContext().getString(R.string.api_host);
        }
        return host;
    }

    public static String getBaseUrl() {
        return getHost() + "/";
    }

    public static String getSocketUrl() {
        return getHost().replaceFirst("^http", "ws") + "/ws";
    }
}
