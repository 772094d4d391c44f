// Stand-in for Crosswalk's XWalkView (a whole web engine, which no registry serves): a plain View
// that keeps what the app gives it (its clients, the last URL loaded, the last script evaluated),
// so that a run can play the portal page through the UI client. It renders and runs nothing.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;

public class XWalkView extends View {
    private final XWalkSettings mSettings = new XWalkSettings();
    private final XWalkNavigationHistory mHistory = new XWalkNavigationHistory();
    private XWalkResourceClient mResourceClient;
    private XWalkUIClient mUIClient;
    private String mUrl;
    private String mLastScript;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public void setInitialScale(int scaleInPercent) {
    }

    public XWalkSettings getSettings() {
        return mSettings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    public XWalkResourceClient getResourceClient() {
        return mResourceClient;
    }

    public void setUIClient(XWalkUIClient client) {
        mUIClient = client;
    }

    public XWalkUIClient getUIClient() {
        return mUIClient;
    }

    public void loadUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mUrl = baseUrl;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return mHistory;
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        mLastScript = script;
    }

    public String getLastScript() {
        return mLastScript;
    }

    public void onDestroy() {
    }
}
