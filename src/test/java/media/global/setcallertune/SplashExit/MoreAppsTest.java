/*
 * Serves a two-app JSON list from a local HTTP server and points Apis.Host at it; a second server
 * answers every logo request with 404 and counts them. The tests open the start screen and check
 * that the grid lists the served apps and that both logos were requested. They also check that
 * taps open the app urls and the ringtone screen, and that back leads to the close screen with the
 * same list. A last test checks that an unreachable service leaves the list empty.
 */
package media.global.setcallertune.SplashExit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import media.global.setcallertune.R;
import media.global.setcallertune.RingtoneActivity;
import media.global.setcallertune.SplashExit.moreapps.Apis;
import moreapps.MoreAppsServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
    HttpServer server;
    HttpServer logos;
    AtomicInteger logoRequests = new AtomicInteger();

    @Before
    public void startService() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 asks the system for a free port, which is read back below to build the logo URLs.
        logos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        logos.createContext("/", exchange -> {
            logoRequests.incrementAndGet();
            // A 404 with length -1 sends no body; the test only counts the requests, so the logos
            // never load.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        logos.start();
        String logo = "http://127.0.0.1:" + logos.getAddress().getPort() + "/";
        // The body is the array the loader parses, each object carrying title, logo_img and url.
        server = MoreAppsServer.start("[{\"title\":\"Alpha\",\"logo_img\":\"" + logo + "a.png\",\"url\":\"https://apps.example/alpha\"},"
                + "{\"title\":\"Beta\",\"logo_img\":\"" + logo + "b.png\",\"url\":\"https://apps.example/beta\"}]", 0);
        // Host ends in a slash because the loader appends GLOB_ID to it directly.
        Apis.Host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Emptying the shared list makes ad_StartingActivity fetch again; rows left by an earlier
        // test would skip the fetch.
        Apis.apps_list.clear();
    }

    @After
    public void stopService() {
        server.stop(0);
        logos.stop(0);
    }

    static String title(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    static void assertOpens(Activity activity, String url) {
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(url, open.getDataString());
    }

    @Test
    public void startAndCloseScreensListServedAppsAndOpenThem() throws Exception {
        ad_StartingActivity start = Robolectric.setupActivity(ad_StartingActivity.class);
        shadowOf(getMainLooper()).idle();
        RecyclerView apps = start.findViewById(R.id.rvApps);
        assertEquals(2, apps.getChildCount());
        assertEquals("Alpha", title(apps, 0, R.id.txtName));
        assertEquals("Beta", title(apps, 1, R.id.txtName));
        // Logos load off the main thread, so the test polls up to 100 times 50 ms, five seconds,
        // until both requests have arrived.
        for (int i = 0; i < 100 && logoRequests.get() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals(2, logoRequests.get());

        // Clicking the second app's image must open its url.
        apps.getChildAt(1).findViewById(R.id.ivApp).performClick();
        assertOpens(start, "https://apps.example/beta");
        start.findViewById(R.id.btnStart).performClick();
        assertEquals(RingtoneActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // Back starts the close screen, which is then built from that same intent and lists the
        // two rows already in Apis.apps_list.
        start.onBackPressed();
        Intent close = shadowOf(start).getNextStartedActivity();
        assertEquals(ad_CloseActivity.class.getName(), close.getComponent().getClassName());
        ad_CloseActivity closeScreen = Robolectric.buildActivity(ad_CloseActivity.class, close).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView closeApps = closeScreen.findViewById(R.id.rvApps);
        assertEquals(2, closeApps.getChildCount());
        assertEquals("Alpha", title(closeApps, 0, R.id.tvname));
        closeApps.getChildAt(0).findViewById(R.id.ivimg).performClick();
        assertOpens(closeScreen, "https://apps.example/alpha");
        closeScreen.findViewById(R.id.btnExit).performClick();
        // finishAffinity leaves the close screen finishing.
        assertTrue(closeScreen.isFinishing());
    }

    @Test
    public void unreachableServiceLeavesTheListEmpty() {
        // Stopping the server before the screen opens makes the fetch fail, so both the grid and
        // the shared list must stay empty.
        server.stop(0);
        ad_StartingActivity start = Robolectric.setupActivity(ad_StartingActivity.class);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((RecyclerView) start.findViewById(R.id.rvApps)).getAdapter().getItemCount());
        assertTrue(Apis.apps_list.isEmpty());
    }
}
