// Stand-in for Crosswalk's XWalkUIClient: the callbacks the app overrides. A prompt nobody
// handles is confirmed as it is.
package org.xwalk.core;

public class XWalkUIClient {
    public enum ConsoleMessageType { DEBUG, ERROR, LOG, INFO, WARNING }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
        result.confirm();
        return true;
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        return false;
    }
}
