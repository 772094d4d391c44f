// Stand-in for Crosswalk's XWalkSettings: takes the settings the app makes and applies none.
package org.xwalk.core;

public class XWalkSettings {
    public enum LayoutAlgorithm { NORMAL }

    public void setJavaScriptEnabled(boolean flag) {
    }

    public void setCacheMode(int mode) {
    }

    public void setLoadsImagesAutomatically(boolean flag) {
    }

    public void setAllowUniversalAccessFromFileURLs(boolean flag) {
    }

    public void setUseWideViewPort(boolean use) {
    }

    public void setLoadWithOverviewMode(boolean overview) {
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
    }

    public void setTextZoom(int textZoom) {
    }

    public String getUserAgentString() {
        // Returns the http.agent system property, not the user agent Crosswalk's engine would
        // report.
        return System.getProperty("http.agent", "");
    }
}
