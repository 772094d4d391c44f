/*
 * Downloads an update APK on a background thread under a non-cancelable progress dialog, then
 * hands the file to the system installer. downLoadApk checks the target path, downloadFile streams
 * the body to disk while raising the dialog's progress, and after a two-second pause installApk
 * fires a view intent. The dialog is dismissed on success or failure; errors are only logged,
 * never passed to the caller.
 */
package com.rentavan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用内下载并安装更新
 */
public class AppInnerDownloader {

    private final static String TAG = "AppInnerDownloader";

    /**
     * Returns at once, since all the work runs on a new thread. The context must be able to show a
     * dialog, such as an Activity.
     */
    public static void downLoadApk(final Context context, final String downURL, final String appName) {
        Log.d(TAG, "Download apk: " + downURL);
        try {
            final ProgressDialog pd; //进度条对话框
            pd = new ProgressDialog(context);
            pd.setCancelable(false);// 必须一直下载完，不能停止！
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Downloading ...");
            pd.setTitle("APP Update");
            pd.show();
            new Thread() {

                @Override
                public void run() {
                    try {
                        String apkPath = context.getExternalCacheDir() + "/" + appName + ".apk";
                        File cacheDir = context.getExternalCacheDir();
                        // Rejects names that resolve outside the cache directory: with appName
                        // "../x" the canonical path leaves the cache folder, so nothing is
                        // downloaded.
                        if (!new File(apkPath).getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
                            Log.d(TAG, "Download apk [Error]: invalid apk name " + appName);
                            pd.dismiss();
                            return;
                        }
                        File file = downloadFile(context, downURL, apkPath, pd);
                        sleep(2000);
                        installApk(context, file);
                        pd.dismiss(); //结束掉进度条对话框
                    } catch (Exception e) {
                        Log.d(TAG, "Download apk [Error]: " + e.toString());
                        pd.dismiss();
                    }
                }
            }.start();
        } catch (Exception e) {

            Log.d(TAG, "Download apk [Error]: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 从服务器下载APK
     */
    private static File downloadFile(final Context context, String path, String targetPath, ProgressDialog pd) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);// 设置连接超时时间
        // Identity encoding keeps the body uncompressed, so the Content-Length used as the dialog
        // maximum matches the bytes counted in the copy loop.
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.setRequestProperty("User-Agent", " Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.120 Safari/537.36");
        // getResponseCode sends the request. An error status is only logged here; getInputStream
        // then throws, which ends the thread's work in its catch.
        Log.d(TAG, "Download apk code : " + conn.getResponseCode());
        // getContentLength is -1 when the server sends no length, which leaves the dialog without
        // a usable maximum.
        pd.setMax(conn.getContentLength());

        //将连接成功后的输入流包装进BufferedInputStream
        try {
            InputStream is = conn.getInputStream();
            File targetFile = new File(targetPath);
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(targetFile);
                 BufferedInputStream bis = new BufferedInputStream(is)) {
                // 写入到文件
                byte[] buffer = new byte[1024];
                int reads = 0, len;
                // Copies in 1 KB chunks and reports the running total, so after three full reads
                // the dialog shows 3072.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    reads += len;
                    pd.setProgress(reads);
                }
            }
            return targetFile;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 安装APK
     */
    private static void installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  // Android 7.0 起通过 FileProvider 提供 URI
                Log.d(TAG, "install apk-fileProvider: " + Uri.fromFile(file).toString());
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must equal that of a FileProvider the app declares, and the file
                // must lie in a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException, which is caught below.
                Uri apkUri = FileProvider.getUriForFile(context, "com.rentavan.leotv.fileprovider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                Log.d(TAG, "install apk-filePath: " + Uri.fromFile(file).toString());
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // Failures, such as no activity handling the intent, are only logged, and the
            // downloaded file is kept.
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "first install error: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
