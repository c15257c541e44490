/*
 * Binds recylerview_map_adapter entries to rows that have a title and Rename and Move buttons, and
 * sends each tap on by view id. Move has no callback of its own: it stores the path in the static
 * recyclerview.filepath and starts the picker for a result with
 * recyclerview.ACTIVITY_CODE_REQUEST_PATH, so the host activity's onActivityResult has to read
 * that field. openViewer is static, and whatsapp_Adapter uses it too.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter of the files list: a row per file with its title. A tap opens the file in its viewer;
 * Rename goes through dialogrename; Move asks the folder picker where to, and recyclerview moves
 * recyclerview.filepath there when the answer comes.
 */
class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {
    private final Activity activity;
    /**
     * Kept as passed in, not copied, so the adapter sees later changes the caller makes to this
     * list.
     */
    private final ArrayList<recylerview_map_adapter> mData;

    recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> mData) {
        this.activity = activity;
        this.mData = mData;
    }

    /**
     * Opens a media file in the viewer for its type: gifanimate, imageview, or videoPlayer for
     * videos and sound.
     */
    static void openViewer(Activity activity, File file) {
        String path = file.getAbsolutePath();
        String uri = Uri.fromFile(file).toString();
        // GIF is checked first, and isImage excludes GIFs anyway; a file that is neither a GIF nor
        // an image, text included, goes to videoPlayer.
        if (AppUtils.isGif(path)) {
            activity.startActivity(new Intent(activity, gifanimate.class).putExtra("gif", uri));
        } else if (AppUtils.isImage(path)) {
            activity.startActivity(new Intent(activity, imageview.class).putExtra("src", uri));
        } else {
            // Everything else ends up here: video, audio, or a type with no MIME match.
            activity.startActivity(new Intent(activity, videoPlayer.class).putExtra("vid", uri));
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // One listener serves the row, Rename and Move; onClick tells them apart by view id,
            // and a tap on the row itself takes the last branch.
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.rename).setOnClickListener(this);
            itemView.findViewById(R.id.move).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the entry at the holder's current adapter position, so the tap acts on the
            // entry the row shows now.
            File file = new File(mData.get(getAdapterPosition()).getPath());
            if (view.getId() == R.id.rename) {
                dialogrename.show(activity, file);
            } else if (view.getId() == R.id.move) {
                // The picker's reply carries only a folder, so the file to move is kept in this
                // static field until it arrives.
                recyclerview.filepath = file.getAbsolutePath();
                Intent picker = new Intent(activity, directoryPicker.class);
                // The extra's key is the config constant turned into a string.
                picker.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
                activity.startActivityForResult(picker, recyclerview.ACTIVITY_CODE_REQUEST_PATH);
            } else {
                openViewer(activity, file);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(mData.get(position).getTitle());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filerow, parent, false));
    }
}
