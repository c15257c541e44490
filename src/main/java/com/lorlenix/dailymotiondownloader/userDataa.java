/*
 * Shows instagram.usermapdata items in a grid. Picasso loads each cover picture into its cell in
 * the background, and the video mark is set on every bind. A tap passes the item's URL, not a
 * file, to dplayer under "vid" for a video or to dimageview under "src" for a picture.
 */
package com.lorlenix.dailymotiondownloader;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter of the story grid: a cell per item with its picture, marked when it is a video. A tap
 * opens a video in dplayer and a picture in dimageview.
 */
class userDataa extends RecyclerView.Adapter<userDataa.ViewHolder> {
    private final Activity activity;
    /**
     * Kept as passed in, not copied.
     */
    private final ArrayList<instagram.usermapdata> mData;

    userDataa(Activity activity, ArrayList<instagram.usermapdata> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView picture;
        private ImageView videomark;

        ViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.picture);
            videomark = (ImageView) itemView.findViewById(R.id.videomark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The item at the holder's current adapter position.
            instagram.usermapdata item = mData.get(getAdapterPosition());
            if (item.getIsVideo()) {
                activity.startActivity(new Intent(activity, dplayer.class).putExtra("vid", item.getVideo()));
            } else {
                activity.startActivity(new Intent(activity, dimageview.class).putExtra("src", item.getPicture()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        instagram.usermapdata item = mData.get(position);
        // A video uses its picture too, which is its cover.
        Picasso.with(activity).load(item.getPicture()).into(holder.picture);
        // Set on every bind, because recycled cells would otherwise keep the mark of a previous
        // item.
        holder.videomark.setVisibility(item.getIsVideo() ? View.VISIBLE : View.GONE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.userdatarec, parent, false));
    }
}
