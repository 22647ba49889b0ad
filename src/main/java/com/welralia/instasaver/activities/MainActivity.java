/*
 * Main screen: takes an Instagram post link, typed, pasted or auto-filled from the clipboard,
 * checks its form, shows the progress bar and asks InstaFetch for the direct media link on a
 * background thread, then opens ProcessActivity with it under the extra "instaLink". onCreate also
 * runs the first-launch intro, the storage-permission request with folder creation, a banner ad
 * and an interstitial ad. The history, help and download buttons share one interstitial gate: a
 * loaded ad is shown on every other qualifying click, and the action runs when the ad closes,
 * otherwise at once.
 */
package com.welralia.instasaver.activities;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welralia.instasaver.R;
import com.welralia.instasaver.intro.IntroActivity;
import com.welralia.instasaver.utils.Helpers;
import com.welralia.instasaver.utils.InstaFetch;

public class MainActivity extends AppCompatActivity {

    private EditText urlText;
    private ClipboardManager clipboard;
    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is set exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private ProgressBar progressBar;


    /**
     * Created in loadAdd before any click handler reads it; after each shown ad, onAdClosed asks
     * for the next one.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * One instance is shared by every fetch thread, so quick repeated taps call getDownloadUrl on
     * it at the same time.
     */
    private InstaFetch instaFetch = new InstaFetch();
    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 123;

    private AdView adView;
    /**
     * Static, so it survives new MainActivity instances in the same process and is shared by all
     * three buttons. It only rises when an ad is loaded, since && skips the increment otherwise,
     * and the post-increment tests the old value: loaded clicks 0, 2 and 4 show the ad, 1 and 3
     * don't.
     */
    static int addShowCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        //display the intro on 1st launch
        displayAppIntro();

        //request write permission
        requestPermission();

        //load add for full ad
        loadAdd();



        //initialise views
        urlText = (EditText) findViewById(R.id.url_text);
        // Views are found before autoPasteClip and bannerAds below, which need urlText and adView
        // set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        adView = (AdView) findViewById(R.id.bannerAd);



        //if the clip contains url of instagram paste to the url text filed automatically
        autoPasteClip();

        //banner ad
        bannerAds();

