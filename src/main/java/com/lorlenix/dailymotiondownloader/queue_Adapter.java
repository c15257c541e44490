package com.lorlenix.dailymotiondownloader;

import a.AppUtils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists DownloadManager ids. Each bound row starts its own thread that polls that download until
 * it succeeds or fails.
 */
public class queue_Adapter extends RecyclerView.Adapter<queue_Adapter.ViewHolder> {
    private ArrayList<Long> mData;
    Activity activity;

    public queue_Adapter(Activity activity,ArrayList<Long> data) {
        this.mData = data;
        this.activity=activity;

    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
    /**
     * Titles longer than this many characters are cut to their first 19 characters before display.
     */
    private int maxTitleLength=19;
    /**
     * Polls DownloadManager in a loop on a new thread. The loop ends on a successful or failed
     * status, when the download is gone, when the row is bound again or recycled (its title's tag
     * is then no longer this bind's), or when any exception is thrown; the exception is swallowed
     * by the catch below.
     */
    void downloadOnProgress(final TextView title,final TextView path,final ProgressBar progress,final TextView megabyte,final TextView percentage,final Long downloadid,final Activity activity,final int position)
    {
        final Object bind = new Object();
        title.setTag(bind);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (title.getTag() == bind) {
                        DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query req = new DownloadManager.Query();
                        req.setFilterById(downloadid);

                        Cursor c = mgr.query(req);
                        // A download that is no longer known (removed or cancelled elsewhere)
                        // leaves the list too.
                        if (!c.moveToFirst()) {
                            c.close();
                            removeRow(downloadid);
                            break;
                        }
                        final long bytes_downloaded = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final long bytes_total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String c_path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String c_title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        final int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        c.close();

                        // A finished or failed download leaves both mData and Main.downloadid.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            removeRow(downloadid);
                            break;

                        }
                        if (status == DownloadManager.STATUS_FAILED) {
                            removeRow(downloadid);
                            break;

                        } else {
                            // The multiplication is done in long so it cannot overflow int. For
                            // example, 5,242,880 of 10,485,760 bytes gives 50. A total not known
                            // yet shows 0.
                            final int dl_progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;
                            // Views may only be changed on the UI thread, so the update is posted
                            // there.
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // The row may have been bound to another download since.
                                    if (title.getTag() != bind)
                                        return;
                                    title.setText(c_title.length()>maxTitleLength?c_title.substring(0,maxTitleLength):c_title);
                                    path.setText(c_path);
                                    megabyte.setText(AppUtils.sizeText(dl_progress,bytes_total));
                                    percentage.setText(String.valueOf(dl_progress)+"%");
                                    progress.setProgress(dl_progress);
                                }
                            });
                        }
                        Thread.sleep(500);
                    }
                }catch (Exception e)
                {
                    e.getMessage();
                }
            }
        }).start();
    }
    /**
     * Drops the download's row on the UI thread, which owns the list and its views. Its index is
     * looked up now, since rows above it may have left since it was bound.
     */
    void removeRow(final Long downloadid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = mData.indexOf(downloadid);
                if (position >= 0) {
                    mData.remove(position);
                    Main.downloadid.remove(downloadid);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, mData.size());
                }
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // A recycled row stops its polling thread.
        holder.title.setTag(null);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try{
            downloadOnProgress(holder.title,holder.path,holder.progress,holder.megabyte,holder.percentage,mData.get(position),activity,position);

        }catch (Exception e){

        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_queue_adapter, parent, false);
        return new ViewHolder(view);
    }




    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title,path,megabyte,percentage;
        private ProgressBar progress;
        LinearLayout remover;
        public ViewHolder(View itemView) {
            super(itemView);
            title=(TextView) itemView.findViewById(R.id.title);
            path=(TextView) itemView.findViewById(R.id.path);
            megabyte=(TextView) itemView.findViewById(R.id.megabyte);
            percentage=(TextView) itemView.findViewById(R.id.percentage);
            progress=(ProgressBar) itemView.findViewById(R.id.progress);
            remover=(LinearLayout) itemView.findViewById(R.id.remover);
            remover.setOnClickListener(this);
            // The range is 0 to 100, matching the percentage computed while polling.
            progress.setProgress(0);
            progress.setMax(100);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remover:
                    try{
                        DownloadManager mgr = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        // DownloadManager.remove cancels the download and deletes its file. The
                        // entry is then dropped from mData and Main.downloadid.
                        int position = getAdapterPosition();
                        mgr.remove(mData.get(position));
                        Main.downloadid.remove(mData.remove(position));
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position,mData.size());
                    }catch (Exception e){}

                    break;



            }
        }
    }

}
