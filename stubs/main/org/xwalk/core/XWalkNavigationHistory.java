// Stand-in for Crosswalk's XWalkNavigationHistory: the stand-in view keeps no history to clear.
package org.xwalk.core;

public class XWalkNavigationHistory {
    public void clear() {
    }
}