        //history button
        Button btnHistory = (Button) findViewById(R.id.history_button);
        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mInterstitialAd != null) {
                    // A history click that shows the ad makes the next loaded click, from any of
                    // the three buttons, skip it.
                    if (mInterstitialAd.isLoaded()&&( addShowCount++ % 2 == 0)) {

                        // Replaces the failure listener set in loadAdd, so the history screen
                        // opens only once the ad is dismissed.
                        mInterstitialAd.setAdListener(new AdListener(){

                            @Override
                            public void onAdClosed() {

                                Intent history = new Intent(MainActivity.this, HistoryActivity.class);
                                startActivity(history);
                                // The ad is used up once shown, so the next one is loaded.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                        mInterstitialAd.show();
                    } else {
                        // The ad isn't ready or this is an odd turn, so history opens at once.
                        Intent history = new Intent(MainActivity.this, HistoryActivity.class);
                        startActivity(history);
                    }
                } else {
                    Intent history = new Intent(MainActivity.this, HistoryActivity.class);
                    startActivity(history);
                }


            }
        });

        //help button
        Button helpButton = (Button) findViewById(R.id.help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mInterstitialAd != null) {
                    // Same gate as history, with the same counter, so after a history click that
                    // showed the ad, a help click opens help directly.
                    if (mInterstitialAd.isLoaded()&&( addShowCount++ % 2 == 0)) {

                        mInterstitialAd.setAdListener(new AdListener(){

                            @Override
                            public void onAdClosed() {

                                // The help screen is the same IntroActivity shown on first launch.
                                Intent help = new Intent(MainActivity.this, IntroActivity.class);
                                startActivity(help);
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                        mInterstitialAd.show();
                    } else {

                        Intent help = new Intent(MainActivity.this, IntroActivity.class);
                        startActivity(help);
                    }
                } else {

                    Intent help = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(help);
                }




            }
        });

        //paste the url from the clip
        Button btnPaste = (Button)findViewById(R.id.paste_button);
        btnPaste.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets a handle to the clipboard service.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null){
                    // Only the first item is used; an item with no text, such as a URI-only clip,
                    // gets the invalid-url toast.
                    final ClipData.Item item = clip.getItemAt(0);
                    //check if entered url from the correct website
                    if (item.getText() != null && item.getText().toString().contains("instagram.com"))
                        urlText.setText(item.getText().toString());
                    else
                        Toast.makeText(getApplicationContext(), R.string.invalid_url, Toast.LENGTH_SHORT).show();
                }else {

                    Toast.makeText(getApplicationContext(), R.string.empty_clip, Toast.LENGTH_SHORT).show();
                }

            }
        });

        //a thread fetches the location of the media
        //and starts the process activity
        Button btnProcess = (Button)findViewById(R.id.dl_button);
        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //validate the entered url in text fielf if it is valid
                if (urlText.getText().toString().startsWith("www.")||urlText.getText().toString().startsWith("instagram.com")) {
                    Toast.makeText(getApplicationContext(), "URL must start with https://", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!(urlText.getText().toString().startsWith("https://")) && !(urlText.getText().toString().startsWith("http://"))) {
                    Toast.makeText(getApplicationContext(), "URL must start with https://", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!(urlText.getText().toString().contains("instagram.com/p/")) && !(urlText.getText().toString().contains("instagram.com/tv/"))) {
                    Toast.makeText(getApplicationContext(), "Invalid instagram URL", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (urlText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "URL parameter cannot be empty", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Read here on the UI thread, so the fetch uses the link that passed the checks.
                final String url = urlText.getText().toString();
                //progress bar
                progressBar.setVisibility(View.VISIBLE);
                //interstital add
                if (mInterstitialAd != null) {
                    // When the ad shows, the fetch starts only in onAdClosed, so the progress bar
                    // stays visible behind the ad and through the fetch.
                    if (mInterstitialAd.isLoaded() &&( addShowCount++ % 2 == 0)) {

                        // Replaces the earlier listener; the fetch below only starts once the ad
                        // closes.
                        mInterstitialAd.setAdListener(new AdListener(){

                            @Override
                            public void onAdClosed() {

                                Thread thread = new Thread(new Runnable() {
                                    // Held as a field of the Runnable so the inner UI Runnable can
                                    // read it after the background call sets it.
                                    String instaLink;
                                    @Override
                                    public void run() {
                                        //get the link of image or video
                                        instaLink = instaFetch.getDownloadUrl(url);


                                        //switch to UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent process = new Intent(MainActivity.this, ProcessActivity.class);
                                                process.putExtra("instaLink",instaLink);
                                                // Null from getDownloadUrl means no media link was
                                                // found; the toast shows and ProcessActivity isn't
                                                // opened. The progress bar is hidden in both cases.
                                                if (instaLink == null)
                                                    Toast.makeText(getApplicationContext(), "Could not get the post's media", Toast.LENGTH_SHORT).show();
                                                else
                                                    startActivity(process);
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        });

                                    }
                                });

                                //start the thread to fetch the url of video
                                thread.start();
                                // The reload starts right after the thread; the fetch doesn't wait
                                // for it.
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                        mInterstitialAd.show();
                    } else {


                        // Same fetch as the ad path, started at once because no ad is shown this
                        // time.
                        Thread thread = new Thread(new Runnable() {
                            String instaLink;
                            @Override
                            public void run() {
                                //get the link of image or video
                                instaLink = instaFetch.getDownloadUrl(url);


                                //switch to UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent process = new Intent(MainActivity.this, ProcessActivity.class);
                                        process.putExtra("instaLink",instaLink);
                                        if (instaLink == null)
                                            Toast.makeText(getApplicationContext(), "Could not get the post's media", Toast.LENGTH_SHORT).show();
                                        else
                                            startActivity(process);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        });

                        //start the thread to fetch the url of video
                        thread.start();
                    }
                } else {

                    // Same fetch again, used when there is no interstitial object at all.
                    Thread thread = new Thread(new Runnable() {
                        String instaLink;
                        @Override
                        public void run() {
                            //get the link of image or video
                            instaLink = instaFetch.getDownloadUrl(url);

                            //switch to UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent process = new Intent(MainActivity.this, ProcessActivity.class);
                                    process.putExtra("instaLink",instaLink);
                                    if (instaLink == null)
                                        Toast.makeText(getApplicationContext(), "Could not get the post's media", Toast.LENGTH_SHORT).show();
                                    else
                                        startActivity(process);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });

                        }
                    });

                    //start the thread to fetch the url of video
                    thread.start();
                }
            }
        });

    }

    /**
     * Builds the interstitial and starts its first load. The failure logger set here lasts only
     * until a button handler sets its own listener before showing an ad.
     */
    void loadAdd(){
        //initialise the interstitial ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());



        mInterstitialAd.setAdListener( new AdListener(){

            @Override
            public void onAdFailedToLoad(int i) {
                // Logs the load error code passed to the callback.
                Log.e("add", "failed to loded "+i);
            }
        });

    }



    /**
     * The flag is saved before the intro starts, so the intro shows only once even if the user
     * leaves it early.
     */
    public void displayAppIntro(){

        // The flag lives in the private prefs file "PREFS" under key "intro", read as false when
        // absent, so a fresh install goes on to show the intro.
        SharedPreferences preferences =  getSharedPreferences("PREFS", MODE_PRIVATE);
        if (preferences.getBoolean("intro",false))
            return;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("intro", true);
            editor.apply();

        //display the intro activity
        Intent help = new Intent(this, IntroActivity.class);
        startActivity(help);
    }
    @Override
    public void onBackPressed() {
        // Second press inside the window: default back handling finishes the activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();

        // The Handler is made on the UI thread, so the reset runs there 2000 ms later: presses at
        // 0 s and 1.5 s exit, presses at 0 s and 2.5 s only show the toast twice.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
    /**
     * Fills urlText from the clipboard when the screen is created; urlText must be found first.
     */
    public void autoPasteClip(){
        //set the url
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            try {
                ClipData.Item item = clip.getItemAt(0);

                // If the first item has no text, getText() returns null and toString throws; the
                // catch leaves the field unchanged.
                if (item.getText().toString().contains("instagram.com"))
                    urlText.setText(item.getText().toString());

            }catch (Exception e){

                e.printStackTrace();
            }
        }

    }
    public void requestPermission(){

        // Check if we have write permission
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // The explanation dialog asks again only when its positive button is pressed;
                // cancelling it sends no request.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setTitle(R.string.permission_req);
                builder.setMessage(R.string.write_permission_msg);
                builder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                            }
                        })
                        .create();
                // The dialog built by the chained create() isn't kept; show() builds and shows a
                // dialog of its own.
                builder.show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

            }
        }

        // Runs right away, whether or not the permission is granted yet, since the request above
        // is answered later and apart from this call.
        Helpers.createDirectory();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.instagram_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId()==R.id.insta) {
            launchInstagram();
        }
        // Returns true for every item, marking the selection handled even when it isn't the insta
        // item.
        return true;
    }

    public void launchInstagram(){
        try {
            // getLaunchIntentForPackage returns null when Instagram isn't installed; starting a
            // null intent throws, and the catch shows the toast.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            startActivity(intent);
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), R.string.instagram_not_found, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Initializes Mobile Ads with the app id from resources, then loads the banner; adView must be
     * set first, as onCreate does.
     */
    public void bannerAds(){
        //banner ad
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner each time the screen returns to the front.
        if (adView != null) {
            adView.resume();
        }
    }



}
