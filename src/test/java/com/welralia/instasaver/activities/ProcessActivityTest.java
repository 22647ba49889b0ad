/*
 * Opens ProcessActivity with a media link in the "instaLink" extra. The first test checks that the
 * player still plays after the activity is stopped and restarted, and that saving enqueues a
 * DownloadManager request named and placed after the link's file. The second swaps in a
 * DownloadManager shadow that gives requests a fixed state as they are enqueued, then waits for
 * the activity's polling thread to end and reads the progress bar. Robolectric's shadow only
 * records requests, so nothing is fetched.
 */
package com.welralia.instasaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.welralia.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProcessActivityTest {

    /**
     * Nothing has to listen on this address: the player stub fetches nothing and the download
     * shadow only records requests.
     */
    private final String link = "http://127.0.0.1:8080/media/abc.mp4";

    private ActivityController<ProcessActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class).putExtra("instaLink", link);
        return Robolectric.buildActivity(ProcessActivity.class, intent).setup();
    }

    @Test
    public void playsTheLinkAlsoAfterLeavingAndSaveEnqueuesItIntoTheInstaSaverFolder() throws Exception {
        ActivityController<ProcessActivity> controller = open();
        ProcessActivity activity = controller.get();
        // With the stub player this is true only while a source is prepared and playback is
        // wanted.
        assertTrue(activity.player.getPlayWhenReady());
        // A full stop and restart must leave the player with a source and still wanting to play.
        controller.pause().stop().restart().start().resume();
        assertTrue(activity.player.getPlayWhenReady());

        activity.findViewById(R.id.download_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarId).getVisibility());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits up to 100 × 50 ms, that is 5 s, because the request is not necessarily enqueued by
        // the time the click returns.
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(link), request.getUri());
        // The title is "InstaSaver-" followed by the link's last segment, abc.mp4, and the
        // destination is that name inside the InstaSaver folder.
        assertEquals("InstaSaver-abc.mp4", request.getTitle().toString());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "InstaSaver/InstaSaver-abc.mp4")),
                request.getDestination());
    }

    /** A DownloadManager whose downloads are already at the given state when they are enqueued. */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadAtState extends ShadowDownloadManager {
        /**
         * Static, because Robolectric creates the shadow instances itself; the test sets these
         * values before each click.
         */
        static int status;
        static long bytesSoFar;
        static long totalSize;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // Gets the request's shadow so that its state is set before the parent class records
            // it.
            ShadowRequest shadow = Shadow.extract(request);
            shadow.setStatus(status);
            shadow.setBytesSoFar(bytesSoFar);
            shadow.setTotalSize(totalSize);
            return super.enqueue(request);
        }
    }

    // Saves, then waits for the thread that polls the download to end.
    private void saveAndWaitForPolling(ProcessActivity activity, int status, long bytesSoFar, long totalSize)
            throws InterruptedException {
        // Set before the click, because they are read when the request is enqueued.
        ShadowDownloadAtState.status = status;
        ShadowDownloadAtState.bytesSoFar = bytesSoFar;
        ShadowDownloadAtState.totalSize = totalSize;
        activity.findViewById(R.id.download_btn).performClick();
        // Waits up to 100 × 50 ms, that is 5 s, for the polling thread to end.
        for (int i = 0; i < 100 && polling(); i++) {
            Thread.sleep(50);
        }
        assertFalse("the download is still polled", polling());
    }

    /**
     * Counts only live threads whose own class is declared inside ProcessActivity. A plain Thread
     * running a Runnable has no enclosing class and would not be seen here.
     */
    private static boolean polling() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getEnclosingClass() == ProcessActivity.class) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(shadows = ShadowDownloadAtState.class)
    public void progressReachesAHundredForALargeVideoAndPollingEndsWhenADownloadFails() throws Exception {
        ProcessActivity activity = open().get();
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.progressBarId);
        // 30,000,000 × 100 is 3,000,000,000, above the int maximum of 2,147,483,647, so the
        // expected 100 requires the percentage not to be computed in int.
        saveAndWaitForPolling(activity, DownloadManager.STATUS_SUCCESSFUL, 30_000_000, 30_000_000);
        assertEquals(100, progress.getProgress());

        // 1,000,000 of 3,000,000 is 33.3%, expected to be truncated to 33. A failed status must
        // still end the polling.
        saveAndWaitForPolling(activity, DownloadManager.STATUS_FAILED, 1_000_000, 3_000_000);
        assertEquals(33, progress.getProgress());
    }
}
