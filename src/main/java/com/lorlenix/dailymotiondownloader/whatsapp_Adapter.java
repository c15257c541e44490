/*
 * Lists the File array it is given. A tap on a row reuses recylerview_adapter.openViewer; Save
 * copies, and never moves, the status into the download folder and then scans the copy. The folder
 * comes from the pref12_dir preference, or when that is unset from external storage plus the
 * foldername string, and is created when needed. Main.sharedPref has to be set, so Main has to
 * have been created first.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Adapter of the WhatsApp statuses: a row per file with its name. A tap opens the file in its
 * viewer; Save copies it into the download folder.
 */
class whatsapp_Adapter extends RecyclerView.Adapter<whatsapp_Adapter.ViewHolder> {
    private final Activity activity;
    /**
     * Rows follow the array's order; any sorting is up to the caller.
     */
    private final File[] mData;

    whatsapp_Adapter(Activity activity, File[] mData) {
        this.activity = activity;
        this.mData = mData;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
            itemView.findViewById(R.id.save).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            File file = mData[getAdapterPosition()];
            // Anything other than the Save button, that is the row itself, opens the viewer.
            if (view.getId() != R.id.save) {
                recylerview_adapter.openViewer(activity, file);
                return;
            }
            File folder = new File(Main.sharedPref.getString(activity.getString(R.string.pref12_dir),
                    Environment.getExternalStorageDirectory() + File.separator + activity.getString(R.string.foldername)));
            try {
                // mkdirs returns false when the folder already exists, so its result is ignored; a
                // folder that really can't be made shows up as an IOException in the copy.
                folder.mkdirs();
                // move is false, so the status stays in its folder; a file with the same name in
                // the target is overwritten.
                AppUtils.scanMedia(AppUtils.moveOrCopy(file, folder, false), activity);
                Toast.makeText(activity, "Saved to " + folder, Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(activity, "Sorry we can't save this file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(mData[position].getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.statusrow, parent, false));
    }
}
