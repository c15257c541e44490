/*
 * Binds Instagram users to list rows and loads a user's stories on tap. Each row shows the profile
 * picture through Picasso, a verified badge, the username and the full name. Tapping a card shows
 * a progress dialog and runs getData with that user's id, which calls instagram.getUserData off
 * the main thread. On success it opens user_Data if instagram.userResults has items, or otherwise
 * shows an empty-story dialog. A false result shows a no-story dialog. The dialog field is shared
 * by all rows.
 */
package com.lorlenix.dailymotiondownloader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class userlista extends RecyclerView.Adapter<userlista.ViewHolder> {
     /**
      * Reassigned each time a ViewHolder is created, so every row's tap uses the dialog from the
      * most recently created holder.
      */
     private ProgressDialog prgDialog;

    private ArrayList<instagram.usermap> mData;
    /**
     * The context for Picasso, the progress dialogs and the getData task.
     */
    private final Activity activity;

    userlista(Activity activity,ArrayList<instagram.usermap> mData) {
        this.mData = mData;
        this.activity = activity;
    }



    /**
     * An inner, non-static class so it can read mData, activity and the adapter's prgDialog.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView prf_pic;
        private ImageView verfiy;
        private TextView uname;
        private TextView fname;
        private CardView cardView;

        ViewHolder(View itemView) {
            super(itemView);
            prf_pic = (ImageView) itemView.findViewById(R.id.prf_pic);
            verfiy = (ImageView) itemView.findViewById(R.id.verfiy);
            uname = (TextView) itemView.findViewById(R.id.uname);
            fname = (TextView) itemView.findViewById(R.id.fname);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            // Not cancellable, so it stays until getData's onPostExecute dismisses it.
            prgDialog = new ProgressDialog(activity);
            prgDialog.setCancelable(false);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is looked up at tap time, so it follows the row's current place in the
            // adapter.
            int position = getAdapterPosition();
            instagram.usermap user = mData.get(position);
            // Only the card has this listener; the id check keeps the fetch to card taps.
            if(R.id.card_view == view.getId()){
                prgDialog.setMessage("Fetching data from : "+user.getUsername()+" - Instagram");
                prgDialog.show();
                getData gtd = new getData(new WeakReference<Activity>(activity),prgDialog);
                // The user id is the only parameter and arrives as userID[0] in doInBackground.
                gtd.execute(user.getId());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        instagram.usermap user = mData.get(position);
        // Only values starting with "http" are handed to Picasso; other values leave the image
        // view untouched.
        if (user.getProfile_pic().startsWith("http")) {
            try {
                Picasso.with(activity).load(user.getProfile_pic()).into(holder.prf_pic);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }
        // A recycled row may have shown a verified user, so the badge is set both ways.
        holder.verfiy.setVisibility(user.getVerify() ? View.VISIBLE : View.GONE);
        holder.uname.setText(user.getUsername());
        holder.fname.setText(user.getFullname());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        View mRecAdap = mInflater.inflate(R.layout.userlistrec, parent, false);
        return new ViewHolder(mRecAdap);
    }


    /**
     * Static with a weak activity reference, so a running fetch does not hold the screen strongly.
     */
    static class getData extends AsyncTask<String, String, Boolean> {

        private WeakReference<Activity> mWeakActivity;
        private ProgressDialog prdialog;
        getData(WeakReference<Activity>activity,ProgressDialog progressDialog){
            this.mWeakActivity = activity;
            this.prdialog = progressDialog;
        }

        @Override
        protected Boolean doInBackground(String... userID) {
            // instagram.getUserData's Boolean result picks the branch in onPostExecute.
            return instagram.getUserData(userID[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A screen that is gone by now shows nothing.
            Activity activity = mWeakActivity.get();
            if (activity == null) {
                return;
            }
           if(aBoolean){
               if(prdialog != null){
                   if(prdialog.isShowing()){
                       prdialog.dismiss();
                   }
               }
               // Success alone is not enough: user_Data opens only when instagram.userResults has
               // at least one item, because that screen reads the same list.
               if(instagram.userResults.size() > 0){
                   Intent activityup = new Intent(activity, user_Data.class);
                   // Adds FLAG_ACTIVITY_NEW_TASK to the Intent before starting user_Data.
                   activityup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   activity.startActivity(activityup);
               }else{
                   new AlertDialog.Builder(activity)
                           .setCancelable(true)
                           .setMessage("This user has empty story.")
                           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialogInterface, int i) {
                                   dialogInterface.dismiss();
                               }
                           })
                           .show();
               }
           }else{
               if(prdialog != null){
                   if(prdialog.isShowing()){
                       prdialog.dismiss();
                   }
               }
               new AlertDialog.Builder(activity)
                       .setCancelable(true)
                       .setMessage("This user has not story yet.")
                       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               dialogInterface.dismiss();
                           }
                       })
                       .show();
           }
        }
    }

}
