/*
 * Tests the face-verification flow under Robolectric against a MockWebServer running
 * `FaceReviewServer`. The auth screen reads its review state from the server. The prepare screen
 * checks liveness settings and then starts capture. The result screen shows failure flags or
 * uploads a saved photo. Tests move between screens by reading the intents each one starts and
 * building the next activity from them. `result` writes a small JPEG where the result screen reads
 * it. `waitFor` keeps running the main looper until asynchronous calls finish, and `photo` checks
 * the request signature on the server side.
 */
package verify.synjones.com.authenmetric.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.*;

import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import okhttp3.*;
import okhttp3.mockwebserver.*;
import stubserver.FaceReviewServer;
import verify.synjones.com.authenmetric.app.activity.*;
import verify.synjones.com.authenmetric.app.commom.UserPreference;
import verify.synjones.com.authenmetric.app.dialog.LicenseLoginDialog;
import verify.synjones.com.authenmetric.app.util.*;
import verify.synjones.com.verify.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new FaceReviewServer());
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Used by `post` and passed to the auth screen as its server URL.
        base = "http://127.0.0.1:" + server.getPort();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void authFollowsUploadAndReview() throws Exception {
        ActivityController<AuthActivity> c = auth(base);
        AuthActivity a = c.get();
        assertEquals("Li Lei2024001", text(a, R.id.tv_name) + text(a, R.id.tv_sno));
        // A new student has no review record, so the button offers to start capturing.
        waitFor(() -> text(a, R.id.tv_review).equals("无审核记录") && text(a, R.id.btn_caiji).equals("开始采集"));
        a.findViewById(R.id.btn_caiji).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LivenessPrepareActivity.class.getName(), next.getComponent().getClassName());
        // The int extras are joined in the order DEGREE, RETRY, TIMEOUT, JUMP, so 3, 3, 6 and 0
        // give "3360". A missing JUMP would default to 9.
        assertEquals("3360", "" + next.getIntExtra("DEGREE", 0) + next.getIntExtra("RETRY", 0)
                + next.getIntExtra("TIMEOUT", 0) + next.getIntExtra("JUMP", 9));

        // Flag 110 is the success case, which uploads the photo.
        LivenessResultActivity r = result(110);
        waitFor(() -> "上传成功".equals(toast()));
        // next brings back this auth screen, with its member, and opens none without one
        r.findViewById(R.id.btn_next_step).performClick();
        // These flags bring the existing auth screen back instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, shadowOf(r).getNextStartedActivity().getFlags());
        // Pausing and resuming makes the auth screen reload its review state.
        c.pause().resume();
        waitFor(() -> text(a, R.id.tv_review).equals("未审核"));
        a.findViewById(R.id.btn_caiji).performClick();
        // While a review is pending, capturing is refused and no screen starts.
        assertEquals("请等待审核完毕，不用重新采集", toast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The stub's review endpoint sets the outcome for an empno and replies with "0000".
        assertTrue(post("/review?empno=2024001&result=fail", "").contains("0000"));
        c.pause().resume();
        waitFor(() -> text(a, R.id.tv_review).equals("审核未通过"));
        assertTrue(post("/review?empno=2024001&result=pass", "").contains("0000"));
        c.pause().resume();
        waitFor(() -> text(a, R.id.tv_review).equals("通过审核") && text(a, R.id.btn_caiji).equals("重新采集"));
    }

    @Test
    public void prepareThenCaptureRefusedLicence() throws Exception {
        Intent i = new Intent().putExtra("DEGREE", 2).putExtra("RETRY", 3).putExtra("JUMP", 0).putExtra("TIMEOUT", 6);
        LivenessPrepareActivity a = Robolectric.buildActivity(LivenessPrepareActivity.class, i).setup().get();
        Dialog lic = ShadowDialog.getLatestDialog();
        assertTrue(lic instanceof LicenseLoginDialog && lic.isShowing());
        ((EditText) lic.findViewById(R.id.et_user_name)).setText("user");
        lic.findViewById(R.id.btn_activate).performClick();
        // Activation fails under test, yet the entered user name is still saved.
        assertEquals("证书激活失败", toast());
        assertEquals("user", new UserPreference(a).getString("userName"));

        ViewPager vp = a.findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        // `orderParamsLists` is static, so its values carry over between screens and tests in the
        // same process.
        assertEquals(Arrays.asList(0, 1, 2), LivenessPrepareActivity.orderParamsLists);
        settings(a, "", "0");
        a.findViewById(R.id.startApp).performClick();
        // An empty order list is refused.
        assertEquals("请先选择检测指令！", toast());
        settings(a, "0,1", "2");
        assertEquals(Arrays.asList(0, 1), LivenessPrepareActivity.orderParamsLists);
        assertEquals(1, new UserPreference(a).getInt("degree", 0));
        a.findViewById(R.id.startApp).performClick();
        // Two orders with a jump count of 2 is refused, because the order count must exceed the
        // jump count.
        assertEquals("请选择指令的个数高于可跳过动作次数！", toast());
        settings(a, "0,1,3", "2");
        a.findViewById(R.id.startApp).performClick();
        // The capture screen is not started at once; it shows up only after this screen finishes.
        assertNull(shadowOf(a).getNextStartedActivity());
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LivenessCaptureActivity.class.getName(), next.getComponent().getClassName());

        Activity cap = Robolectric.buildActivity(LivenessCaptureActivity.class, next).setup().get();
        // Without an authorized licence the capture screen toasts and closes.
        assertEquals("证书授权未通过，无法进行活体检测", toast());
        assertTrue(cap.isFinishing());
        // a saved degree stands over the one the screen is opened with
        Robolectric.buildActivity(LivenessPrepareActivity.class, i).setup();
        // Opened with DEGREE 2, the static degree is still the 1 saved by the settings dialog.
        assertEquals(1, LivenessPrepareActivity.degree);
    }

    @Test
    public void resultFailureFlagsAndFailedUpload() throws Exception {
        // Indexed by flag minus 100; for example, flag 103 gives "人脸出框". Blank entries belong to
        // flags not tested here.
        String[] texts = {"多张人脸", "动作不符合规范", "", "人脸出框", "", "", "", "检测超时", "", "请获取合格的现场照"};
        for (int flag : new int[]{100, 101, 103, 107, 109}) {
            Activity a = result(flag);
            assertEquals(texts[flag - 100] + "重试", text(a, R.id.tv_overSign_result) + text(a, R.id.btn_next_step));
            a.findViewById(R.id.btn_next_step).performClick();
            assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        SharePreferenceUtil spu = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
        spu.saveSharedPreferences("SNO", "2024001");
        spu.saveSharedPreferences("NAME", "Li Lei");
        // The upload reads these preferences; port 1 makes it fail with a connection error.
        spu.saveSharedPreferences("BASE_URL", "http://127.0.0.1:1");
        result(110);
        waitFor(() -> toast().startsWith("上传失败： -1: java.net.ConnectException"));
        // Without the photo file, the upload fails with the photo-read error.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/liveness_face.jpg").delete();
        Robolectric.buildActivity(LivenessResultActivity.class, new Intent().putExtra("flag", 110)).setup();
        waitFor(() -> toast().equals("上传失败： -1: 照片读取失败"));
    }

    @Test
    public void signIsCheckedAndErrorsShown() throws Exception {
        // A `SortedMap` keeps the keys in a fixed order for `createSign`.
        SortedMap<String, Object> m = new TreeMap<>();
        m.put("appkey", "YOUR_APP_KEY");
        m.put("empno", "2024001");
        String good = AppUtils.createSign(m, "YOUR_APP_SECRET");
        assertTrue(photo(m, good).contains("\"7000\""));
        // The stub rejects a sign made with another secret, and also rejects the right secret's
        // sign once a parameter changes.
        assertTrue(photo(m, AppUtils.createSign(m, "other")).contains("签名错误"));
        m.put("empno", "2024002");
        assertTrue(photo(m, good).contains("签名错误"));

        // An unreachable auth URL makes the review lookup toast a connection error.
        auth("http://127.0.0.1:1");
        waitFor(() -> toast().startsWith("错误: java.net.ConnectException"));
    }

    static ActivityController<AuthActivity> auth(String url) {
        Intent i = new Intent().putExtra("NAME", "Li Lei").putExtra("SNO", "2024001")
                .putExtra("BASE_URL", url).putExtra("COLOR", "#1E88E5");
        return Robolectric.buildActivity(AuthActivity.class, i).setup();
    }

    LivenessResultActivity result(int flag) throws Exception {
        File face = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/liveness_face.jpg");
        // Creates the camera directory, because the write fails without it.
        face.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(face)) {
            // A 4x4 bitmap is enough for a readable JPEG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LivenessResultActivity a = Robolectric.buildActivity(LivenessResultActivity.class, new Intent().putExtra("flag", flag)).setup().get();
        return a;
    }

    void settings(Activity a, String order, String jump) {
        a.findViewById(R.id.setting_iv).performClick();
        // The dialog always sets degree 1; order and jump vary per call.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_order)).setText(order);
        ((EditText) d.findViewById(R.id.et_degree)).setText("1");
        ((EditText) d.findViewById(R.id.et_jump)).setText(jump);
        d.findViewById(R.id.btn_ok).performClick();
        // Idling lets the dialog's handling finish before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    String photo(SortedMap<String, Object> m, String sign) throws Exception {
        JsonObject json = new JsonObject();
        for (String k : m.keySet()) {
            // The JSON carries URL-encoded values, while the caller computes the sign over the
            // map's raw values.
            json.addProperty(k, URLEncoder.encode(m.get(k).toString(), "UTF-8"));
        }
        json.addProperty("sign", sign);
        return post("/jzgl/synjones/api/v1/getPhotoByUserInfo", json.toString());
    }

    String post(String path, String body) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(base + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().body().string();
    }

    static String toast() {
        // `String.valueOf` turns a missing toast into "null", so `equals` and `startsWith` never
        // throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of idling and 20 ms sleeps; the condition is checked again at the end
        // so the assertion reflects the final state.
        for (int n = 0; n < 250 && !done.getAsBoolean(); n++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
