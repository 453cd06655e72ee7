/*
 * Checks several app helpers under Robolectric against a local WatchService: an image download and
 * its reuse, the device-type table, recursive file deletion, the splitting of long log messages,
 * and the geocoder's handling of a null context. The download test fetches once through the
 * running service, then stops it, so the second call can only be answered from the saved file.
 */
package com.brasavel.utils;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.watchservice.WatchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** The helpers that callers use, run under Robolectric with the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlE"
            + "QVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @Test
    public void glideDownloadsAnImageIntoTheAppFolderOnce() throws Exception {
        WatchService service = TestSupport.startService();
        service.files.put("photo.png", PNG);
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<String> saved = new AtomicReference<>();
        AtomicReference<Thread> worker = new AtomicReference<>();
        GlideUtil.downloadImage(context, "img7", service.url() + "files/photo.png", path -> {
            worker.set(Thread.currentThread());
            saved.set(path);
        });
        waitFor("the download", () -> saved.get() != null);
        // The test waits for the callback's thread to end, not only for the path, so the first
        // download has fully finished before the service is stopped.
        waitFor("the download thread to end", () -> !worker.get().isAlive());
        // The file name comes from the id img7 with a .jpg ending, not from the served name
        // photo.png.
        File file = new File(App.getAppSDDir() + "/download/img7.jpg");
        assertEquals(file.getPath(), saved.get());
        assertTrue(file.length() > 0);

        service.stop();
        AtomicReference<String> again = new AtomicReference<>();
        // The service is down, and `again` is checked right after the call with no wait. This
        // passes only if the existing file's path is handed back at once, on the calling thread.
        GlideUtil.downloadImage(context, "img7", service.url() + "files/photo.png", again::set);
        assertEquals(file.getPath(), again.get());
    }

    @Test
    public void deviceTypeFileAndLogHelpers() {
        // Code 46 maps to a label, while an unknown code such as 5 gives null rather than
        // throwing.
        assertEquals("(S19)", DeviceTypeUtil.getDeviceType(46));
        assertNull(DeviceTypeUtil.getDeviceType(5));
        assertEquals("Capsule", RuntimeEnvironment.getApplication().getString(R.string.app_name));

        File dir = new File(App.getAppSDDir(), "tree/sub");
        assertTrue(dir.mkdirs());
        // Deleting tree must also remove its non-empty child, sub.
        FileUtils.deleteFile(dir.getParent());
        assertFalse(dir.getParentFile().exists());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 5000; i++) {
            longText.append(i % 10);
        }
        LogUtil.loge(longText.toString());
        int chunks = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            // Each log entry must fit within 2001 minus the tag's length, and the 5000 digits must
            // come out as exactly three entries.
            assertTrue(item.msg.length() <= 2001 - LogUtil.TAG.length());
            chunks++;
        }
        assertEquals(3, chunks);
        // A null context gives an empty string instead of an exception.
        assertEquals("", GeocoderUtil.getPostion(null, 0, 10));
    }
}
