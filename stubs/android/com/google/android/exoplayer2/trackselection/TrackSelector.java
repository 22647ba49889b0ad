// Stand-in for ExoPlayer 2, a media player (not served here): only what ProcessActivity calls.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
