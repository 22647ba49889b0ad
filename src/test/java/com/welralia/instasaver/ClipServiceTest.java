/*
 * Builds ClipService under Robolectric and sets the clipboard to three states in turn: cleared,
 * plain words, and text containing an Instagram post link. After each change it checks whether the
 * service has started an activity, expecting MainActivity only for the link.
 */
package com.welralia.instasaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.welralia.instasaver.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipServiceTest {

    @Test
    public void copiedInstagramLinkBringsTheAppToTheFrontAndOtherTextDoesNot() {
        // create() runs only the service's onCreate; the service is neither bound nor started with
        // a command.
        ClipService service = Robolectric.buildService(ClipService.class).create().get();
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.clearPrimaryClip();
        // Each getNextStartedActivity call removes what it returns, so each check sees only starts
        // since the previous one.
        assertNull(shadowOf(service).getNextStartedActivity());

        clipboard.setPrimaryClip(ClipData.newPlainText("clip", "just some words"));
        assertNull(shadowOf(service).getNextStartedActivity());

        // The link follows other words, so the service must find it inside the text rather than
        // require the whole clip to be a link.
        clipboard.setPrimaryClip(ClipData.newPlainText("clip", "look https://www.instagram.com/p/abc/"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }
}
