/*
 * Frame that hosts the page in a Crosswalk view on older Android versions, matching the system
 * WebView frame step by step. onInit sets the layout, fills the base view fields, configures the
 * view, and installs a resource client that blocks page-started navigation, records loading paths
 * and reports progress. A UI client turns prompt() messages into Java callbacks. Clearing the
 * cache also deletes Crosswalk's on-disk cache folder, and onDestroy blanks, detaches and destroys
 * the view before the base teardown.
 */
package com.rentavan.japantv;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentavan.utils.AppUtils;
import com.rentavan.utils.JHWalkView;
import com.rentavan.video.JsPlayer;

import java.io.File;

import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class MainFrameXWalkWeb extends MainFrameBase {
    private static final String TAG = "MainFrameXWalkWeb";
    private JHWalkView _webView = null;

    public MainFrameXWalkWeb(Context context, AppCompatActivity appActivity) {
        super(context, appActivity);
    }


    @Override
    public void onInit(boolean isDevPad)
    {
        // The Crosswalk layout has its own view ids, so the base fields are filled from the xw_
        // views.
        _appActivity.setContentView(R.layout.activity_main_xwalkweb);

        initialize_view = _appActivity.findViewById(R.id.xw_initialize_view);
        initialize_info = (TextView) _appActivity.findViewById(R.id.xw_initialize_info);
        initialize_loading = _appActivity.findViewById(R.id.xw_initialize_loading);
        initialize_progress = (ProgressBar) _appActivity.findViewById(R.id.xw_initialize_progress);

        browse_button = (Button) _appActivity.findViewById(R.id.xw_browse);
        browse_button.setOnClickListener(onClickListener_browse_button);

        _webView = (JHWalkView) _appActivity.findViewById(R.id.xw_webview);

        // 设置此属性，可任意比例缩放。
        _webView.setInitialScale(100);

        XWalkSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 2: no cache
        webSettings.setCacheMode(2);
        webSettings.setLoadsImagesAutomatically(true);
        // Pages loaded from file: URLs may make requests to any origin.
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(XWalkSettings.LayoutAlgorithm.NORMAL);
        webSettings.setTextZoom(100);

        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "apply web settings[web agent:" + webSettings.getUserAgentString() + "]");

        _webView.setResourceClient(new XWalkResourceClient(_webView) {

            @Override
            public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load should: " + url);
                // Returning true stops navigation started by the page itself.
                return true;
            }

            @Override
            public void onLoadStarted(XWalkView view, String url)
            {
                // Only the path of each starting load is kept in the base field, as in the system
                // WebView frame.
                Uri uri = Uri.parse(url);
                _currentLoadingResUrl =  uri.getPath();
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load finish: " + url);
            }

            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load process: " + progressInPercent);
                // Crosswalk reports progress through the resource client, and it goes to the same
                // base handler as the system WebView frame.
                updateWebLoadProgress(progressInPercent);
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "web load error: " + failingUrl + ", " + errorCode + ", " + description);
            }
        });

        _webView.setUIClient(new XWalkUIClient(_webView) {
            @Override
            public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result)
            {
                Uri uri = Uri.parse(message);
                if ("js".equals(uri.getScheme())) {
                    if ("onWebviewJsCallback".equals(uri.getHost())) {
                        String callbackId = uri.getQueryParameter("cmd");
                        onWebviewJsCallback(callbackId, uri, message);
                    }
                }

                // Confirming always answers the prompt, so the calling script continues without a
                // dialog.
                result.confirm();

                return true;
            }

            @Override
            public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType)
            {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web log: " + message + " {"+sourceId+" - "+lineNumber+"}");
                return true;
            }
        });


        _playView = (JsPlayer) _appActivity.findViewById(R.id.xw_playerview);
    }

    @Override
    public void onDestroy()
    {
        if (_webView != null) {
            // The view is blanked, its history cleared and it is detached before Crosswalk's own
            // onDestroy releases it.
            _webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            _webView.getNavigationHistory().clear();

            ((ViewGroup) _webView.getParent()).removeView(_webView);
            _webView.onDestroy();

            _webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void loadUrl(String url) {
        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "loadUrl:" + url+", width="+_webView.getWidth()+", height="+_webView.getHeight()+", scale="+_webView.getScaleX());

        // Clearing navigation history before loading means back navigation cannot reach earlier
        // pages.
        _webView.getNavigationHistory().clear();
        _webView.loadUrl(url);
    }

    /**
     * Deletes depth-first, because a directory can only be deleted once it is empty. The first
     * failed child stops the walk and returns false, leaving the rest in place. A plain file skips
     * the loop and is deleted directly.
     */
    static public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "clearWebCache:file " + dir.getAbsolutePath());

        return dir.delete();
    }

    @Override
    protected void clearWebCache() {
        if (_webView != null) {
            _webView.getNavigationHistory().clear();
            _webView.clearCache(true);

            // The cache dir's parent is the app data dir, so "/data/data/app/cache" becomes
            // "/data/data/app/app_xwalkcore/Default/Cache", the folder that is then deleted.
            String path = _appActivity.getCacheDir().getAbsolutePath();
            int index = path.lastIndexOf('/');
            // If the cache path has no '/' after position 0, no parent can be taken and the folder
            // deletion is skipped.
            if (index > 0) {
                path = path.substring(0, index);
                path += "/app_xwalkcore/Default/Cache";

                deleteDir(new File(path));
            }

            if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "clearWebCache:" + path);
        }
    }

    @Override
    protected void setWebViewVisibility(int visibility)
    {
        _webView.setVisibility(visibility);
    }

    @Override
    protected void fireWebviewJavaCallback(String jsonStr)
    {
        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "fireWebviewJavaCallback - xwalk: " + jsonStr);

        // jsonStr must be a valid JavaScript expression, because it is inserted directly into the
        // call; the result is only logged.
        _webView.evaluateJavascript("javascript:onWebviewJavaCallback(" + jsonStr + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "JavaCallback Return:" + value);
            }
        });
    }
}
