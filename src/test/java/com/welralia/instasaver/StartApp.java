/*
 * Launches the app from its launcher intent and prints what it shows and starts. It then presses
 * the buttons named in -Dpress, printing any new toast and either the screen that opens or the
 * current screen again. Finally it lists every download request queued during the run. The
 * variable activity always holds the screen the next press goes to, and each Robolectric queue
 * that is read is emptied as it is printed.
 */
package com.welralia.instasaver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android does, from its launcher intent, and prints the screen it shows.
 * Run: mvn -q test -Dtest=StartApp [-Dclip=TEXT] [-Dpress=ID,ID...]
 * TEXT is on the clipboard first, as if the user had copied it; each ID is a button pressed in
 * turn on the screen showing, and a screen that a press opens is shown next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * The application Robolectric builds for this run; every queue and system service below is
     * read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // The clip is set before launch so the first screen can read it; without -Dclip the
        // clipboard is left as it is.
        String clip = System.getProperty("clip");
        if (clip != null) {
            ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("clip", clip));
        }
        // The launch intent names its activity explicitly, which show needs.
        Activity activity = show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("application: " + app.getClass().getName());
        // getNextStartedService removes each intent it returns, so this loop empties the queue and
        // prints each service once.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service: " + i.getComponent().getClassName());
        }
        // An intent with no component, such as one sent by action, is printed by its action
        // instead.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: "
                    + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()));
        }
        String press = System.getProperty("press", "");
        // An empty property means no presses; "a,b" presses a, then b on whichever screen a left
        // showing.
        for (String id : press.isEmpty() ? new String[0] : press.split(",")) {
            System.out.println("press: " + id);
            // Counted before the press so that only a toast this press shows is printed.
            int toasts = ShadowToast.shownToastCount();
            // Each ID must name a view on the current screen, since a name not found gives
            // identifier 0 and no view to click.
            activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
            Intent next = null;
            // Some presses work on a thread of their own: wait for a new screen, 10 s at most.
            for (int i = 0; i < 100 && next == null; i++) {
                // The sleep gives a background thread time to post its result before the main
                // looper runs it. A press that opens no screen therefore always waits the full 10
                // s.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
            }
            // Only the latest toast's text is printed, even if the press showed several.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (next != null) {
                // Later presses go to the new screen; the previous one is not finished.
                activity = show(next);
            } else {
                // No screen opened, so the current tree is printed again to show what the press
                // changed.
                print(activity.getWindow().getDecorView(), "  ");
            }
        }
        // Robolectric's DownloadManager records enqueued requests without downloading, so this
        // lists every request the run made.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (int i = 0; i < downloads.getRequestCount(); i++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(i));
            System.out.println("download: " + request.getTitle() + " from " + request.getUri() + " to " + request.getDestination());
        }
    }

    /**
     * The intent must name its activity class explicitly. setup() takes the activity through
     * create, start and resume and makes it visible before its tree is printed.
     */
    private Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        System.out.println("screen: " + screen.getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    /**
     * Prints the tree depth first. GONE views are skipped with their whole subtree, INVISIBLE ones
     * are marked "(hidden)", and only views with an id or with text get a line. Indent grows only
     * under a view with an id, so unnamed layout containers add no depth: a Button #dl_button
     * inside an unnamed LinearLayout prints at the LinearLayout's own indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text
                    + (view.getVisibility() == View.INVISIBLE ? " (hidden)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : "  "));
            }
        }
    }
}
