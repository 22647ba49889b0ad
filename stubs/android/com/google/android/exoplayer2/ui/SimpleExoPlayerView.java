// Stand-in for ExoPlayer 2, a media player (not served here): only what ProcessActivity calls.
// It draws only the background that its layout gives it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the player, unlike ExoPlayer, which attaches it.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }
}
