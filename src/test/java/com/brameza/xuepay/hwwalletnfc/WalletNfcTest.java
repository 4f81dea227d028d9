/*
 * Drives the wallet card test activity under Robolectric against a MockWebServer dispatched by
 * `WalletKitServer`. `open` passes the student number, server URL, app id and pass type as extras.
 * `tap` clicks a button and polls until the expected text shows up either in the result view or in
 * the latest toast. Card writing is a chain of steps: token, signature, public key, modify
 * parameters and write. Each later step needs the previous step's output and otherwise toasts that
 * its input is empty.
 */
package com.brameza.xuepay.hwwalletnfc;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brameza.xuepay.entity.PassItem;
import com.brameza.xuepay.entity.PassRecord;
import com.brameza.xuepay.entity.PassState;
import com.brameza.xuepay.entity.PassWrapper;
import com.brameza.xuepay.hwwalletnfc.ui.activity.XuepayCreateCardNfcActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;
import stubserver.WalletKitServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalletNfcTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by `open` and read by `tap` and the assertions.
     */
    private XuepayCreateCardNfcActivity a;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new WalletKitServer());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void open(String url, String passType) {
        Intent i = new Intent().putExtra("syn_card_sno", "20230001").putExtra("syn_card_server", url)
                .putExtra("syn_card_app_id", "app1").putExtra("syn_card_pass_type", passType);
        a = Robolectric.buildActivity(XuepayCreateCardNfcActivity.class, i).setup().get();
    }

    private void open() {
        // Uses the pass type that the stub server accepts.
        open(server.url("/").toString(), "hwpass.brameza.xuepay.pass.nfccard");
    }

    private String tap(int id, String want) throws Exception {
        a.findViewById(id).performClick();
        String seen = "";
        // At most 500 rounds of looper idling and 10 ms sleeps. The result text and the toast are
        // joined with "|" so the wanted text may appear in either; a missing toast reads as
        // "null".
        for (int n = 0; n < 500 && !seen.contains(want); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            seen = ((TextView) a.findViewById(R.id.hw_nfc_result)).getText() + "|" + ShadowToast.getTextOfLatestToast();
            Thread.sleep(10);
        }
        assertTrue(seen, seen.contains(want));
        return seen;
    }

    @Test
    public void canAddEnablesAddCard() throws Exception {
        open();
        tap(R.id.hw_nfc_can_add, "测试是否可以添加卡券：可以");
        // A positive can-add check is what enables the add-card button.
        assertTrue(a.findViewById(R.id.hw_nfc_add_card).isEnabled());
    }

    @Test
    public void refusedPassTypeShowsCode() throws Exception {
        // An empty pass type is refused with return code 1001, and add-card stays disabled.
        open(server.url("/").toString(), "");
        assertTrue(tap(R.id.hw_nfc_can_add, "不可以").contains("returnCode = 1001"));
        assertFalse(a.findViewById(R.id.hw_nfc_add_card).isEnabled());
    }

    @Test
    public void addSnoThenAddCard() throws Exception {
        open();
        assertTrue(tap(R.id.hw_nfc_add_sno, "成功------>").contains("\"sno\":\"20230001\""));
        // The first recorded request must carry the sno extra as its query parameter.
        assertEquals("20230001", server.takeRequest().getRequestUrl().queryParameter("sno"));
        tap(R.id.hw_nfc_add_card, "测试添加卡券：成功");
    }

    @Test
    public void addSnoServerUnreachable() throws Exception {
        // Port 1 has no listener, so adding the student number fails.
        open("http://127.0.0.1:1/", "hwpass.brameza.xuepay.pass.nfccard");
        tap(R.id.hw_nfc_add_sno, "失败------>");
    }

    @Test
    public void tokenSignKeyParamsWriteCard() throws Exception {
        open();
        // Order matters: each tap feeds the value that the next step needs.
        tap(R.id.hw_nfc_get_token, "gettoken：可以");
        tap(R.id.hw_nfc_get_sign, "成功---签名--->");
        tap(R.id.hw_nfc_get_public_key, "获取公钥：成功");
        tap(R.id.hw_nfc_get_modify_params, "\"modifySignature\"");
        tap(R.id.hw_nfc_write_card, "写卡：成功");
    }

    @Test
    public void emptyInputsToast() throws Exception {
        open();
        // On a fresh screen each later step refuses and toasts the input it is missing.
        tap(R.id.hw_nfc_add_card, "开发参数为空！");
        tap(R.id.hw_nfc_get_public_key, "签名为空！");
        tap(R.id.hw_nfc_get_modify_params, "临时公钥为空！");
        tap(R.id.hw_nfc_write_card, "修改卡参数为空！");
    }

    @Test
    public void passesCarryIdNameLocal() {
        PassItem item = new PassItem();
        item.setId("p1");
        PassRecord record = new PassRecord("p2", "门禁卡");
        // `wrap` keeps the local flag it is given, while `ofPass` builds a non-local state from a
        // record.
        assertTrue(PassState.wrap(item, true).isLocal());
        PassState s = PassState.ofPass(record);
        assertFalse(s.isLocal());
        assertEquals("p2", s.getPass().getId());
        assertEquals("门禁卡", s.getPass().getName());
        // `ofData` keeps the very same item instance and marks it local.
        assertSame(item, PassWrapper.ofData(item).pass);
        assertTrue(PassWrapper.ofData(item).local);
        PassWrapper w = PassWrapper.ofPass(record);
        assertFalse(w.local);
        assertEquals("门禁卡", w.pass.getName());
    }
}
