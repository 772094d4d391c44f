package com.rentavan.japantv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.rentavan.leotv.R;
import com.rentavan.utils.JHWalkView;
import com.rentavan.video.JsPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Drives MainActivity as its host and its portal page do: creates the player's surface, runs the
 * app's 200 ms timer on Robolectric's clock, sends the page's prompts and reads its answers.
 */
class AppDriver {
    final MainActivity activity;
    final MainFrameBase frame;

    /** Robolectric's clock starts near 0; the app's timestamps expect a wall clock. */
    static final long WALL_CLOCK = 1_700_000_000_000L;

    AppDriver() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, WALL_CLOCK - System.currentTimeMillis())));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frame = ReflectionHelpers.getField(activity, "_frame");
        // The ticks come from tick(), on the fake clock, instead of the wall-clock timer: once a
        // task queued behind it has run, no tick of it is left on its way.
        frame._mainTimerTask.cancel();
        CountDownLatch drained = new CountDownLatch(1);
        frame._mainTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                drained.countDown();
            }
        }, 0);
        try {
            drained.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        frame._timerHandler.removeMessages(MainFrameBase.EVENT_TIMER);
    }

    /** Starts the app and lets it load the first portal host, then reports it ready. */
    static AppDriver ready() {
        AppDriver app = new AppDriver();
        app.createSurface();
        app.tick(1);
        app.page("onP2PCoreLoadCompleted");
        return app;
    }

    void createSurface() {
        createSurface(activity);
    }

    /** What the display does once the player's surface exists: Robolectric never creates it. */
    static void createSurface(MainActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.video_surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    void tick(int count) {
        for (int i = 0; i < count; i++) {
            frame._timerHandler.sendEmptyMessage(MainFrameBase.EVENT_TIMER);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Waits for work on other threads (servers, downloads) to reach the main looper. */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Ticks until the page hears cmd, at most limit ticks; answers what it heard. */
    JSONObject tickUntil(String cmd, int limit) {
        for (int i = 0; i < limit && last(cmd) == null; i++) {
            tick(1);
        }
        assertNotNull(cmd, last(cmd));
        return last(cmd);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The portal page's prompt js://onWebviewJsCallback?cmd=...&key=value... */
    void page(String cmd, String... keyValues) {
        Uri.Builder uri = Uri.parse("js://onWebviewJsCallback").buildUpon().appendQueryParameter("cmd", cmd);
        for (int i = 0; i < keyValues.length; i += 2) {
            uri.appendQueryParameter(keyValues[i], keyValues[i + 1]);
        }
        String message = uri.build().toString();
        if (frame instanceof MainFrameXWalkWeb) {
            JHWalkView web = activity.findViewById(R.id.xw_webview);
            web.getUIClient().onJsPrompt(web, web.getUrl(), message, "", () -> { });
        } else {
            WebView web = webView();
            shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(r -> { }));
        }
        idle();
    }

    /** The page's onRequestPlay; a live stream has startTime and endTime 0. */
    void play(String id, String path, long startTime, long endTime, int playerType) {
        page("onRequestPlay", "id", id, "chName", "News", "pre", "/news", "title", "Evening news", "path", path,
                "startTime", "" + startTime, "endTime", "" + endTime, "playerType", "" + playerType);
    }

    JsPlayer player() {
        return frame._playView;
    }

    /** The backend the player opened, or null. */
    Object backend() {
        return ReflectionHelpers.getField(player().getMediaPlayer(), "player");
    }

    WebView webView() {
        return activity.findViewById(R.id.sw_web_view);
    }

    String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Every answer the page heard with this cmd, oldest first. */
    List<JSONObject> answers(String cmd) {
        List<JSONObject> found = new ArrayList<>();
        for (String script : ((RecordingWebView) Shadow.extract(webView())).scripts) {
            JSONObject json = answer(script);
            if (json.optString("cmd").equals(cmd)) {
                found.add(json);
            }
        }
        return found;
    }

    /** The JSON in a script javascript:onWebviewJavaCallback({...}). */
    static JSONObject answer(String script) {
        try {
            return new JSONObject(script.substring("javascript:onWebviewJavaCallback(".length(), script.length() - 1));
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    JSONObject last(String cmd) {
        List<JSONObject> found = answers(cmd);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    boolean key(int action, int keyCode) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        idle();
        return handled;
    }

    /** Stops System.exit, keeping the test's JVM alive, and keeps its status. */
    @DoNotInstrument
    static class ExitTrap extends SecurityManager {
        static class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }

    /** Runs an action that ends the process: answers the exit status. */
    static int exitStatusOf(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
        } catch (ExitTrap.Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
        throw new AssertionError("the app did not exit");
    }

    void press(int keyCode) {
        key(KeyEvent.ACTION_DOWN, keyCode);
        key(KeyEvent.ACTION_UP, keyCode);
    }
}
