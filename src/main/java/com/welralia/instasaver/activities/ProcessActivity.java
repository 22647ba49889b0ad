package com.welralia.instasaver.activities;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.welralia.instasaver.R;

import java.io.File;

/**
 * Plays the media link passed from MainActivity and saves it through DownloadManager on request.
 */
public class ProcessActivity extends AppCompatActivity {

    SimpleExoPlayer player;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process);

        //ad
        adView = (AdView) findViewById(R.id.banner);

        //the download button.
        //this button on click downloads the image or video to
        //the phone storage
        final Button btnDownload = (Button) findViewById(R.id.download_btn);

        //request ad
        bannerAds();


        //get the link passed from the mainactivity
        final String mediaLink = getIntent().getStringExtra("instaLink");

        // Playback starts as soon as the screen opens, before any download.
        loadVideoPlayer(mediaLink);

        //downlaod manager integration
        btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                download(mediaLink);

            }
        });

    }

    //for downloading the media file (image or video)
    public void download(String mediaLink) {

        Log.i("bytes", "clicked");

        //file name for media to be saved
        String fileName = getResources().getString(R.string.app_name) + "-" + Uri.parse(mediaLink).getLastPathSegment();

        //download manager used to download the media file in background with notification
        final DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //get the link from string
        Uri sourceUri = Uri.parse(mediaLink);
        //the download request
        final DownloadManager.Request request = new DownloadManager.Request(sourceUri);
        //allow download over wifi and mobile data
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //notification title
        request.setTitle(fileName);
        //notification description
        request.setDescription(getResources().getString(R.string.downloading));
        //the destination for the downloaded file

        request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "InstaSaver/" + fileName)));
        //show notification while downloading and after download is complete
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //get the progress bar to update
        final ProgressBar progress =  (ProgressBar) findViewById(R.id.progressBarId);
        progress.setVisibility(View.VISIBLE);
        //start the download process
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {

                    // enqueue returns at once. The download itself runs in the system
                    // DownloadManager, and this thread only polls its status.
                    long downloadId = downloadManager.enqueue(request);

                    DownloadManager.Query query = null;
                    Cursor c = null;
                    int progressInt = 0;
                    int status = 0;
                    // Polls once per second until the computed percentage reaches 100, or the
                    // download has ended without reaching it.
                    while (progressInt<100 && status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                        long bytes_total = 1;
                        long bytes_so_far = 0;

                        query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        c = downloadManager.query(query);
                        // The query filters by this one id, so the first row is the only row.
                        c.moveToFirst();

                        bytes_so_far = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        c.close();

                        // The division is long math, so it rounds down. For 512 of 2048
                        // bytes, 51200 / 2048 = 25. The initial bytes_total of 1 is always
                        // overwritten by the query.
                        progressInt = (int) ((bytes_so_far * 100) / bytes_total);

                        Log.i("bytes down",""+bytes_so_far);
                        Log.i("bytes progres",""+progressInt);
                        Log.i("bytes total",""+bytes_total);
                        progress.setProgress(progressInt);


                        sleep(1000);
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();

    }

    public void bannerAds(){
        //banner ad
        MobileAds.initialize(this, getResources().getString(R.string.app_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        player.setPlayWhenReady(true);
    }



    private void loadVideoPlayer(String mediaLink) {

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        // The adaptive track selector picks track quality from the bandwidth measured during
        // playback.
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();

        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);

        SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.video_player);
        playerView.setPlayer(player);

        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, getString(R.string.app_name)));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        //media source
        Uri uri = Uri.parse(mediaLink);

        // The extractor source reads progressive files such as MP4 straight from the URI. The null
        // handler and listener mean no load events are reported.
        MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory,extractorsFactory, null, null);

        player.prepare(mediaSource);
        // Playback begins automatically once the source is prepared.
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is paused in both onPause and onStop, and goes on in onResume. Pausing a player
        // that is already paused has no further effect.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }


}
