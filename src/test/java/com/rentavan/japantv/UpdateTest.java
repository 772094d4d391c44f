/*
 * Checks onDownloadApk: the app fetches the file from the given URL while a progress dialog shows,
 * writes it as JH.apk in the external cache, starts an install view intent for it through the
 * app's FileProvider, and then closes the dialog. The test waits for the intent and then for the
 * dialog, as neither is done when onDownloadApk returns.
 */
package com.rentavan.japantv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The in-app update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Test
    public void theApkIsDownloadedIntoTheExternalCacheAndInstalledThroughTheFileProvider() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // Any bytes do: the test checks they arrive unchanged, not that they install.
            byte[] apk = "PK not really an apk".getBytes();
            server.files.put("/app.apk", apk);
            AppDriver app = AppDriver.ready();
            app.page("onDownloadApk", "urlLink", server.url("/app.apk"));
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());

            // peek leaves the intent queued for getNextStartedActivity below.
            app.await(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("com.rentavan.leotv.fileprovider", install.getData().getAuthority());
            assertTrue(install.getData().getPath().endsWith("/JH.apk"));
            assertArrayEquals(apk, Files.readAllBytes(new File(app.activity.getExternalCacheDir(), "JH.apk").toPath()));
            app.await(() -> !dialog.isShowing());
        }
    }
}
