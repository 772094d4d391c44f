/*
 * Declares the native calls of a media-server module that the static block loads when the class
 * initializes; a load failure is only printed, not rethrown.
 */
package com.rentavan.jni;

public class JHMediaServer {
    static {
        try {
            System.loadLibrary("JHMediaServerModule");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native boolean setEnableLog(int enable);
    public native boolean start(int port);
    public native boolean stop();
    public native boolean loadEpgZip(String epg_filename);
    public native String getNextEpgItem(int channelId, int epgindex);
}
