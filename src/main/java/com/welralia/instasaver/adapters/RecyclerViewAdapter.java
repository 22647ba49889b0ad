/*
 * Binds a list of MediaFile entries to rows inflated from media_row, one row per entry. Each row
 * shows the file decoded as a picture and the last segment of its Uri as its name. RecyclerView
 * calls onCreateViewHolder to build rows and onBindViewHolder to fill them again as they scroll
 * into view. getItemCount reads the list's size on every call, so the row count follows the list
 * the caller passed in.
 */
package com.welralia.instasaver.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralia.instasaver.R;
import com.welralia.instasaver.model.MediaFile;

import java.util.ArrayList;

/**
 * Shows each saved file as a row: its picture and its name.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * The caller's own list, kept as given; position i of the list is row i.
     */
    private ArrayList<MediaFile> mediaFiles;

    public RecyclerViewAdapter(Context context, ArrayList<MediaFile> mediaFiles) {
        this.context = context;
        this.mediaFiles = mediaFiles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout parameters from XML apply, but attachToRoot is
        // false because RecyclerView attaches the row itself.
        View row = LayoutInflater.from(context).inflate(R.layout.media_row, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each MediaFile must have its Uri set, or this line throws.
        Uri uri = mediaFiles.get(position).getMediaUri();
        // A video decodes to no picture (null), so the row's background colour stands in for it.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        // For a Uri ending in /InstaSaver/InstaSaver-a.jpg this shows "InstaSaver-a.jpg".
        holder.name.setText(uri.getLastPathSegment());
    }

    @Override
    public int getItemCount() {
        return mediaFiles.size();
    }

    /**
     * Holds the row's two views, looked up once when the row is built, so binding does no further
     * searching of the view tree.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView name;

        ViewHolder(View row) {
            super(row);
            image = (ImageView) row.findViewById(R.id.media_image);
            name = (TextView) row.findViewById(R.id.media_name);
        }
    }
}
