/*
 * Static helpers for percent-encoding and decoding, a reversible string scrambling scheme, a
 * file-backed installation id, and collectors of device, serial and network details. encryptString
 * builds its output with mergeString, xorBytes, Base64 and encodeURIComponent, and decryptString
 * undoes these in reverse order with decodeURIComponent, Base64, xorBytes and fetchOddChars.
 * getSystemInformation and getMachineIdEnc both scan network interfaces through
 * filterNetworkInterface, format MAC bytes the same way and put the results in a JSON object.
 */
package com.rentavan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Public mutable settings; no method in this class reads OUTPUT_DEBUG, SEGMENT_DURATION,
     * TestWebUrl or the server entries.
     */
    public static boolean OUTPUT_DEBUG = false;
    public static int    SEGMENT_DURATION = 10000;
    public static String TestWebUrl = "http://www.google.com";

    public static String DefaultWebServers = "";
    public static List<String> webServerList = Arrays.asList(
            "node-a.example:9900",
            "node-b.example:9900",
            "node-c.example:9900",
            "node-d.example:2777",
            "node-e.example:2777",
            "node-f.example:2777",
            "node-d.example:80",
            "node-e.example:8080",
            "node-f.example:28080"
            );


    /**
     * Integer codes grouped by prefix, each group numbered from 0; nothing in this class reads
     * them.
     */
    public static int ACTIVEVIEW_WEB = 0;
    public static int ACTIVEVIEW_PLAY = 1;

    public static int STARTUPPHASE_INIT_PLAY = 0;
    public static int STARTUPPHASE_OPEN_WEB = 1;
    public static int STARTUPPHASE_FINISH = 2;

    public static int VIDEOPLAYERTYPE_AUTO = 0;
    public static int VIDEOPLAYERTYPE_EXO = 1;
    public static int VIDEOPLAYERTYPE_SYS = 2;
    public static int VIDEOPLAYERTYPE_IJK = 3;


    /**
     * Characters that encodeURIComponent copies unchanged: ASCII letters, digits and -_.!~*'().
     * Everything else is percent-encoded.
     */
    public final static String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_.!~*\'()";
    private static final String TAG = "AppUtils";

    /**
     * XOR key for xorBytes; only its low byte has effect, and changing it stops decryptString from
     * reading strings that were encrypted before the change.
     */
    public static int    KEY = 0x40;

    /**
     * Flips the same bits in every byte in place, so calling it twice restores the input;
     * encryptString and decryptString rely on this.
     */
    public static void xorBytes(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) KEY;
        }
    }
    /**
     * Percent-encodes a whole URL, keeping the reserved delimiters ;/?:@&=+$,# as well as letters,
     * digits and -_.!~*'(). The UTF-8 bytes are reread as ISO-8859-1 so each char holds one byte:
     * "é" becomes bytes C3 A9 and is written "%c3%a9", in lowercase hex unlike encodeURIComponent.
     */
    public static String encodeURI(final String url) throws UnsupportedEncodingException {
        char inputBuffer[] =
                new String(url.getBytes("UTF8"), "ISO-8859-1").toCharArray();
        StringBuffer outputBuffer = new StringBuffer();
        for (int i = 0; i < inputBuffer.length; i++) {
            if (inputBuffer[i] <= 'z' && inputBuffer[i] >= 'a') {
                // ASCII字母a-z
                outputBuffer.append(inputBuffer[i]);
            } else if (inputBuffer[i] <= 'Z' && inputBuffer[i] >= 'A') {// ASCII字母A-Z
                outputBuffer.append(inputBuffer[i]);
            } else if (inputBuffer[i] == '-' || inputBuffer[i] == '_'
                    || inputBuffer[i] == '.' || inputBuffer[i] == '!'
                    || inputBuffer[i] == '~' || inputBuffer[i] == '*'
                    || inputBuffer[i] == '\'' || inputBuffer[i] == '('
                    || inputBuffer[i] == ')') {// URL特殊字符编码
                outputBuffer.append(inputBuffer[i]);
            } else if (inputBuffer[i] == ';' || inputBuffer[i] == '/'
                    || inputBuffer[i] == '?' || inputBuffer[i] == ':'
                    || inputBuffer[i] == '@' || inputBuffer[i] == '&'
                    || inputBuffer[i] == '=' || inputBuffer[i] == '+'
                    || inputBuffer[i] == '$' || inputBuffer[i] == ','
                    || inputBuffer[i] == '#') {// URL特殊字符编码
                outputBuffer.append(inputBuffer[i]);
            } else if (inputBuffer[i] <= '9' && inputBuffer[i] >= '0') {// 0-9之间字符编码
                outputBuffer.append(inputBuffer[i]);
            } else {
                outputBuffer.append("%");
                // Every char here is below 256, so %02x always yields exactly two hex digits; a
                // space becomes "%20".
                outputBuffer.append(String.format("%02x", (int) inputBuffer[i]));
            }
        }
        return outputBuffer.toString();
    }

    /**
     * Returns null, empty or whitespace-only input unchanged, so "  " stays "  ". Otherwise each
     * char outside ALLOWED_CHARS is replaced by its UTF-8 bytes in uppercase percent form, so "a
     * b/c" becomes "a%20b%2Fc".
     */
    public static String encodeURIComponent(String s) {
        if (s == null || "".equals(s.trim())) {
            return s;
        }
        int srcLen = s.length();
        StringBuilder sb = new StringBuilder(srcLen * 3);
        try {
            for (int i = 0; i < srcLen; i++) {
                String c = s.substring(i, i + 1);
                int k = ALLOWED_CHARS.indexOf(c);
                if (k == -1) {
                    sb.append(getHex(c.getBytes("utf-8")));
                } else {
                    sb.append(c);
                }
            }
        } catch (UnsupportedEncodingException ex) {
            // Java requires every platform to support UTF-8, so this branch, which returns the
            // input unencoded, is not expected to run.
            ex.printStackTrace();
            return s;
        }
        return sb.toString();
    }

    /**
     * Writes each byte as % plus two uppercase hex digits, masking with 0xff so negative bytes map
     * to 80 through FF: byte 0x0A gives "%0A" and byte -61 gives "%C3".
     */
    private static String getHex(byte buf[]) {

        StringBuilder result = new StringBuilder(buf.length * 3);

        for (int i = 0; i < buf.length; i++) {
            int c = 0xff & buf[i];
            result.append("%");
            if (c < 16) {
                result.append("0");
            }
            result.append(Long.toString(c, 16).toUpperCase());
        }
        return result.toString();
    }


    /**
     * Decodes a URL segment by replacing all %<hex> sequences by the according
     * character.
     *
     * @param s
     *            The encoded URL segment.
     */
    public static String decodeURIComponent(String s) {
        // Works byte by byte: a '%' consumes the next two chars as a hex byte and '+' becomes a
        // space, then the bytes are assembled as UTF-8. For "%C3%A9", 0xC3 matches 110xxxxx, so
        // sumb is 3 and more is 1; 0xA9 is a continuation, sumb becomes (3<<6)|0x29 = 0xE9 and "é"
        // is appended. A '%' with fewer than two chars after it throws
        // StringIndexOutOfBoundsException, and non-hex digits are masked to 4 bits rather than
        // rejected.
        StringBuffer sbuf = new StringBuffer();
        int l = s.length();
        int ch = -1;
        int b, sumb = 0;
        for (int i = 0, more = -1; i < l; i++) {
            /* Get next byte b from URL segment s */
            switch (ch = s.charAt(i)) {
                case '%':
                    ch = s.charAt(++i);
                    int hb = (Character.isDigit((char) ch) ? ch - '0' : 10
                                    + Character.toLowerCase((char) ch) - 'a')
                            & 0xF;
                    ch = s.charAt(++i);
                    int lb = (Character.isDigit((char) ch) ? ch - '0' : 10
                                    + Character.toLowerCase((char) ch) - 'a')
                            & 0xF;
                    b = (hb << 4) | lb;
                    break;
                case '+':
                    b = ' ';
                    break;
                default:
                    b = ch;
            }
            /* Decode byte b as UTF-8, sumb collects incomplete chars */
            if ((b & 0xc0) == 0x80) { // 10xxxxxx (continuation byte)
                sumb = (sumb << 6) | (b & 0x3f); // Add 6 bits to sumb
                if (--more == 0)
                    sbuf.append((char) sumb); // Add char to sbuf
            } else if ((b & 0x80) == 0x00) { // 0xxxxxxx (yields 7 bits)
                sbuf.append((char) b); // Store in sbuf
            } else if ((b & 0xe0) == 0xc0) { // 110xxxxx (yields 5 bits)
                sumb = b & 0x1f;
                more = 1; // Expect 1 more byte
            } else if ((b & 0xf0) == 0xe0) { // 1110xxxx (yields 4 bits)
                sumb = b & 0x0f;
                more = 2; // Expect 2 more bytes
            } else if ((b & 0xf8) == 0xf0) { // 11110xxx (yields 3 bits)
                sumb = b & 0x07;
                more = 3; // Expect 3 more bytes
            } else if ((b & 0xfc) == 0xf8) { // 111110xx (yields 2 bits)
                sumb = b & 0x03;
                more = 4; // Expect 4 more bytes
            } else { // 1111110x (yields 1 bit)
                sumb = b & 0x01;
                more = 5; // Expect 5 more bytes
            }
            /* We don't test if the UTF-8 encoding is well-formed */
        }
        return sbuf.toString();
    }

    /**
     * Interleaves str with the current local time in yyyy-MM-dd HH:mm:ss form, one char of each in
     * turn, then XORs the bytes, Base64-encodes them and percent-encodes the result, because
     * Base64.DEFAULT output holds +, /, = and line breaks. The timestamp makes two calls with the
     * same input give different output, and decryptString discards it again.
     */
    public static String encryptString(String str)
    {
        final String YYYY_MM_DD_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(YYYY_MM_DD_HH_mm_ss);
        String date = formatter.format(new Date());
        String unionStr = AppUtils.mergeString(str, date);
        byte[] buffer = unionStr.getBytes();
        xorBytes(buffer);
        String b64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        return encodeURIComponent(b64);
    }

    /**
     * Reverses encryptString step by step. Because '+' was sent as %2B, decodeURIComponent's
     * '+'-to-space rule leaves the Base64 text intact. fetchOddChars keeps only the original
     * input's chars, and its trim also drops any leading or trailing spaces the input had.
     */
    public static String decryptString(String str)
    {
        byte[] buff = Base64.decode(AppUtils.decodeURIComponent(str), Base64.DEFAULT);
        xorBytes(buff);
        String mergeStr = new String(buff);
        return AppUtils.fetchOddChars(mergeStr);
    }

    /**
     * Alternates chars of the two strings, padding the shorter one with spaces, so the result is
     * twice the longer length: ("ab","xyz") gives "axby z".
     */
    public static String mergeString(String str1, String str2)
    {
        int maxLen = (str1.length() > str2.length()) ? str1.length() : str2.length();
        String result = "";
        for (int i = 0; i < maxLen; i++) {
            if (i < str1.length()) {
                result += str1.charAt(i);
            } else {
                result += " ";
            }
            if (i < str2.length()) {
                result += str2.charAt(i);
            } else {
                result += " ";
            }
        }
        return result;
    }

    /**
     * Keeps the chars at indices 0, 2, 4 and so on, then trims, which recovers mergeString's first
     * argument: "axby z" yields "ab " and then "ab".
     */
    public static String fetchOddChars(String str)
    {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 0) {
                result += str.charAt(i);
            }
        }
        result = result.trim();
        return result;
    }

    /**
     * Name of the file under getFilesDir that holds the persisted installation id.
     */
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Returns a random UUID created on first call and stored in the INSTALLATION file, so it stays
     * the same while the app's files remain. If writing or reading throws, a fresh UUID is
     * returned but not stored, so it differs on each failing call.
     */
    public static String getApplicationId(Context context) {
        String sID = null;
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists())
                writeInstallationFile(installation);
            sID = readInstallationFile(installation);
        } catch (Exception e) {
            sID = UUID.randomUUID().toString();
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(installation, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        }
    }

    private static void writeInstallationFile(File installation) throws IOException {
        try (FileOutputStream out = new FileOutputStream(installation)) {
            String id = UUID.randomUUID().toString();
            out.write(id.getBytes());
            out.flush();
            // sync forces the bytes to the storage device before returning, so the id survives a
            // crash right after it is created.
            out.getFD().sync();
        }
    }

    /**
     * Replaces any file of that name under getFilesDir with the content in the platform default
     * charset; I/O errors are logged and otherwise ignored.
     */
    public static void writeFileData(Context context, String fileName, String content)
    {
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
            out.flush();
            out.getFD().sync();
        } catch (IOException e) {
            Log.e(TAG, "writeFileData " + fileName + " err: " + e.toString());
        }
    }

    /**
     * Returns the whole file content as a string, or null if the file is missing or cannot be
     * read.
     */
    public static String readFileData(Context context, String fileName)
    {
        File file = new File(context.getFilesDir(), fileName);
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Returns true for interfaces the callers skip. Only names starting with eth or wlan, and
     * exactly rmnet0 or rmnet1, return false: "eth0" and "wlan1" are kept, "rmnet2" and "lo" are
     * skipped.
     */
    public static boolean filterNetworkInterface(String intfName)
    {
        if (intfName.startsWith("eth")) {
            return false;
        }
        if (intfName.startsWith("wlan")) {
            return false;
        }
        if (intfName.equals("rmnet0")||intfName.equals("rmnet1")) {
            return false;
        }
        return true;
    }


    /**
     * Builds a JSON object with the keys sys, netType, netConnected, eth0, wlan0, rmnet0 and
     * rmnet1. netType is Mobile, Wifi, Wired or empty; each interface key holds "ip#MAC", or stays
     * empty when the interface has no hardware address. Any exception is logged, and the object is
     * returned with whatever keys were set before it.
     */
    public static JSONObject getSystemInformation(Context context)
    {
        JSONObject jobj = new JSONObject();
        try {
            String   nettype = "";
            jobj.put("sys",   AppUtils.getSystemInfo(context));

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        nettype = "Mobile";
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        nettype = "Wifi";
                    } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                        nettype = "Wired";
                    }
                }
            }
            jobj.put("netType",   nettype);
            jobj.put("netConnected",   NetworkUtils.isNetworkConnected(context));

            String eth0MacAddress = "";
            String wlan0MacAddress = "";
            String rmnet0MacAddress = "";
            String rmnet1MacAddress = "";

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isLoopback()) {
                    continue;
                }
                String intfName = intf.getName();
                if (filterNetworkInterface(intfName)) {
                    continue;
                }

                // Prefer an IPv4 address, otherwise keep the last usable one
                String ipAddressEx = "0.0.0.0";
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    if (addr.isLinkLocalAddress()) {
                        continue;
                    }

                    if (!addr.getHostAddress().isEmpty()) {
                        String ipAddress = addr.getHostAddress();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (isIPv4) {// IPv4
                            ipAddressEx = ipAddress;
                            break;
                        } else {// IPv6
                            // An IPv6 address is kept but the loop goes on, so a later IPv4
                            // address still replaces it.
                            ipAddressEx = ipAddress;
                        }
                    }
                }

                String macAddress = "";
                byte[] mac = intf.getHardwareAddress();
                if (mac != null) {
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Each byte becomes two uppercase hex digits and a colon; the last colon
                        // is deleted below, giving for example "00:1A:2B:3C:4D:5E".
                        buf.append(String.format("%02X", aMac & 0xFF)).append(":");
                    }

                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    macAddress = buf.toString();
                }

                if (!macAddress.isEmpty()) {
                    // Interfaces with the same prefix, such as eth0 and eth1, share one slot, so
                    // the one enumerated last wins.
                    if (intfName.startsWith("eth")) {
                        eth0MacAddress = ipAddressEx + "#" + macAddress;
                    } else if (intfName.startsWith("wlan")) {
                        wlan0MacAddress = ipAddressEx + "#" + macAddress;
                    } else if (intfName.equals("rmnet0")) {
                        rmnet0MacAddress = ipAddressEx + "#" + macAddress;
                    } else if (intfName.equals("rmnet1")) {
                        rmnet1MacAddress = ipAddressEx + "#" + macAddress;
                    }
                }
            }
            jobj.put("eth0",   eth0MacAddress);
            jobj.put("wlan0",   wlan0MacAddress);
            jobj.put("rmnet0",   rmnet0MacAddress);
            jobj.put("rmnet1",   rmnet1MacAddress);
        } catch (Exception ex) {
            Log.w(TAG, "get mac address failed. message = " + ex.getMessage());
        }
        return jobj;
    }

    /**
     * Uses Build.getSerial on Android 9 and later, which throws SecurityException without the
     * needed permission; that exception is swallowed and the value stays "0". A null, empty or
     * "unknown" serial also becomes "0".
     */
    public static String getBuildSerial() {
        String ssn = "0";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ssn = Build.getSerial();
            } else {
                ssn = Build.SERIAL;
            }
        } catch (Exception e) {
        }

        if (ssn == null || ssn.isEmpty() || "unknown".equals(ssn)) {
            ssn = "0";
        }

        return ssn;
    }


    /**
     * Reads the ro.serialno property by reflection on the hidden android.os.SystemProperties
     * class. A reflection failure is printed and, like a null, empty or "unknown" value, yields
     * "0".
     */
    public static String getRSerial() {
        String sn = "unknown";

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            sn = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sn == null || sn.isEmpty() || "unknown".equals(sn)) {
            sn = "0";
        }

        return sn;
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, or "0" if the lookup throws; a null result from the
     * lookup is returned as is.
     */
    public static String AndroidId(Context context) {
        String aid = "0";
        try {
            aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return aid;
    }

    /**
     * Returns "0" without READ_PHONE_STATE, when the device id is null or empty, or on any
     * exception; otherwise returns the device id with the SIM serial appended directly, with no
     * separator.
     */
    public static String getDeviceId(Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "0";
            }
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String did = mTelephonyMgr.getDeviceId();
            String sim = mTelephonyMgr.getSimSerialNumber();
            if (did == null || did.isEmpty()) {
                return "0";
            }
            did = did + sim;

            return did;
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * Joins the four identifiers in a fixed order as "BSN_x#RSN_y#DID_z#AID_w"; every part is
     * present even when its source gave "0".
     */
    public static String getSerialnoNumbers(Context context) {
        String serials = "";
        String bsn = AppUtils.getBuildSerial();
        String rsn = AppUtils.getRSerial();
        String did = AppUtils.getDeviceId(context);
        String aid = AppUtils.AndroidId(context);

        serials += ("BSN_" + bsn);
        serials += ("#RSN_" + rsn);
        serials += ("#DID_" + did);
        serials += ("#AID_" + aid);
        return serials;
    }

    /**
     * Formats brand, model, form factor and release as "brand#model#Pad" or "brand#model#Phone",
     * followed by "#Android " and the release string.
     */
    public static String getSystemInfo(Context context)
    {
        String sys = "";
        sys += (Build.BRAND + "#" + Build.MODEL);
        if (isPad(context)) {
            sys += ("#Pad");
        } else {
            sys += ("#Phone");
        }
        sys += ("#Android " + Build.VERSION.RELEASE);
        return sys;
    }

    /**
     * Despite its name, returns plain JSON text with appId, the four MAC slots, sn, sys and the
     * fixed app value, and applies no encryption. Unlike getSystemInformation it stores bare MAC
     * strings without an IP and skips interfaces with no hardware address. Any exception is logged
     * and yields "{}".
     */
    public static String getMachineIdEnc(Context context)
    {
        String eneMac = "";
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("appId", AppUtils.getApplicationId(context));

            String eth0MacAddress = "";
            String wlan0MacAddress = "";
            String rmnet0MacAddress = "";
            String rmnet1MacAddress = "";

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isLoopback()) {
                    continue;
                }
                String intfName = intf.getName();
                if (filterNetworkInterface(intfName)) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    continue;
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X", aMac & 0xFF)).append(":");
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String macAddress = buf.toString();

                if (intfName.startsWith("eth")) {
                    eth0MacAddress = macAddress;
                } else if (intfName.startsWith("wlan")) {
                    wlan0MacAddress = macAddress;
                } else if (intfName.equals("rmnet0")) {
                    rmnet0MacAddress = macAddress;
                } else if (intfName.equals("rmnet1")) {
                    rmnet1MacAddress = macAddress;
                }
            }

            jobj.put("eth0",   eth0MacAddress);
            jobj.put("wlan0",   wlan0MacAddress);
            jobj.put("rmnet0",   rmnet0MacAddress);
            jobj.put("rmnet1",   rmnet1MacAddress);
            jobj.put("sn", AppUtils.getSerialnoNumbers(context));
            jobj.put("sys",   AppUtils.getSystemInfo(context));
            jobj.put("app",   1852);
            eneMac = jobj.toString();
        } catch (Exception ex) {
            Log.e(TAG, "getMachineIdEnc ex: " + ex.toString());
            eneMac = "{}";
        }

        return eneMac;
    }

    /**
     * Base64-encodes the bytes and percent-encodes the result, with no timestamp and no XOR. It is
     * reversed by decodeURIComponent followed by Base64 decoding, not by decryptString.
     */
    public static String encryptStringSimple(String str)
    {
        byte[] buffer = str.getBytes();
        String b64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        return AppUtils.encodeURIComponent(b64);
    }

    /**
     * True when the screen size class is LARGE or XLARGE, because the masked size constants rise
     * in that order.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
