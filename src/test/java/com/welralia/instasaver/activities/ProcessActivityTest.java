package com.welralia.instasaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.welralia.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProcessActivityTest {

    @Test
    public void playsTheLinkAndSaveEnqueuesItIntoTheInstaSaverFolder() throws Exception {
        String link = "http://127.0.0.1:8080/media/abc.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class).putExtra("instaLink", link);
        ProcessActivity activity = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
        assertTrue(activity.player.getPlayWhenReady());

        activity.findViewById(R.id.download_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarId).getVisibility());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < 100 && downloads.getRequestCount() == 0; i++) {
            Thread.sleep(50);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(Uri.parse(link), request.getUri());
        assertEquals("InstaSaver-abc.mp4", request.getTitle().toString());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "InstaSaver/InstaSaver-abc.mp4")),
                request.getDestination());
    }
}
