/*
 * Robolectric tests of the web container screens built on BaseWebActivity. They cover the links a
 * page follows, sign-in and sign-out, offline starts and lost connections, the StatusLayout
 * overlay, payment result events and a fragment variant. The helpers drive the screens through the
 * inner WebView's client, read the next started activity from the application, and fake
 * connectivity with the ConnectivityManager shadow. setUp points the API host at a fixed local
 * address and moves RxJava's computation scheduler onto the main thread, so timed work advances
 * only when idle runs the main looper.
 */
package brameza.commerce.views;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brameza.xuepay.puhsc.alipay.AliPayEntryActivity;
import com.brameza.xuepay.puhsc.icbcPay.PayResultHandler;
import com.brameza.xuepay.ui.activity.ICBCPayActivity;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import brameza.commerce.R;
import brameza.commerce.api.ApiConfig;
import brameza.commerce.core.AccountManager;
import brameza.commerce.core.UrlParamsUtils;
import brameza.commerce.model.UserMe;
import brameza.commerce.utils.LanguageManager;
import brameza.commerce.utils.PrefUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    /**
     * H is the host and P is its root with a trailing slash. OFFLINE is the toast and overlay text
     * expected when the network is down.
     */
    private static final String H = "http://127.0.0.1:1", P = H + "/", OFFLINE = "网络不可用，请检查网络设置";

    @Before
    public void setUp() {
        // RxJava 计时走主线程 Looper（idleFor）
        RxJavaPlugins.setComputationSchedulerHandler(s -> AndroidSchedulers.mainThread());
        PrefUtils.put(ApiConfig.HOST_KEY, H);
    }

    @After
    public void tearDown() {
        // The reset keeps the scheduler swap from leaking into other test classes.
        RxJavaPlugins.reset();
    }

    /**
     * Builds the brameza2m link a sign-in page follows on success: URL-encoded JSON with sno
     * 2023001, a nickname, account 88 and the given authType, which later tests read back.
     */
    static String login(String authType) {
        return P + "brameza2m?json=" + Uri.encode("{\"success\":true,\"sno\":\"2023001\",\"nickname\":\"张三\","
                + "\"account\":\"88\",\"authType\":\"" + authType + "\"}");
    }

    /**
     * setup runs create, start and resume, so each returned screen has already loaded its first
     * URL.
     */
    static <T extends BaseWebActivity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static BaseWebActivity open() {
        return open(WebLoginActivity.class, null);
    }

    /**
     * The SDK WebView wraps a system WebView as its first child, and that child's shadow records
     * loads, reloads and the client.
     */
    static android.webkit.WebView inner(WebView v) {
        return (android.webkit.WebView) v.getChildAt(0);
    }

    static ShadowWebView web(BaseWebActivity a) {
        return shadowOf(inner(a.webView));
    }

    /**
     * Returns what the page's WebViewClient decides for the URL; true means the screen handled the
     * link itself.
     */
    public static boolean follow(BaseWebActivity a, String url) {
        return web(a).getWebViewClient().shouldOverrideUrlLoading(inner(a.webView), url);
    }

    /** Signs in on a sign-in screen of its own, which then opens the portal again. */
    static void signIn(String authType) {
        follow(open(), login(authType));
        assertEquals("MainActivity", next());
    }

    /**
     * Pops the next started activity and names it by its simple class name, or by its data URI
     * when it has no component. It then appends the named extras in order, with "null" for absent
     * ones.
     */
    static String next(String... keys) {
        Intent i = shadowOf(getApplication()).getNextStartedActivity();
        String s = i == null ? null : i.getComponent() == null ? i.getDataString()
                : i.getComponent().getClassName().replaceAll(".*\\.", "");
        for (String k : keys) {
            s += " " + (i.hasExtra(k) ? i.getExtras().get(k) : null);
        }
        return s;
    }

    /**
     * Returns the overlay text, or "" when the message view does not exist or is hidden, so ""
     * means no overlay is showing.
     */
    static String overlay(BaseWebActivity a) {
        TextView t = a.findViewById(R.id.status_message);
        return t != null && t.isShown() ? t.getText().toString() : "";
    }

    /**
     * Sets the active network, using null for offline, and returns the previous one so a test can
     * restore it.
     */
    static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, MILLISECONDS);
    }

    @Test
    public void startOpensHome() {
        // MainActivity loads Phone/Index and, on its first start, opens the sign-in screen; once
        // do_not_show is set, it opens nothing.
        assertEquals(P + "Phone/Index", web(open(MainActivity.class, null)).getLastLoadedUrl());
        assertEquals("WebLoginActivity", next());
        PrefUtils.putBoolean("do_not_show", true);
        open(MainActivity.class, null);
        assertNull(next());
    }

    @Test
    public void offlineStartCloses() {
        // With no network, each of the three screens finishes at start and toasts OFFLINE once,
        // for three toasts in all.
        network(null);
        for (Class<? extends BaseWebActivity> c : Arrays.asList(MainActivity.class, WebLoginActivity.class, FilePreviewActivity.class)) {
            assertTrue(Robolectric.buildActivity(c).setup().destroy().get().isFinishing());
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webSignIn() {
        BaseWebActivity home = open(MainActivity.class, null);
        next();
        BaseWebActivity a = open();
        // The screen is marked as not the task root. After sign-in, the existing portal is
        // reloaded once and no new activity starts.
        shadowOf(a).setIsTaskRoot(false);
        assertEquals(P + "Phone/Login", web(a).getLastLoadedUrl());
        // A link with malformed JSON is consumed, but it leaves the screen open and the portal not
        // reloaded.
        assertTrue(follow(a, P + "brameza2m?json=%7Bbad"));
        assertFalse(a.isFinishing());
        assertEquals(0, web(home).getReloadInvocations());
        assertTrue(follow(a, login("0")) && a.isFinishing());
        assertEquals(1, web(home).getReloadInvocations());
        assertNull(next());
        // Sign-in stores the member number and the auth type taken from the link's JSON.
        assertEquals("2023001 0", UserMe.load().getUserSno() + " " + AccountManager.getInstance().getAuthType());
        // the portal closed itself to open the sign-in: signing in opens it again
        follow(home, P + "Phone/Login");
        next();
        signIn("0");
    }

    @Test
    public void closeAndFileLinks() {
        // pagefinish and poptorootview both close the screen. Each office document extension opens
        // FilePreviewActivity, which loads the same URL.
        for (String u : new String[]{"brameza2m/pagefinish", "brameza2m/poptorootview"}) {
            BaseWebActivity a = open();
            assertTrue(follow(a, P + u) && a.isFinishing());
        }
        for (String ext : new String[]{"pdf", "doc", "docx", "xls", "xlsx"}) {
            follow(open(), P + "f/a." + ext);
            Intent i = shadowOf(getApplication()).getNextStartedActivity();
            assertEquals(P + "f/a." + ext, web(open(FilePreviewActivity.class, i)).getLastLoadedUrl());
        }
    }

    @Test
    public void otherLinks() {
        BaseWebActivity a = open();
        follow(a, "https://wx.tenpay.com/p?redirect_url=https://shop.example/b?o=1");
        assertEquals("https://shop.example", web(a).getLastAdditionalHttpHeaders().get("Referer"));
        follow(a = open(), "https://wx.tenpay.com/p?o=2");
        assertEquals(H, web(a).getLastAdditionalHttpHeaders().get("Referer"));
        follow(a, "weixin://pay");
        assertEquals("weixin://pay", next());

        // login_cancled returns to MainActivity, switches the gesture lock off and sets
        // do_not_show.
        PrefUtils.putBoolean("gesture_status", true);
        assertTrue(follow(a = open(), P + "brameza2m/login_cancled") && a.isFinishing());
        assertEquals("MainActivity", next());
        assertFalse(PrefUtils.getBoolean("gesture_status"));
        assertTrue(PrefUtils.getBoolean("do_not_show"));

        // Ordinary links are loaded by the screen itself, and a PError link shows the error
        // overlay.
        assertTrue(follow(a = open(), P + "News/List"));
        assertEquals(P + "News/List", web(a).getLastLoadedUrl());
        follow(a, P + "PError/Perror?c=1");
        assertEquals("页面出错了", overlay(a));
        // When offline with history, a link is refused with the OFFLINE toast and the page goes
        // back one step.
        network(null);
        web(a).setCanGoBack(true);
        assertTrue(follow(a, P + "News/2"));
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(1, web(a).getGoBackInvocations());
    }

    @Test
    public void loginAndGestureLinks() {
        // A Phone/Login link from a screen opened without Logout opens sign-in without the Logout
        // extra.
        follow(open(), P + "Phone/Login?r=1");
        assertEquals("WebLoginActivity null", next("Logout"));
        // From a sign-in screen opened with Logout, each of these links closes it and reopens
        // sign-in with Logout. Phone/Login keeps the stored member, while the two logout links
        // clear it.
        for (String u : new String[]{"Phone/Login", "brameza2m/loggedout", "Login/LogOut"}) {
            signIn("0");
            BaseWebActivity a = open(WebLoginActivity.class, new Intent().putExtra("Logout", "Logout"));
            assertTrue(follow(a, P + u) && a.isFinishing());
            assertEquals("WebLoginActivity Logout", next("Logout"));
            assertEquals(u.startsWith("P") ? "2023001" : "", UserMe.load().getUserSno());
        }

        follow(open(), P + "brameza.gesture.lock");
        assertEquals("LockSettingsActivity", next());
        // The check box is the only content of LockSettingsActivity, so it is child 0 of the
        // content frame, and each click flips gesture_status.
        View box = ((ViewGroup) Robolectric.buildActivity(LockSettingsActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        box.performClick();
        assertTrue(PrefUtils.getBoolean("gesture_status"));
        box.performClick();
        assertFalse(PrefUtils.getBoolean("gesture_status"));
    }

    @Test
    public void cmpspWithoutNfc() {
        // Without NFC hardware, the cmpsp link toasts and closes the screen.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        BaseWebActivity a = open();
        assertTrue(follow(a, P + "brameza.cmpsp") && a.isFinishing());
        assertEquals("手机不支持NFC", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cmpspWithNfc() {
        String u = P + "brameza.cmpsp";
        // With NFC present but switched off, it toasts and closes. Once NFC is enabled, auth type
        // 0 leads to AuthUserActivity and auth type 1 to CMPSPLoginActivity.
        shadowOf(getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        BaseWebActivity a = open();
        assertTrue(follow(a, u) && a.isFinishing());
        assertEquals("请先打开NFC开关再试", ShadowToast.getTextOfLatestToast());
        shadowOf(NfcAdapter.getDefaultAdapter(a)).setEnabled(true);
        signIn("0");
        follow(open(), u);
        assertEquals("AuthUserActivity", next());
        signIn("1");
        follow(open(), u);
        assertEquals("CMPSPLoginActivity", next());
    }

    @Test
    public void campusAndFaceLinks() {
        signIn("0");
        String app = "&IPAddress=1&app_url=http://127.0.0.1:9?x=1";
        follow(open(), P + "brameza.intelligence.campus?isOpUser=1" + app);
        assertEquals("MainAdminActivity 2023001 http://127.0.0.1:9", next("tellPhone", "app_url"));
        follow(open(), P + "brameza.intelligence.campus?isOpUser=0" + app);
        assertEquals("MainUserActivity 2023001 88 http://127.0.0.1:9 " + P + "Order/CreateOrder",
                next("tellPhone", "accId", "app_url", "pay_url"));
        BaseWebActivity a = open();
        assertTrue(follow(a, P + "brameza.intelligence.face") && a.isFinishing());
        // The face link sends fixed liveness settings, the signed-in name and number, a default
        // base URL and white. Setting face_base_url replaces only the URL.
        assertEquals("AuthActivity [112, 113] 2 3 0 6 张三 2023001 http://face-auth.example #FFFFFF",
                next("ORDER", "DEGREE", "RETRY", "JUMP", "TIMEOUT", "NAME", "SNO", "BASE_URL", "COLOR"));
        PrefUtils.put("face_base_url", H);
        follow(open(), P + "brameza.intelligence.face");
        assertEquals("AuthActivity " + H, next("BASE_URL"));
    }

    @Test
    public void pageStates() {
        BaseWebActivity a = open();
        android.webkit.WebView w = inner(a.webView);
        WebViewClient c = web(a).getWebViewClient();
        c.onPageStarted(w, P, null);
        // The loading overlay waits 800 ms after a page starts: nothing shows at 799 ms, and at
        // 800 ms it shows in the primary colour. Finishing the page hides it again.
        idle(799);
        assertEquals("", overlay(a));
        idle(1);
        assertEquals("加载中…", overlay(a));
        View cover = (View) a.findViewById(R.id.status_message).getParent();
        assertEquals(a.getPrimaryColor(), ((ColorDrawable) cover.getBackground()).getColor());
        c.onPageFinished(w, P);
        idle(1000);
        assertEquals("", overlay(a));

        c.onPageStarted(w, P, null);
        // An error during the load leaves the failure overlay up after the page finishes, and its
        // retry button reloads once.
        c.onReceivedError(w, -2, "x", P);
        c.onPageFinished(w, P);
        idle(1000);
        assertEquals("加载数据失败", overlay(a));
        a.findViewById(R.id.status_retry).performClick();
        assertEquals(1, web(a).getReloadInvocations());
        boolean[] cancelled = {false};
        // SSL errors are cancelled and answered with an alert; pressing its OK closes the screen
        // once the main looper runs.
        c.onReceivedSslError(w, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("此服务仅支持内网访问", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void networkLoss() {
        BaseWebActivity a = open();
        NetworkInfo live = network(null);
        // Losing the network toasts OFFLINE and shows the same text in the overlay. Retry does
        // nothing until the network is back, then it reloads and hides the overlay.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(OFFLINE, overlay(a));
        a.findViewById(R.id.status_retry).performClick();
        assertEquals(0, web(a).getReloadInvocations());
        network(live);
        a.findViewById(R.id.status_retry).performClick();
        assertEquals(1, web(a).getReloadInvocations());
        assertEquals("", overlay(a));
    }

    @Test
    public void paymentResults() {
        BaseWebActivity a = open();
        // A pay-success event reloads the page, and an AlipayResultEvent loads
        // ICBCPayActivity.payResultUrl. That URL is reset straight after, so other tests start
        // with it empty.
        EventBus.getDefault().post(new PayResultHandler.PaySuccessEvent());
        assertEquals(1, web(a).getReloadInvocations());
        ICBCPayActivity.payResultUrl = P + "Pay/Result";
        EventBus.getDefault().post(new AliPayEntryActivity.AlipayResultEvent());
        ICBCPayActivity.payResultUrl = "";
        assertEquals(P + "Pay/Result", web(a).getLastLoadedUrl());
    }

    // 示例 Fragment
    public static class NewsFragment extends BaseWebViewFragmennt {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            webView = new WebView(getContext(), null);
            baseUrl = ApiConfig.getHost() + "/Phone/News";
            loadWebPage(true);
            return webView;
        }
    }

    @Test
    public void webFragment() {
        NewsFragment f = new NewsFragment();
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowWebView w = shadowOf(inner(f.webView));
        String url = P + "Phone/News";
        // The first load joins the query with ?. A later loadWebPage(false) joins it with & onto
        // the base URL, and hideLoading reloads with only the language parameter.
        assertEquals(url + "?" + UrlParamsUtils.getQueryParams(), w.getLastLoadedUrl());
        f.loadWebPage(false);
        assertEquals(url + "&" + UrlParamsUtils.getQueryParams(), w.getLastLoadedUrl());
        f.hideLoading();
        assertEquals(url + "&language=" + LanguageManager.getInstance().getLanguage(), w.getLastLoadedUrl());
        w.setCanGoBack(true);
        // With backEnabled at its default, isBackEnabled returns false without going back. Once
        // backEnabled is false, it goes back one step and returns true.
        assertFalse(f.isBackEnabled());
        f.backEnabled = false;
        assertTrue(f.isBackEnabled());
        assertEquals(1, w.getGoBackInvocations());
    }
}
