/*
 * Exercises MainActivity under Robolectric. It covers startup side effects, pasting from the
 * clipboard, link checks, the history and help buttons, the Instagram menu item and back-to-exit.
 * A full download is run against a local HttpServer that answers like a post page. The helpers
 * share the application's clipboard and Robolectric's record of toasts, and launch empties the
 * started-activity queue so that each assertion sees only what the test itself triggered.
 */
package com.welralia.instasaver.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.welralia.instasaver.ClipService;
import com.welralia.instasaver.R;
import com.welralia.instasaver.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds and sets up a fresh activity, then discards whatever it started at launch, such as
     * the intro, so later assertions about started activities are not confused by it.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty body is intended: each call removes one queued intent.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        return activity;
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", text));
    }

    private String url(MainActivity activity) {
        return ((EditText) activity.findViewById(R.id.url_text)).getText().toString();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void launchStartsClipServiceShowsIntroOnceAsksPermissionAndMakesFolder() {
        // Read before any MainActivity is built in this test, so ClipService must already be
        // queued by the time the application exists.
        assertEquals(ClipService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "InstaSaver").isDirectory());
        boolean intro = false;
        for (Intent i; (i = shadowOf(first).getNextStartedActivity()) != null; ) {
            // Every queued intent is scanned, because the intro need not be the first one started.
            intro |= i.getComponent() != null && i.getComponent().getClassName().equals(IntroActivity.class.getName());
        }
        assertTrue(intro);

        // A second launch must not show the intro again; intents with no component, such as a
        // permission request, may still be started.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Intent i; (i = shadowOf(second).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
    }

    @Test
    public void launchPastesAnInstagramLinkFromTheClipboard() {
        // Copied before launch, because the activity is expected to fill the field from the
        // clipboard as it starts.
        copy("https://www.instagram.com/p/abc/");
        assertEquals("https://www.instagram.com/p/abc/", url(launch()));
    }

    @Test
    public void pasteButtonTakesLinksOnlyAndToastsOnOtherOrNoText() {
        MainActivity activity = launch();
        // Nothing has been copied yet, so the expected toast is empty_clip.
        activity.findViewById(R.id.paste_button).performClick();
        assertEquals(app.getString(R.string.empty_clip), toast());

        copy("hello");
        activity.findViewById(R.id.paste_button).performClick();
        assertEquals(app.getString(R.string.invalid_url), toast());
        // Rejected text must leave the field empty.
        assertEquals("", url(activity));

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("clip", Uri.parse("content://media/1")));
        activity.findViewById(R.id.paste_button).performClick();
        assertEquals(app.getString(R.string.invalid_url), toast());

        // A link without www is still accepted and pasted as copied.
        copy("https://instagram.com/p/xyz/");
        activity.findViewById(R.id.paste_button).performClick();
        assertEquals("https://instagram.com/p/xyz/", url(activity));
    }

    @Test
    public void historyAndHelpOpenTheirScreensAfterTheAdOrAtOnce() {
        MainActivity activity = launch();
        // The field is static, so the test sets it to a known value before counting.
        MainActivity.addShowCount = 0;
        // The first click shows the interstitial, and the next one is loaded; the second goes straight.
        activity.findViewById(R.id.history_button).performClick();
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.help_button).performClick();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // One count is expected per click, two clicks in all.
        assertEquals(2, MainActivity.addShowCount);
    }

    @Test
    public void instagramMenuItemToastsWhenInstagramIsMissing() {
        MainActivity activity = launch();
        // Robolectric has no Instagram app installed, so the menu item can only toast.
        shadowOf(activity).clickMenuItem(R.id.insta);
        assertEquals(app.getString(R.string.instagram_not_found), toast());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = launch();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_app), toast());
        // Advances the main looper's clock 2 s. The back press at 0 s has then lapsed, so the next
        // press only toasts again, and the press after it, with no time passing, finishes the
        // activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadRefusesLinksThatAreNotPosts() {
        MainActivity activity = launch();
        // Links without a scheme fail first on the https check; a profile link has the scheme but
        // is not a post.
        String[][] cases = {
                {"www.instagram.com/p/abc/", "URL must start with https://"},
                {"m.instagram.com/p/abc/", "URL must start with https://"},
                {"https://www.instagram.com/someone/", "Invalid instagram URL"}};
        for (String[] c : cases) {
            ((EditText) activity.findViewById(R.id.url_text)).setText(c[0]);
            activity.findViewById(R.id.dl_button).performClick();
            assertEquals(c[1], toast());
        }
        // None of the refused links may open another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadOpensProcessScreenWithThePostsVideoElseItsImage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] page = ("<html><head><meta property=\"og:image\" content=\"http://media" + path + "i.jpg\" />"
                    + (path.contains("/vid/") ? "<meta content=\"http://media/v.mp4\" property=\"og:video\" />" : "")
                    + "</head></html>").getBytes("UTF-8");
            // Paths ending in /gone/ get the same page but status 404, so the fetch must fail on
            // the status alone.
            exchange.sendResponseHeaders(path.endsWith("/gone/") ? 404 : 200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        // The path begins with instagram.com/ so the link passes the app's post-link check while
        // still pointing at this server.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/instagram.com/";
        try {
            MainActivity activity = launch();
            MainActivity.addShowCount = 0;
            // The vid page names both, and the video is expected.
            assertEquals("http://media/v.mp4", download(activity, base + "p/vid/"));
            MainActivity.addShowCount = 1;
            assertEquals("http://media/instagram.com/p/pic/i.jpg", download(activity, base + "p/pic/"));
            // The 404 page yields no link, and a toast is expected instead.
            assertNull(download(activity, base + "p/gone/"));
            assertEquals("Could not get the post's media", toast());
        } finally {
            // In finally, so the port is released even when an assertion fails; 0 means no delay.
            server.stop(0);
        }
    }

    // The link that ProcessActivity opens with, or null when a toast shows instead.
    private String download(MainActivity activity, String link) throws InterruptedException {
        // Toasts are counted first so that only one shown by this click ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.url_text)).setText(link);
        activity.findViewById(R.id.dl_button).performClick();
        // Polls up to 200 × 50 ms, that is 10 s. Each round idles the main looper so a result
        // posted back from a background fetch can run.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                assertEquals(ProcessActivity.class.getName(), next.getComponent().getClassName());
                // The link is handed over in the "instaLink" extra.
                return next.getStringExtra("instaLink");
            }
            if (ShadowToast.shownToastCount() > toasts) {
                return null;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Neither ProcessActivity nor a toast was shown");
    }
}
