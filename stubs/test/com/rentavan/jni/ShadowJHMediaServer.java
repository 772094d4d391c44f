// Stand-in for the native P2P media server behind JHMediaServer (libJHMediaServerModule, which
// can't be had here), as a Robolectric shadow registered in robolectric.properties. It serves no
// stream: setEnableLog, start and stop answer true. loadEpgZip downloads the guide zip, whose
// entries are named <channelId>.json, each a JSON array of {"startTime":s,"duration":s,"name":"…"}.
package com.rentavan.jni;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Implements(JHMediaServer.class)
public class ShadowJHMediaServer {
    private final Map<Integer, JSONArray> guide = new HashMap<>();

    @Implementation
    protected boolean setEnableLog(int enable) {
        return true;
    }

    @Implementation
    protected boolean start(int port) {
        Log.d("JHMediaServer", "stand-in started on port " + port);
        return true;
    }

    @Implementation
    protected boolean stop() {
        return true;
    }

    @Implementation
    protected boolean loadEpgZip(String url) {
        try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            guide.clear();
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (!name.endsWith(".json")) {
                    continue;
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                zip.transferTo(text);
                guide.put(Integer.parseInt(name.substring(0, name.length() - 5)), new JSONArray(text.toString("UTF-8")));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    protected String getNextEpgItem(int channelId, int epgindex) {
        JSONArray items = guide.get(channelId);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null && item.optLong("startTime") > epgindex) {
                return item.toString();
            }
        }
        return null;
    }
}
