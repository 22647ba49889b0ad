/*
 * A started service that watches the system clipboard and brings this app's launcher screen
 * forward whenever the new primary clip's text contains "instagram.com". The listener is
 * registered in onCreate and removed in onDestroy, so links are only watched while the service is
 * alive. The inner listener reads the service's clipboard field and uses the service as its
 * Context.
 */
package com.welralia.instasaver;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class ClipService extends Service{

    /**
     * Set in onCreate before the listener is registered, so the listener sees it filled in.
     */
    ClipboardManager clipboard;
    private ClipListener clipListener;

    @Override
    public void onCreate() {
        super.onCreate();

        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipListener = new ClipListener();
        clipboard.addPrimaryClipChangedListener(clipListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same listener instance that onCreate registered; a new instance would not be
        // removed.
        clipboard.removePrimaryClipChangedListener(clipListener);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only runs when started, as App does.
        return null;
    }



    //opens the app whenever an instagram link is copied
    public class ClipListener implements ClipboardManager.OnPrimaryClipChangedListener {

        @Override
        public void onPrimaryClipChanged() {

            // Only the first clip item is read, turned into text through coerceToText.
            if(clipboard != null && clipboard.getPrimaryClip() != null){
                String copyClip = clipboard.getPrimaryClip().getItemAt(0).
                        coerceToText(ClipService.this).toString();
                
                if(copyClip.contains("instagram.com")){
                    
                    // The launch intent for this app's own package opens its launcher activity;
                    // the platform adds FLAG_ACTIVITY_NEW_TASK to such intents, which lets a
                    // Service start it.
                    Intent intent =getPackageManager().getLaunchIntentForPackage(getPackageName());
                    startActivity(intent);

                }
            }

        }
    }
}
