/*
 * Lists the files in the InstaSaver folder on external storage, newest first, and shows them in a
 * vertical RecyclerView. getMediaFiles reads and sorts the folder once in onCreate, wraps each
 * file's Uri in a MediaFile and hands the list to RecyclerViewAdapter, so files saved later appear
 * only when the screen is created again.
 */
package com.welralia.instasaver.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.welralia.instasaver.R;
import com.welralia.instasaver.adapters.RecyclerViewAdapter;
import com.welralia.instasaver.model.MediaFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HistoryActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private File [] files;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        // The folder is read synchronously here, before the view is set up, so a large folder
        // delays the first draw.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(this,getMediaFiles());
        recyclerView = (RecyclerView) findViewById(R.id.gallery_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private ArrayList<MediaFile> getMediaFiles() {
        ArrayList<MediaFile> mediaFiles = new ArrayList<>();
        // Same folder that ProcessActivity downloads into.
        String path  = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/InstaSaver";
        files= new File(path).listFiles();

        // listFiles returns null when the folder is missing or can't be read; the toast shows, and
        // the method then comes back with an empty list through the catch below.
        if (files == null){
            Toast.makeText(getApplicationContext(), R.string.empty_history, Toast.LENGTH_SHORT).show();
        }

        try {
            //sort file via date of modification
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File f1, File f2) {

                    // Larger lastModified sorts first, so the list runs newest to oldest: a file
                    // at 200 ms comes before one at 100 ms, and equal times keep no set order.
                    if ( f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else if ( f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

            });


            for (int i =0; i<files.length; i++){
                File file = files[i];
                MediaFile mediaFile = new MediaFile();
                mediaFile.setMediaUri(Uri.fromFile(file));
                mediaFiles.add(mediaFile);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return mediaFiles;
    }


}
