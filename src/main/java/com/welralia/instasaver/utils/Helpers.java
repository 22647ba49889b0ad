package com.welralia.instasaver.utils;

import android.os.Environment;

import java.io.File;

public class Helpers {

    /**
     * Creates the InstaSaver folder on external storage, where files are saved and which the
     * history screen lists. Nothing happens when it exists already.
     */
    public static void createDirectory() {
        // The result of mkdirs, false when the folder is present or on failure, is ignored.
        new File(Environment.getExternalStorageDirectory(), "InstaSaver").mkdirs();
    }
}
