/*
 * Starts the stub payment server, points ApiConfig's host preference at it, then launches the
 * package's launcher activity under Robolectric. From there, show walks the chain of screens: it
 * prints the URL each web screen loaded and follows each screen's next started activity
 * recursively until a screen starts none. The server is shut down after the walk.
 */
package brameza.commerce.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brameza.commerce.api.ApiConfig;
import brameza.commerce.utils.PrefUtils;
import okhttp3.mockwebserver.MockWebServer;
import stubserver.PaymentServer;
import stubserver.StubServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (not a test: surefire runs it only when named, see README): starts the manifest's
 * launcher activity under Robolectric against the stub payment server and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        MockWebServer server = StubServers.start(new PaymentServer());
        // The host is set before the first activity is built, so the preference already points at
        // the stub when the screens load.
        PrefUtils.put(ApiConfig.HOST_KEY, "http://127.0.0.1:" + server.getPort());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        show(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        server.shutdown();
    }

    private void show(Class<? extends Activity> type, Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        if (screen instanceof BaseWebActivity) {
            // The system WebView that records loads is the first child of the screen's webView
            // container.
            ViewGroup page = ((BaseWebActivity) screen).webView;
            System.out.println(type.getSimpleName() + " loads: "
                    + shadowOf((android.webkit.WebView) page.getChildAt(0)).getLastLoadedUrl());
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            System.out.println(type.getSimpleName() + " opens: " + next.getComponent().getClassName());
            show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }
}
