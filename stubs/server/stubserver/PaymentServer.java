package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.HttpUrl;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stub of the campus payment server that the payment-code screen (OfflineQrCodeActivity, through
 * PayCodeManager) talks to. Form POSTs answered with JSON {"errcode", "errmsg", ...}:
 * - /admin/account (sno, account, sname, frozen=1): adds a payment account to the user sno (made on first
 *   use, with "account" as its sign-in account); answers the account's "value".
 * - /paycode/list (sno, account, type HOME or COUPON): the user's accounts as "data" [{sname, value,
 *   barcodeUrl}]; for HOME also "BARCODE": ten new codes of the first account.
 * - /paycode/codes (sno, account, type, value, quanId): "BARCODE": ten new one-time codes of that account.
 * - GET /ws: WebSocket; the text "(code)" registers the socket as the holder of an issued code.
 * - /terminal/scan (code, and amount + merchant, or door): spends an issued, unused code and tells its holder,
 *   URL-encoded, "支付成功 merchant amount元 account" or, from a door, "brameza_0 door time"; errcode 1 when the
 *   code is spent or unknown.
 * Refusals: unknown sno 50003, sign-in account not the sno's 50004, value not the user's 50001, frozen
 * account 50002 (no codes); errcode 2: another type, COUPON without quanId.
 */
public class PaymentServer extends Dispatcher {

    private static class Account {
        String sname;
        String value;
        boolean frozen;
    }

    private final Map<String, String> users = new HashMap<>();
    private final Map<String, List<Account>> accounts = new HashMap<>();
    private final Map<String, Account> codes = new HashMap<>();
    private final Map<String, WebSocket> holders = new HashMap<>();
    private final Random random = new Random();

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (PaymentServer.this) {
                String code = text.replaceAll("^\\((.*)\\)$", "$1");
                if (codes.containsKey(code)) holders.put(code, webSocket);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }
    };

    /** Whether a WebSocket has registered as the holder of this unspent code. */
    public synchronized boolean hasHolder(String code) {
        return holders.containsKey(code);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals("/ws")) return new MockResponse().withWebSocketUpgrade(listener);
        HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().clone().readUtf8());
        JsonObject answer;
        switch (path) {
            case "/admin/account": answer = addAccount(form); break;
            case "/paycode/list": answer = list(form); break;
            case "/paycode/codes": answer = codes(form); break;
            case "/terminal/scan": answer = scan(form); break;
            default: return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(answer.toString());
    }

    private JsonObject addAccount(HttpUrl form) {
        String sno = form.queryParameter("sno");
        users.putIfAbsent(sno, form.queryParameter("account"));
        Account account = new Account();
        account.sname = form.queryParameter("sname");
        account.frozen = "1".equals(form.queryParameter("frozen"));
        List<Account> list = accounts.computeIfAbsent(sno, k -> new ArrayList<>());
        account.value = sno + "-" + list.size();
        list.add(account);
        JsonObject answer = answer(0, "");
        answer.addProperty("value", account.value);
        return answer;
    }

    private JsonObject list(HttpUrl form) {
        JsonObject answer = refusal(form);
        if (answer != null) return answer;
        List<Account> list = accounts.get(form.queryParameter("sno"));
        JsonArray data = new JsonArray();
        for (Account account : list) {
            JsonObject item = new JsonObject();
            item.addProperty("sname", account.sname);
            item.addProperty("value", account.value);
            item.addProperty("barcodeUrl", "paycode/codes");
            data.add(item);
        }
        answer = answer(0, "");
        answer.add("data", data);
        if ("HOME".equals(form.queryParameter("type"))) answer.add("BARCODE", issue(list.get(0)));
        return answer;
    }

    private JsonObject codes(HttpUrl form) {
        JsonObject answer = refusal(form);
        if (answer != null) return answer;
        Account account = null;
        for (Account a : accounts.get(form.queryParameter("sno"))) {
            if (a.value.equals(form.queryParameter("value"))) account = a;
        }
        if (account == null) return answer(50001, "付款账户不存在");
        if (account.frozen) return answer(50002, "付款账户已冻结");
        String quanId = form.queryParameter("quanId");
        if ("COUPON".equals(form.queryParameter("type")) && (quanId == null || quanId.isEmpty())) {
            return answer(2, "请选择优惠券");
        }
        answer = answer(0, "");
        answer.add("BARCODE", issue(account));
        return answer;
    }

    private JsonObject refusal(HttpUrl form) {
        String login = users.get(form.queryParameter("sno"));
        if (login == null) return answer(50003, "用户不存在，请重新登录");
        if (!login.equals(form.queryParameter("account"))) return answer(50004, "登录信息已失效，请重新登录");
        String type = form.queryParameter("type");
        if (!"HOME".equals(type) && !"COUPON".equals(type)) return answer(2, "不支持的付款方式");
        return null;
    }

    private JsonArray issue(Account account) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < 10 && !account.frozen; i++) {
            String code = String.valueOf(280000000000000000L + (long) (random.nextDouble() * 1e16));
            codes.put(code, account);
            list.add(code);
        }
        return list;
    }

    private JsonObject scan(HttpUrl form) {
        String code = form.queryParameter("code");
        Account account = codes.remove(code);
        if (account == null) return answer(1, "付款码无效或已使用");
        String door = form.queryParameter("door");
        String text = door != null
                ? "brameza_0 " + door + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                : "支付成功 " + form.queryParameter("merchant") + " " + form.queryParameter("amount") + "元 " + account.sname;
        WebSocket holder = holders.remove(code);
        if (holder != null) holder.send(URLEncoder.encode(text, StandardCharsets.UTF_8));
        return answer(0, "扣款成功");
    }

    private static JsonObject answer(int errcode, String errmsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", errcode);
        answer.addProperty("errmsg", errmsg);
        return answer;
    }
}
