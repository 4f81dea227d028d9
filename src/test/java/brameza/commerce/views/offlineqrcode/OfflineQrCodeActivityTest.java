/*
 * Exercises the offline pay-code screen under Robolectric against a local MockWebServer whose
 * dispatcher, `PaymentServer`, plays the payment backend and can be asked whether a code has a
 * holder. Each test starts the server, points the "api_host" preference at it and stores a
 * signed-in student, then registers accounts through "/admin/account". `open` builds the activity
 * and waits until its `currentCode` is registered. `newCode`, `next` and `closes` poll through
 * `until`, which keeps running the main looper while network calls finish on other threads.
 * `codeRequests` drains what the server recorded, so each call counts only the code fetches made
 * since the previous one.
 */
package brameza.commerce.views.offlineqrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import brameza.commerce.R;
import brameza.commerce.config.AppConfigManager;
import brameza.commerce.core.AccountManager;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.utils.PrefUtils;
import brameza.commerce.views.BarCodeActivity;
import brameza.commerce.views.OpenDoorSucActivity;
import brameza.commerce.views.QrCodeActivity;
import brameza.commerce.views.ScanPayResultActivity;
import brameza.commerce.views.WebContainerTest;
import brameza.commerce.views.WebLoginActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubserver.PaymentServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineQrCodeActivityTest {
    /**
     * Bound to a fresh free port for every test and shut down afterwards.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Serves every request and is also queried directly, through `hasHolder`, from the test
     * thread.
     */
    private final PaymentServer pay = new PaymentServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server.setDispatcher(pay);
        // Port 0 lets the system pick a free port on loopback.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Must be stored before any activity opens, so that code fetches reach this server.
        PrefUtils.put("api_host", "http://127.0.0.1:" + server.getPort());
        signIn("2023001", "zhang");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void signIn(String sno, String account) {
        // Values are spliced into the JSON unescaped, so they must be plain text without quotes or
        // backslashes.
        PrefUtils.put("user_me", "{\"sno\":\"" + sno + "\",\"account\":\"" + account + "\"}");
    }

    private String post(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // Arguments alternate key and value; an odd count makes `kv[i + 1]` throw.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.url(path)).post(form.build()).build();
        // Runs synchronously on the test thread and returns the raw reply body.
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    private String account(String sname, String frozen) throws Exception {
        // Registers a pay account for the student that `start` signs in and returns the reply's
        // "value", which later tests look for in code-fetch bodies as "value=" plus that string.
        String answer = post("/admin/account", "sno", "2023001", "account", "zhang", "sname", sname, "frozen", frozen);
        return JsonParser.parseString(answer).getAsJsonObject().get("value").getAsString();
    }

    private void until(BooleanSupplier done) throws Exception {
        boolean ok = false;
        // At most 500 rounds. Each round runs the posted main-thread work, checks the condition,
        // then sleeps 10 ms to give network threads time.
        for (int n = 0; n < 500 && !ok; n++) {
            shadowOf(getMainLooper()).idle();
            ok = done.getAsBoolean();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the budget.
        assertTrue(ok);
    }

    /** Opens the screen; shown: waits until a code is shown and its holder registered on the server. */
    private OfflineQrCodeActivity open(boolean shown, String... extras) throws Exception {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // `setup()` drives the activity through create, start and resume, so the first code load
        // has already begun.
        OfflineQrCodeActivity a = Robolectric.buildActivity(OfflineQrCodeActivity.class, intent).setup().get();
        // Callers pass false when the screen is expected to close or cannot reach the server.
        if (shown) until(() -> pay.hasHolder(a.currentCode));
        return a;
    }

    /** After the step, waits for a code other than the one shown before it, with its holder registered. */
    private void newCode(OfflineQrCodeActivity a, Runnable step) throws Exception {
        String old = a.currentCode;
        step.run();
        // Both parts are needed: the code must change, and the server must know the new one before
        // a scan can use it.
        until(() -> !old.equals(a.currentCode) && pay.hasHolder(a.currentCode));
    }

    private void closes(OfflineQrCodeActivity a, String toast) throws Exception {
        // The toast text is passed as the assertion message, so a failure shows what was actually
        // shown.
        until(a::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(toast));
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent next(Activity a, Class<?> screen) throws Exception {
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it takes off the queue of started
        // activities.
        until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private void pull(Activity a) {
        View v = a.findViewById(R.id.refresh_root);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Builds a down event at y=10 and a move and up at y=400, all at x=50, which is a
            // 390-pixel downward drag on the refresh container.
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
    }

    private List<String> codeRequests() throws Exception {
        List<String> bodies = new ArrayList<>();
        // A zero timeout returns null as soon as the recorded queue is empty, so this drains
        // everything recorded so far.
        for (RecordedRequest r; (r = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            // Only code fetches are counted, and other requests are dropped.
            if (r.getPath().equals("/paycode/codes")) bodies.add(r.getBody().readUtf8());
        }
        return bodies;
    }

    @Test
    public void showsCodeThenNextCodeAMinuteLater() throws Exception {
        account("校园卡", "0");
        OfflineQrCodeActivity a = open(true, "key", "HOME");
        assertEquals("校园卡", text(a, R.id.tv_bankcard));
        // The regex puts a space after every group of four characters except at the end; for
        // example "1234567890" becomes "1234 5678 90".
        assertEquals(a.currentCode.replaceAll("(.{4})(?=.)", "$1 "), text(a, R.id.tv_barcode));
        assertNotNull(((ImageView) a.findViewById(R.id.img_QRCode)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.img_barcode)).getDrawable());
        // Advancing the looper clock by a minute brings up a new code. Only one "/paycode/codes"
        // fetch is recorded, so that code came without a second fetch.
        newCode(a, () -> shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1)));
        assertEquals(1, codeRequests().size());

        // For a coupon, the label shows the "content" extra instead of the account name.
        assertEquals("满10减2", text(open(true, "key", "COUPON", "QuanID", "Q1", "content", "满10减2"), R.id.tv_bankcard));
        // opened without "key": HOME
        assertEquals("校园卡", text(open(true), R.id.tv_bankcard));
    }

    @Test
    public void terminalScanShowsPaymentAndDoorScanOpensDoor() throws Exception {
        account("校园卡", "0");
        OfflineQrCodeActivity a = open(true, "key", "HOME");
        String code = a.currentCode;
        // A scan carrying an amount and a merchant is a payment; an errcode of 0 means the server
        // accepted it.
        assertTrue(post("/terminal/scan", "code", code, "amount", "12.50", "merchant", "一食堂").contains("\"errcode\":0"));
        Intent result = next(a, ScanPayResultActivity.class);
        // After a successful scan the screen finishes itself.
        assertTrue(a.isFinishing());
        Activity shown = Robolectric.buildActivity(ScanPayResultActivity.class, result).setup().get();
        assertEquals("支付成功 一食堂 12.50元 校园卡", text(shown, R.id.tv_pay_result));
        // The same code is refused on a second scan, so each code pays once.
        assertTrue(post("/terminal/scan", "code", code, "amount", "1", "merchant", "x").contains("付款码无效或已使用"));

        a = open(true, "key", "HOME");
        // A scan carrying "door" instead of an amount leads to the door-opened screen.
        post("/terminal/scan", "code", a.currentCode, "door", "东门");
        assertTrue(next(a, OpenDoorSucActivity.class).getStringExtra("timestamp").startsWith("brameza_0 东门 "));
    }

    @Test
    public void switchAccountShowsItsCodes() throws Exception {
        account("校园卡", "0");
        String other = account("电子账户", "0");
        OfflineQrCodeActivity a = open(true, "key", "HOME");
        a.findViewById(R.id.tv_bankcard).performClick();
        // Tapping the account label opens a picker with the current account checked first.
        RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.rg_account);
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        // Idling lets the dismissal finish before the picker is opened again.
        shadowOf(getMainLooper()).idle();
        a.findViewById(R.id.tv_bankcard).performClick();
        // Picking the second entry switches the account and must bring up a code for it.
        newCode(a, () -> ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.rg_account)).getChildAt(1).performClick());
        assertEquals("电子账户", text(a, R.id.tv_bankcard));
        newCode(a, () -> shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1)));
        List<String> requests = codeRequests();
        // Exactly two code fetches are recorded, and both carry the picked account's value.
        assertEquals(2, requests.size());
        assertTrue(requests.get(0).contains("value=" + other) && requests.get(1).contains("value=" + other));
        // the stored codes are the picked account's, so offline it is shown
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("电子账户", text(open(true, "key", "HOME"), R.id.tv_bankcard));
    }

    @Test
    public void pullRefreshesAndOfflineUsesStoredCodes() throws Exception {
        account("校园卡", "0");
        OfflineQrCodeActivity a = open(true, "key", "HOME");
        newCode(a, () -> pull(a));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the screen still shows a code, and it differs from the last one shown online.
        assertNotEquals(a.currentCode, open(true, "key", "HOME").currentCode);
        // A coupon cannot be shown from stored codes, so offline it only toasts the network error.
        open(false, "key", "COUPON", "QuanID", "Q1");
        assertEquals(app.getString(R.string.err_network_unaviliable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalsToastAndClose() throws Exception {
        String card = account("校园卡", "0");
        // Each row holds sno, account, stored pay-list value and the toast expected when the
        // server refuses the refresh.
        String[][] cases = {
                {"2023001", "zhang", "X1", "付款账户不存在"},
                {"2023001", "zhang", account("冻结卡", "1"), "付款账户已冻结"},
                {"2029999", "zhang", card, "用户不存在，请重新登录"},
                {"2023001", "li", card, "登录信息已失效，请重新登录"}};
        for (String[] c : cases) {
            signIn(c[0], c[1]);
            // The stored list and barcode let the screen show a code before any server call.
            PrefUtils.put("BARCODELIST", "[{\"sname\":\"卡\",\"value\":\"" + c[2] + "\",\"barcodeUrl\":\"paycode/codes\"}]");
            PrefUtils.put("loadBarCodeFKM", "{\"BARCODE\":[\"1234567890\"]}");
            OfflineQrCodeActivity a = open(false, "key", "HOME");
            assertEquals("1234 5678 90", text(a, R.id.tv_barcode));
            // Pulling to refresh reaches the server, which refuses for that row's reason and
            // closes the screen.
            pull(a);
            closes(a, c[3]);
            // Refusals that mention signing in must also open the login screen.
            if (c[3].contains("登录")) next(a, WebLoginActivity.class);
        }
    }

    @Test
    public void errorsToastAndClose() throws Exception {
        account("校园卡", "0");
        // An unknown "key" and a coupon without "QuanID" are both rejected.
        closes(open(false, "key", "BUS"), "不支持的付款方式");
        closes(open(false, "key", "COUPON"), "请选择优惠券");
        PrefUtils.remove("user_me");
        closes(open(false, "key", "HOME"), "用户不存在，请重新登录");
        // Nothing listens on port 1, so the request fails and the toast starts with the
        // network-failure prefix.
        PrefUtils.put("api_host", "http://127.0.0.1:1");
        closes(open(false, "key", "COUPON", "QuanID", "Q1"), "网络请求失败：");
    }

    @Test
    public void unusableStoredPayListIsLoadedAgain() throws Exception {
        account("校园卡", "0");
        // An empty "barcodeUrl" makes the stored list unusable, so the screen fetches again and
        // shows the registered account.
        PrefUtils.put("BARCODELIST", "[{\"sname\":\"卡\",\"value\":\"X1\",\"barcodeUrl\":\"\"}]");
        PrefUtils.put("loadBarCodeFKM", "{\"BARCODE\":[\"1234567890\"]}");
        assertEquals("校园卡", text(open(true, "key", "HOME"), R.id.tv_bankcard));
    }

    @Test
    public void missingOrInvalidTitleColourKeepsTheScreen() throws Exception {
        account("校园卡", "0");
        // The profile lives on a shared singleton, so the original is put back in `finally` for
        // the tests that follow.
        SchoolProfileModel shipped = AppConfigManager.getInstance().profile;
        try {
            // Covers a view config with no title colour and one whose colour does not parse.
            for (String viewconfig : new String[]{"{}", "{title_backgroundcolor:'not-a-colour'}"}) {
                AppConfigManager.getInstance().profile = new Gson().fromJson("{viewconfig:" + viewconfig + "}", SchoolProfileModel.class);
                assertEquals("校园卡", text(open(true, "key", "HOME"), R.id.tv_bankcard));
            }
        } finally {
            AppConfigManager.getInstance().profile = shipped;
        }
    }

    @Test
    public void storedCodesBelongToTheSignedInStudent() throws Exception {
        account("饭卡", "0");
        open(true, "key", "HOME");
        post("/admin/account", "sno", "2023002", "account", "wang", "sname", "研究生卡", "frozen", "0");
        // Follows the login callback with a JSON payload for the second student, which should
        // replace the signed-in user.
        WebContainerTest.follow(WebContainerTest.open(), server.url("/brameza2m?json=").toString()
                + Uri.encode("{\"success\":true,\"sno\":\"2023002\",\"account\":\"wang\",\"authType\":\"1\"}"));
        // Codes stored for the first student are not shown; the second student's card is.
        assertEquals("研究生卡", text(open(true, "key", "HOME"), R.id.tv_bankcard));
        // The logged-out URL clears the auth type and the user, so the next open closes with the
        // user-not-found toast.
        WebContainerTest.follow(WebContainerTest.open(), server.url("/brameza2m/loggedout").toString());
        assertEquals("", AccountManager.getInstance().getAuthType());
        closes(open(false, "key", "HOME"), "用户不存在，请重新登录");
    }

    @Test
    public void tapsOpenFullScreenCodesAndScreenStateShowsNotice() throws Exception {
        account("校园卡", "0");
        OfflineQrCodeActivity a = open(true, "key", "HOME");
        a.findViewById(R.id.img_barcode).performClick();
        // Both the barcode image and its text open the full-screen barcode with the current code.
        assertEquals(a.currentCode, next(a, BarCodeActivity.class).getStringExtra("code_num"));
        a.findViewById(R.id.tv_barcode).performClick();
        assertEquals(a.currentCode, next(a, BarCodeActivity.class).getStringExtra("code_num"));
        a.findViewById(R.id.img_QRCode).performClick();
        Intent qr = next(a, QrCodeActivity.class);
        assertEquals(a.currentCode, qr.getStringExtra("code_num"));
        ImageView big = Robolectric.buildActivity(QrCodeActivity.class, qr).setup().get().findViewById(R.id.img_qr_code);
        // The large QR view carries the "profile" transition name that the small one shares.
        assertEquals("profile", big.getTransitionName());
        assertNotNull(big.getDrawable());

        View notice = a.findViewById(R.id.ll_qr_security_notice);
        // A screen-off broadcast raises the security notice, and its button hides it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        a.findViewById(R.id.qr_security_button).performClick();
        assertEquals(View.GONE, notice.getVisibility());
    }
}
