/*
 * Frame that hosts the page in the platform WebView. onInit sets the layout, fills the base
 * class's view fields, and configures a no-cache, JavaScript-enabled WebView. It blocks navigation
 * started by the page and records the path of each resource being loaded. Calls from the page
 * reach Java through JavaScript prompt() messages, and calls from Java back to the page go through
 * evaluateJavascript. onDestroy blanks, detaches and destroys the view before the base teardown
 * runs.
 */
package com.rentavan.japantv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentavan.utils.AppUtils;
import com.rentavan.video.JsPlayer;

public class MainFrameSysWeb extends MainFrameBase {
    private static final String TAG = "MainFrameSysWeb";
    private WebView _webView = null;

    public MainFrameSysWeb(Context context, AppCompatActivity appActivity) {
        super(context, appActivity);
    }


    @Override
    public void onInit(boolean isDevPad)
    {
        // The layout must be set before the findViewById lookups below, or they return null.
        _appActivity.setContentView(R.layout.activity_main_sysweb);

        initialize_view = _appActivity.findViewById(R.id.sw_initialize_view);
        initialize_info = (TextView) _appActivity.findViewById(R.id.sw_initialize_info);
        initialize_loading = _appActivity.findViewById(R.id.sw_initialize_loading);
        initialize_progress = (ProgressBar) _appActivity.findViewById(R.id.sw_initialize_progress);

        browse_button = (Button) _appActivity.findViewById(R.id.sw_browse);
        browse_button.setOnClickListener(onClickListener_browse_button);


        _webView = (WebView) _appActivity.findViewById(R.id.sw_web_view);

        // 设置此属性，可任意比例缩放。
        _webView.setInitialScale(100);

        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load come from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // The wide viewport honours the page's viewport width, and overview mode zooms out so that
        // width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setTextZoom(100);

        // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // The following allows mixed http and https content on the same page.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // Allow third party content open by webview
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(_webView, true);
            }
        }


        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "apply web settings[web agent:" + webSettings.getUserAgentString() + "]");

        _webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops link clicks and redirects inside the page; loadUrl calls
                // from Java do not pass through here, so they still load.
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load should: " + request.getUrl().toString());

                // Block the loading of all pages
                return true;
            }

            // setWebViewClient 未设置时在点击链接时会调用系统浏览打开
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load should: " + url);

                // Block the loading of all pages
                return true;
            }

            @Override
            public void onLoadResource (WebView view, String url) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load res: " + url);

                Uri uri = Uri.parse(url);
                _currentLoadingResUrl =  uri.getPath();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load finish: " + url);
            }


            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // This overload is used on API 23 and later, and the one below on older systems;
                // both only log.
                Log.e(TAG, "web load error: " + request.getUrl().toString() + ", " + error.toString());
            }

            // For pre-M
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "web load error: " + failingUrl + ", " + errorCode + ", " + description);
            }
        });

        // WebChromeClient 是辅助 WebView 处理 Javascript 的对话框、网站图标、网站标题、加载进度等
        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web load process: " + newProgress);
                // The 0 to 100 progress goes to the base class, which drives the loading UI.
                updateWebLoadProgress(newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                Uri uri = Uri.parse(message);
                if ("js".equals(uri.getScheme())) {
                    if ("onWebviewJsCallback".equals(uri.getHost())) {
                        String callbackId = uri.getQueryParameter("cmd");
                        onWebviewJsCallback(callbackId, uri, message);
                    }
                }

                // Confirming and returning true ends the prompt with no dialog, so the page script
                // does not stay blocked waiting for an answer.
                result.confirm();

                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "web log: " + message + " {"+sourceID+" - "+lineNumber+"}");
            }
        });


        // The player view comes from the same layout and is kept in the base class for video
        // playback.
        _playView = (JsPlayer) _appActivity.findViewById(R.id.sw_player_view);
    }

    @Override
    public void onDestroy()
    {
        if (_webView != null) {
            // A blank page is loaded first to stop the running page, and the view is removed from
            // its parent before destroy(), as the WebView requires.
            _webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            _webView.clearHistory();

            ((ViewGroup) _webView.getParent()).removeView(_webView);
            _webView.destroy();

            _webView = null;
        }
        super.onDestroy();
    }


    @Override
    protected void loadUrl(String url) {
        if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "loadUrl:" + url+", width="+_webView.getWidth()+", height="+_webView.getHeight()+", scale="+_webView.getScale());

        // Clearing history drops earlier entries, so back navigation cannot return to a previous
        // page.
        _webView.clearHistory();
        _webView.loadUrl(url);
    }

    @Override
    protected void clearWebCache() {
        // The null check makes this a no-op once onDestroy has released the view.
        if (_webView != null) {
            _webView.clearHistory();
            _webView.clearCache(true);
            if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "clearWebCache");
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
        // jsonStr is inserted as raw script text, so it must be a valid JavaScript expression such
        // as JSON object text; the page's return value is only logged.
        _webView.evaluateJavascript("javascript:onWebviewJavaCallback(" + jsonStr + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (AppUtils.OUTPUT_DEBUG) Log.d(TAG, "JavaCallback Return:" + value);
            }
        });
    }
}
