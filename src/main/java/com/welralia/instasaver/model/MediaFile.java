package com.welralia.instasaver.model;

import android.net.Uri;

/**
 * One saved file, held by its Uri.
 */
public class MediaFile {

    /**
     * Null until set; the adapter reads its path with no check.
     */
    private Uri mediaUri;

    public Uri getMediaUri() {
        return mediaUri;
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }
}
