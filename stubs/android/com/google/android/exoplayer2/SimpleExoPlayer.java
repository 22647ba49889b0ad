// Stand-in for ExoPlayer 2, a media player (not served here): only what ProcessActivity calls.
// It decodes nothing: it keeps the source it was prepared with and whether it is to play.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {

    private MediaSource mediaSource;
    private boolean playWhenReady;

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /** True while a source is prepared and playback is wanted. */
    public boolean getPlayWhenReady() {
        // Unlike ExoPlayer, false here without a prepared source.
        return playWhenReady && mediaSource != null;
    }

    /** Lets go of the source; the player is not used again. */
    public void release() {
        mediaSource = null;
    }
}
