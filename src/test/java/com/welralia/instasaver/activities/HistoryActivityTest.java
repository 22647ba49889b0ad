/*
 * Checks the history screen against the InstaSaver folder on external storage. One test fills the
 * folder with three empty files whose modification times are out of name order and expects the
 * rows newest first. The other builds the screen with the folder absent and expects the
 * empty_history toast and an adapter with no items.
 */
package com.welralia.instasaver.activities;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welralia.instasaver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Test
    public void listsSavedFilesNewestFirst() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "InstaSaver");
        folder.mkdirs();
        String[] names = {"InstaSaver-a.jpg", "InstaSaver-b.mp4", "InstaSaver-c.jpg"};
        // In milliseconds: b (3,000,000) is newest, then c (2,000,000), then a (1,000,000), so the
        // expected order is b, c, a, not name order.
        long[] stamps = {1000000, 3000000, 2000000};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            // The files stay empty; only their names and times matter to the list.
            file.createNewFile();
            file.setLastModified(stamps[i]);
        }
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gallery_view);
        // getChildCount counts rows laid out on screen; setup() has laid out the list, and all
        // three rows fit.
        String[] shown = new String[list.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = ((TextView) list.getChildAt(i).findViewById(R.id.media_name)).getText().toString();
        }
        assertEquals("[InstaSaver-b.mp4, InstaSaver-c.jpg, InstaSaver-a.jpg]", java.util.Arrays.toString(shown));
    }

    @Test
    public void missingFolderToastsAndListsNothing() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_history),
                ShadowToast.getTextOfLatestToast());
        // The screen still sets an adapter when there is nothing to list; only its count is zero.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.gallery_view)).getAdapter().getItemCount());
    }
}
