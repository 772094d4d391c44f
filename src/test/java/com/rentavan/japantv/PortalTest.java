/*
 * Checks the portal side of the app: how hosts are tried at startup and when Browse shows, how the
 * page's onSetEnvVariant settings and onUpdateWebServers list are applied and saved for the next
 * start, how page data is kept within the files folder, and what the periodic timer does with the
 * web cache, idleness and a silent portal. Several settings are static fields of AppUtils, so
 * resetSettings restores them after each test, and a new AppDriver stands for the next start that
 * reads saved values back.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavan.leotv.R;
import com.rentavan.utils.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The portal, its settings and data, and the timer's housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {
    static final String FIRST_HOST = "http://node-a.example:9900?openInAPK=1";

    /**
     * AppUtils fields are static and outlive a test, so the defaults other tests rely on, such as
     * SEGMENT_DURATION 10000 in the cache check, are put back here.
     */
    @After
    public void resetSettings() {
        AppUtils.OUTPUT_DEBUG = false;
        AppUtils.SEGMENT_DURATION = 10000;
        AppUtils.TestWebUrl = "http://www.google.com";
        AppUtils.DefaultWebServers = "";
    }

    @Test
    public void hostsThatDoNotReportInTimeAreLeftUntilBrowseShows() {
        AppDriver app = new AppDriver();
        app.createSurface();
        app.tick(1);
        WebView web = app.webView();
        // Page load progress goes straight to the startup progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, ((ProgressBar) app.activity.findViewById(R.id.sw_initialize_progress)).getProgress());
        // 50 timeout checks, one every second tick; which tick is second depends on whether the
        // wall-clock timer ticked once during setup.
        int ticks = 0;
        // Counts ticks until the first host, which never reports, is given up and the next one
        // loaded; 200 only bounds the loop.
        for (; FIRST_HOST.equals(app.loadedUrl()) && ticks < 200; ticks++) {
            app.tick(1);
        }
        assertTrue(ticks >= 99 && ticks <= 100);
        assertEquals("http://node-b.example:9900?openInAPK=1", app.loadedUrl());

        View browse = app.activity.findViewById(R.id.sw_browse);
        // After this press Browse is still hidden 700 ticks later and shown by 800.
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        app.tick(700);
        assertEquals(View.GONE, browse.getVisibility());
        app.tick(100);
        assertEquals(View.VISIBLE, browse.getVisibility());
        // A second press opens the test URL and ends startup, hiding the overlay.
        app.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("http://www.google.com", app.loadedUrl());
        assertEquals(View.GONE, app.activity.findViewById(R.id.sw_initialize_view).getVisibility());
        assertEquals(AppUtils.STARTUPPHASE_FINISH, app.frame._startupPhase);

        // TestWebUrl is read when Browse is clicked, so a changed value is the one loaded.
        AppUtils.TestWebUrl = "http://test.example/";
        browse.performClick();
        assertEquals("http://test.example/", app.loadedUrl());
    }

    @Test
    public void aReadyPortalReplacesTheOverlay() {
        AppDriver app = AppDriver.ready();
        assertEquals(View.GONE, app.activity.findViewById(R.id.sw_initialize_view).getVisibility());
        assertEquals(View.VISIBLE, app.webView().getVisibility());
        assertEquals(View.GONE, app.player().getVisibility());
        assertEquals(AppUtils.STARTUPPHASE_FINISH, app.frame._startupPhase);
        // A host that loaded is kept: 200 ticks later it is still the one shown.
        app.tick(200);
        assertEquals(FIRST_HOST, app.loadedUrl());
    }

    @Test
    public void portalSettingsApplyAndTheTestUrlIsReadBackAtTheNextStart() {
        AppDriver app = AppDriver.ready();
        // Settings come as name and value pairs: noticeAds is URL-decoded, "Sale%20today" to "Sale
        // today", and eplaseReportTime "1500.5" ends as 1500.
        app.page("onSetEnvVariant", "firstRunApk", "false", "noticeAds", "Sale%20today", "OUTPUT_DEBUG", "true",
                "SEGMENT_DURATION", "5000", "eplaseReportTime", "1500.5", "TestWebUrl", "http://test.example/");
        assertFalse(app.frame._firstRunApk);
        TextView ads = app.activity.findViewById(R.id.notice_ads);
        assertEquals("Sale today", ads.getText().toString());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(AppUtils.OUTPUT_DEBUG);
        assertEquals(5000, AppUtils.SEGMENT_DURATION);
        assertEquals(1500, app.frame._webElapseReportTime);
        // An empty notice hides the notice bar.
        app.page("onSetEnvVariant", "noticeAds", "");
        assertEquals(View.GONE, ads.getVisibility());

        // Resetting the field and starting again shows TestWebUrl was saved and is read back at
        // start.
        AppUtils.TestWebUrl = "http://www.google.com";
        new AppDriver();
        assertEquals("http://test.example/", AppUtils.TestWebUrl);
    }

    /** The server list's update and order. */
    @Test
    public void updatedServersAreSavedAndTriedInOrderAtTheNextStart() {
        AppDriver app = AppDriver.ready();
        // Each host is encrypted on its own and the list joined with ;;.
        String servers = AppUtils.encryptString("node-x.example:7000") + ";;" + AppUtils.encryptString("node-y.example:7001");
        app.page("onUpdateWebServers", "servers", servers);

        AppUtils.DefaultWebServers = "node-z.example:7002";
        AppDriver next = new AppDriver();
        // At the next start the order is the default servers, then the saved ones in the order
        // sent, then AppUtils.webServerList.
        List<String> expected = new ArrayList<>(Arrays.asList("node-z.example:7002", "node-x.example:7000", "node-y.example:7001"));
        expected.addAll(AppUtils.webServerList);
        assertEquals(expected, next.frame._webServerList);
        next.createSurface();
        next.tick(1);
        // The first of them is tried with ?openInAPK=1 appended.
        assertEquals("http://node-z.example:7002?openInAPK=1", next.loadedUrl());
    }

    /** Page data, and the data-folder check. */
    @Test
    public void pageDataStaysInsideTheFilesFolder() throws Exception {
        AppDriver app = AppDriver.ready();
        app.page("onFireSaveData", "fileName", "notes.txt", "textContent", "hello");
        app.page("onFireLoadData", "fileName", "notes.txt", "textContent", "none");
        assertEquals("hello", app.last("onFireLoadData").getString("fileContent"));
        // A missing file answers with the textContent sent, used as the default.
        app.page("onFireLoadData", "fileName", "missing.txt", "textContent", "none");
        assertEquals("none", app.last("onFireLoadData").getString("fileContent"));

        File outside = new File(app.activity.getFilesDir().getParentFile(), "outside.txt");
        // A parent path, an absolute path and a path climbing out of a subfolder all point at
        // outside.txt; none is written and none of the loads answers, so only the two earlier
        // loads are counted.
        for (String name : new String[] {"../outside.txt", outside.getPath(), "sub/../../outside.txt"}) {
            app.page("onFireSaveData", "fileName", name, "textContent", "x");
            app.page("onFireLoadData", "fileName", name, "textContent", "x");
        }
        assertFalse(outside.exists());
        assertEquals(2, app.answers("onFireLoadData").size());

        // These two names are not files: they answer with Base64-encoded JSON built by the app.
        app.page("onFireLoadData", "fileName", "SystemInformation");
        assertTrue(decode(app.last("onFireLoadData")).has("netType"));
        app.page("onFireLoadData", "fileName", "JHInitConfig");
        JSONObject config = decode(app.last("onFireLoadData"));
        assertEquals(1852, config.getInt("apkVer"));
        assertEquals(app.frame._machineId, config.getString("token"));
        assertTrue(config.getBoolean("firstRunApk"));
    }

    /**
     * Reads a load answer's fileContent as Base64 text holding a JSON object.
     */
    static JSONObject decode(JSONObject answer) throws Exception {
        return new JSONObject(new String(Base64.decode(answer.getString("fileContent"), Base64.DEFAULT)));
    }

    @Test
    public void quitEndsTheApp() {
        AppDriver app = AppDriver.ready();
        // Quit ends the process with status 0 and finishes the activity.
        assertEquals(0, AppDriver.exitStatusOf(() -> app.page("onRequireQuitApp")));
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void restartWebReloadsTheCurrentHost() {
        AppDriver app = AppDriver.ready();
        app.webView().loadUrl("http://elsewhere.example/");
        // Restart loads the current host again even after the view went elsewhere.
        app.page("onRequireRestartWeb");
        assertEquals(FIRST_HOST, app.loadedUrl());
    }

    @Test
    public void systemSettingsOpenFromThePageAndFromMenu() {
        AppDriver app = AppDriver.ready();
        app.page("onShowSystemConfig");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
        // getNextStartedActivity takes the intent off the queue, so this sees a second start, from
        // the menu key.
        app.press(KeyEvent.KEYCODE_MENU);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theTimerClearsTheCacheTellsIdlenessAndReloadsASilentPortal() throws Exception {
        AppDriver app = AppDriver.ready();
        // The first tick clears the web cache; the next clear comes 50 ticks later, its timestamp
        // moved on by exactly SEGMENT_DURATION.
        app.tick(1);
        assertTrue(shadowOf(app.webView()).wasClearCacheCalled());
        long cleared = app.frame._lastClearWebCacheTimestamp;
        app.tick(49);
        assertEquals(cleared, app.frame._lastClearWebCacheTimestamp);
        app.tick(1);
        assertEquals(cleared + AppUtils.SEGMENT_DURATION, app.frame._lastClearWebCacheTimestamp);

        app.webView().loadUrl("http://elsewhere.example/");
        // After two minutes without input the page is told it is idle and for how long, but the
        // portal is not reloaded.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        app.tick(1);
        assertTrue(app.last("onFireOperationFree").getLong("duration") >= 120_000);
        assertEquals("http://elsewhere.example/", app.loadedUrl());
        // After twelve minutes in all the first host is loaded again, replacing the page that went
        // elsewhere.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        app.tick(1);
        assertEquals(FIRST_HOST, app.loadedUrl());
    }
}
