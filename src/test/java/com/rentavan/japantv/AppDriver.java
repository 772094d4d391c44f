package com.rentavan.japantv;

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

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives MainActivity as its host and its portal page do: creates the player's surface, runs the
 * app's 200 ms timer on Robolectric's clock, sends the page's prompts and reads its answers.
 */
class AppDriver {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final MainFrameBase frame;

    AppDriver() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frame = org.robolectric.util.ReflectionHelpers.getField(activity, "_frame");
        // The ticks come from tick(), on the fake clock, instead of the wall-clock timer.
        frame._mainTimerTask.cancel();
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

    WebView webView() {
        return activity.findViewById(R.id.sw_web_view);
    }

    String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Every answer the page heard with this cmd, oldest first. */
    List<JSONObject> answers(String cmd) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String script : ((RecordingWebView) Shadow.extract(webView())).scripts) {
            String prefix = "javascript:onWebviewJavaCallback(";
            JSONObject json = new JSONObject(script.substring(prefix.length(), script.length() - 1));
            if (json.getString("cmd").equals(cmd)) {
                found.add(json);
            }
        }
        return found;
    }

    JSONObject last(String cmd) throws Exception {
        List<JSONObject> found = answers(cmd);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    boolean key(int action, int keyCode) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        idle();
        return handled;
    }

    void press(int keyCode) {
        key(KeyEvent.ACTION_DOWN, keyCode);
        key(KeyEvent.ACTION_UP, keyCode);
    }
}
