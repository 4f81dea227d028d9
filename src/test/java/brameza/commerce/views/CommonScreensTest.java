/*
 * Robolectric tests for shared screen behaviour: the theme colour that BaseActivity and
 * BaseFragment take from the school profile, results routed from a launched screen back to a
 * fragment, the bank callback screen, the barcode screen, and StringUtils digit formatting. Tests
 * swap the profile held by the AppConfigManager singleton, so restoreProfile puts the shipped one
 * back after each test.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brameza.commerce.R;
import brameza.commerce.config.AppConfigManager;
import brameza.commerce.model.SchoolProfileModel;
import brameza.commerce.utils.StringUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    /**
     * Captured when the instance is constructed, before any test changes the profile; JUnit makes
     * a new instance for each test.
     */
    private final SchoolProfileModel shipped = AppConfigManager.getInstance().profile;

    @After
    public void restoreProfile() {
        AppConfigManager.getInstance().profile = shipped;
    }

    /**
     * Replaces the profile with one whose only view setting is the title colour. It then builds a
     * BankABCCallbackActivity with a dummy bank parameter, only to read its inherited theme
     * colour.
     */
    private BaseActivity themedScreen(String color) {
        AppConfigManager.getInstance().profile = new Gson().fromJson(
                "{viewconfig:{title_backgroundcolor:'" + color + "'}}", SchoolProfileModel.class);
        return Robolectric.buildActivity(BankABCCallbackActivity.class,
                new Intent().putExtra("from_bankabc_param", "x")).setup().get();
    }

    @Test
    public void themeColourComesFromProfileElseFallsBack() {
        BaseActivity screen = themedScreen("#123456");
        assertEquals(Color.parseColor("#123456"), screen.getPrimaryColor());
        // The profile colour must also reach the status bar, not just getPrimaryColor.
        assertEquals(Color.parseColor("#123456"), screen.getWindow().getStatusBarColor());

        int fallback = ContextCompat.getColor(screen, R.color.app_theme_color);
        // An empty colour and an unparsable one both fall back to app_theme_color, and the
        // unparsable one must also leave a log entry under the empty tag.
        assertEquals(fallback, themedScreen("").getPrimaryColor());
        // The log is cleared so the check below sees only what the unparsable colour produced.
        ShadowLog.clear();
        assertEquals(fallback, themedScreen("not-a-colour").getPrimaryColor());
        assertFalse(ShadowLog.getLogsForTag("").isEmpty());
        // A viewconfig without the colour key also falls back, and the screen still builds when it
        // is given no intent.
        AppConfigManager.getInstance().profile = new Gson().fromJson("{viewconfig:{}}", SchoolProfileModel.class);
        assertEquals(fallback, Robolectric.buildActivity(BankABCCallbackActivity.class).setup().get().getPrimaryColor());
    }

    @Test
    public void fragmentThemeColourComesFromProfileElseFallsBack() {
        BarCodeActivity host = Robolectric.buildActivity(BarCodeActivity.class).setup().get();
        BaseFragment fragment = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // With the shipped profile, a fragment is expected to take #1E88E5.
        assertEquals(Color.parseColor("#1E88E5"), fragment.getPrimaryColor());

        AppConfigManager.getInstance().profile = new Gson().fromJson(
                "{viewconfig:{title_backgroundcolor:''}}", SchoolProfileModel.class);
        BaseFragment plain = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(plain, "p").commitNow();
        // Empty and unparsable fragment colours fall back to app_theme_color, read through the
        // host activity.
        assertEquals(ContextCompat.getColor(host, R.color.app_theme_color), plain.getPrimaryColor());

        AppConfigManager.getInstance().profile = new Gson().fromJson(
                "{viewconfig:{title_backgroundcolor:'not-a-colour'}}", SchoolProfileModel.class);
        BaseFragment invalid = new BaseFragment();
        host.getSupportFragmentManager().beginTransaction().add(invalid, "i").commitNow();
        assertEquals(ContextCompat.getColor(host, R.color.app_theme_color), invalid.getPrimaryColor());
    }

    @Test
    public void fragmentGetsTheResultOfTheScreenItLaunched() {
        BarCodeActivity host = Robolectric.buildActivity(BarCodeActivity.class).setup().get();
        ResultFragment fragment = new ResultFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // The request code 7 must come back unchanged through the host's result to the fragment's
        // onActivityResult.
        fragment.launchActivityForResult(QrCodeActivity.class, 7);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(7, fragment.requestCode);
    }

    /**
     * Records the last request code it received. It is public and static so the fragment framework
     * can instantiate it.
     */
    public static class ResultFragment extends BaseFragment {
        int requestCode;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    @Test
    public void bankCallbackToastsMessageAndCloses() {
        BankABCCallbackActivity screen = Robolectric.buildActivity(BankABCCallbackActivity.class,
                new Intent().putExtra("from_bankabc_param", "x=1&Msg=paid")).setup().get();
        // The bank parameter is a query string; its Msg value, here "paid", is toasted before the
        // screen closes.
        assertEquals("paid", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bankCallbackWithoutMessageLogsAndCloses() {
        BankABCCallbackActivity screen = Robolectric.buildActivity(BankABCCallbackActivity.class,
                new Intent().putExtra("from_bankabc_param", "x=1")).setup().get();
        assertNull(ShadowToast.getLatestToast());
        assertTrue(screen.isFinishing());
        // Without Msg no toast appears, and the second log entry under the screen's tag must start
        // with the failure text.
        assertTrue(ShadowLog.getLogsForTag("BankABCCallbackActivity").get(1).msg.startsWith("农行回调失败"));
    }

    @Test
    public void barcodeScreenShowsCodeAndClosesOnTap() {
        BarCodeActivity screen = Robolectric.buildActivity(BarCodeActivity.class,
                new Intent().putExtra("code_num", "1234567890123")).setup().get();
        ImageView barcode = screen.findViewById(R.id.img_barcode);
        assertNotNull(((BitmapDrawable) barcode.getDrawable()).getBitmap());
        // The 13 digits are shown in groups of four with the remainder last: 1234 5678 9012 3.
        assertEquals("1234 5678 9012 3", ((TextView) screen.findViewById(R.id.tv_num)).getText().toString());

        screen.findViewById(R.id.tv_notice).performClick();
        // Tapping the notice hides only its panel, while tapping the main layout closes the
        // screen.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_notice).getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.layout).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void digitsAreNormalisedAndGroupedByFour() {
        // normalize drops the spaces, the dash and the letter in the example. formatCardNumber
        // groups digits by four, and leaves four or fewer digits, or an empty string, unchanged.
        assertEquals("6222020200112233", StringUtils.normalize(" 6222-0202 0011x2233"));
        assertEquals("6222 0202 0011 2233", StringUtils.formatCardNumber("6222020200112233"));
        assertEquals("1234", StringUtils.formatCardNumber("1234"));
        assertEquals("", StringUtils.formatCardNumber(""));
    }
}
