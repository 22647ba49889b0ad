/*
 * At process start, initializes Firebase Analytics and starts ClipService, so copied links are
 * watched while the app process runs.
 */
package com.welralia.instasaver;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

public class App extends Application {



    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseAnalytics.getInstance(this);

       startService(new Intent(getApplicationContext(), ClipService.class));


    }



}
