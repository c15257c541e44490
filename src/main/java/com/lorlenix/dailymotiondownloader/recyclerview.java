/*
 * Lists the media files of one folder, newest first, and lets the user filter them by title, pick
 * another folder or move a file into a chosen directory. onCreate sets up the ad strip, then asks
 * for storage permission; on a grant, the activity restarts and the permission callback shows the
 * folder path and calls loadMedia. The folder comes from mBaseFolderPath, which reads the folder
 * preference in Main.sharedPref and stores a default there on first use. jData is the shared full
 * list; loadMedia rebuilds it from disk after a folder change, a move or a rename, and search
 * builds filtered copies from it.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;
import a.PermissionRequester;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.AdHelper;
import b.FbIds;
import b.StartAppIds;

import com.google.android.gms.ads.AdSize;
import com.macao.directorypicker.directoryPicker;
import com.macao.directorypicker.directoryPickerConfig;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

public class recyclerview extends AppCompatActivity implements SearchView.OnQueryTextListener,dialogrename.OnCompleteListener {
    /**
     * Path of the file to move when the ACTIVITY_CODE_REQUEST_PATH result arrives; while it is
     * empty that result only shows the failure toast.
     */
    public static String filepath="";
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Any failure to go fullscreen is caught, and the layout is still set below.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.getStackTrace();
        }
        setContentView(R.layout.recyclerview);
        if (getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.mn12_files));
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // The ads string chooses the network: "1" picks at random between a banner and a possible
        // native ad, "2" uses StartApp, "3" a Facebook banner, and any other value shows no ad.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {
            try {
                // nextInt(2) returns 0 or 1, so each branch runs about half the time.
                switch(new Random().nextInt(2))
                {
                    case 0:
                        AdHelper.addBannerAd(this,(LinearLayout)findViewById(R.id.unitads));
                        break;
                    case 1:
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        int width = displayMetrics.widthPixels;
                        if (getResources().getString(R.string.admobNative).toLowerCase().equals("on")) {
                            // The native ad is used only if the value AppUtils.toDp returns for
                            // the screen width, less 70, is at least 280. For example, 360 gives
                            // 290 and shows the native ad, while 320 gives 250 and falls back to a
                            // banner.
                            if( AppUtils.toDp(width,this)-70>=280)
                            {
                                AdHelper.addNativeAd(this,(LinearLayout)findViewById(R.id.unitads),new AdSize(280,150));
                            }
                            else{
                                AdHelper.addBannerAd(this, (LinearLayout)findViewById(R.id.unitads));
                            }

                        }
                        else {
                            AdHelper.addBannerAd(this, (LinearLayout)findViewById(R.id.unitads));
                        }
                        break;
                }
            } catch (Exception e) {
                // Any exception while setting up the chosen ad falls back to a plain banner; if
                // that also throws, no ad is shown.
                try{
                    AdHelper.addBannerAd(this,(LinearLayout)findViewById(R.id.unitads));

                }catch (Exception e1){
                    e1.getStackTrace();
                }
            }

        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            try {
                // The SDK is initialised before the Banner is created and added to the container.
                StartAppSDK.init(this, StartAppIds.appId, true);
                ((LinearLayout) findViewById(R.id.unitads)).addView(new Banner(this));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            try {
                LinearLayout adContainer = (LinearLayout)findViewById(R.id.unitads);
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, FbIds.placementId, com.facebook.ads.AdSize.BANNER_320_50);
                adContainer.addView(adView);
                adView.loadAd();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        dir=(Button) findViewById(R.id.btndir);
        dir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only through the permission request, so it is never started
                // before storage access is requested.
                Runnable callfinal = new Runnable() {
                    @Override
                    public void run() {
                        dirPicker();
                    }
                };
                // mPermission is replaced so that a denial in onRequestPermissionsResult retries
                // this request and not the one from onCreate.
                mPermission = new PermissionRequester(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, callfinal, CODE_REQUEST_PERMISSION_STORAGE);
                mPermission.request(recyclerview.this);
            }
        });
        folderName=getResources().getString(R.string.foldername);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Runs once permission is held: it shows the folder path on the button and fills the list.
        Runnable callfinal = new Runnable() {
            @Override
            public void run() {
                dir.setText(mBaseFolderPath());
                loadMedia();
            }
        };
        mPermission = new PermissionRequester(new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, callfinal, CODE_REQUEST_PERMISSION_STORAGE);
        // Both requests use code 123, so onRequestPermissionsResult handles them the same way,
        // restarting the activity on a grant.
        mPermission.request(this);
    }
    Button dir;
    /**
     * The unfiltered file list; adapters for search results get new lists, so this one stays
     * complete.
     */
    public ArrayList<recylerview_map_adapter> jData=new ArrayList<>();
    public String folderName="";
    private RecyclerView mRecyclerView;
    PermissionRequester mPermission;

    /**
     * Appends to the given list without clearing it, so callers must clear it first, as loadMedia
     * does, or entries repeat.
     */
    void loadFiles(ArrayList<recylerview_map_adapter> jData,RecyclerView mRecyclerView)
    {
        File f = new File(mBaseFolderPath());
        File[] files = f.listFiles();
        // listFiles returns null when the path is not a readable directory. Such a folder lists
        // nothing, and the adapter is still set so the list shows that.
        if (files == null)
            files = new File[0];
        for (File file : files) {
            // Keeps only regular files whose path AppUtils accepts as video, image, gif or audio.
            if(!file.isDirectory() && (AppUtils.isVideo(file.getAbsolutePath())|| AppUtils.isImage(file.getAbsolutePath())||AppUtils.isGif(file.getAbsolutePath()) || AppUtils.isAudio(file.getAbsolutePath())) )
            {
                jData.add(new recylerview_map_adapter(file.getAbsolutePath(),file.getName(), file.lastModified()));
            }
        }

        // newest first
        Collections.sort(jData, new Comparator<recylerview_map_adapter>()
        {
            @Override
            public int compare(recylerview_map_adapter o1, recylerview_map_adapter o2)
            {
                // Comparing o2 to o1 reverses the order, so a file with lastModified 2000 comes
                // before one with 1000.
                return o2.getLastModifed().compareTo(o1.getLastModifed());
            }
        });
        // A new adapter replaces any earlier one, including a filtered search adapter.
        RecyclerView.Adapter mAdapter = new recylerview_adapter(this,jData);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }
    /**
     * Single refresh point: it clears jData and reads the folder again.
     */
    public void loadMedia()
    {
        jData.clear();
        loadFiles(jData, mRecyclerView);
    }
    final int CODE_REQUEST_PERMISSION_STORAGE=123;
    final int REQUEST_DIRECTORY = 8729;

    void dirPicker()
    {
        Intent i = new Intent(this, directoryPicker.class);
        // An empty name is passed for the new-directory option.
        i.putExtra(String.valueOf(directoryPickerConfig.CREATE_NEW_DIRECTORY_WITH_THIS_NAME), "");
        i.putExtra(String.valueOf(directoryPickerConfig.ALLOW_READ_EXTERNAL_STORAGE), true);
        i.putExtra(String.valueOf(directoryPickerConfig.ACTIVITY_CODE_REQUEST), REQUEST_DIRECTORY);

        // The chosen folder comes back to onActivityResult under REQUEST_DIRECTORY.
        startActivityForResult(i, REQUEST_DIRECTORY);
    }
    /**
     * Returns the stored folder, or, when the preference is missing or "DEFAULT", builds external
     * storage plus the folder name and saves it, so later calls take the first branch. Both
     * branches create the folder if it does not exist.
     */
    String mBaseFolderPath() {
        String path="";
        if (!Main.sharedPref.getString(getResources().getString(R.string.pref12_dir),"DEFAULT").equals("DEFAULT"))
        {
            path = Main.sharedPref.getString(getResources().getString(R.string.pref12_dir),"DEFAULT");
            File f=new File(path);
            if(!f.exists())
            {
                // mkdir creates only the last directory and its result is ignored; if it fails,
                // listFiles later returns null, which loadFiles treats as an empty folder.
                f.mkdir();
            }

        }
        else{
            path = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            File f=new File(path);
            if(!f.exists())
            {
                f.mkdir();
            }
            SharedPreferences.Editor editor=Main.sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref12_dir),path);
            editor.apply();

        }
        return path;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case CODE_REQUEST_PERMISSION_STORAGE:
                // An empty grantResults array, as from a cancelled request, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // After a grant, the activity restarts after 500 ms so onCreate runs again
                    // with permission. A denial calls mPermission.retry after the same delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Finishing and starting the same intent runs onCreate again, now with
                            // the permission granted.
                            finish();
                            startActivity(getIntent());
                        }
                    }, 500);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPermission.retry(recyclerview.this);
                        }
                    }, 500);
                }
                break;

        }
    }
    /**
     * Request code 234 marks a move-destination result, which is kept apart from the folder choice
     * under 8729.
     */
    static int ACTIVITY_CODE_REQUEST_PATH=234;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==ACTIVITY_CODE_REQUEST_PATH) {
            // A move needs both a source path and result data; without either, only the failure
            // toast is shown.
            if (!filepath.isEmpty() && data != null) {
                File file = new File(filepath);
                File dest=new File(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                try
                {
                    // On success the list is reloaded and both paths are passed to
                    // AppUtils.scanMedia; an IOException shows the toast instead, and the list is
                    // not reloaded.
                    AppUtils.moveOrCopy(file,dest,true);
                    loadMedia();
                    Toast.makeText(this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                    AppUtils.scanMedia(file, this);
                    AppUtils.scanMedia(dest,this);
                } catch (IOException e) {
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == REQUEST_DIRECTORY) {
            // Without result data, the stored folder and the list stay as they were.
            if (data != null) {
                SharedPreferences.Editor editor=Main.sharedPref.edit();
                // Saving the new folder makes mBaseFolderPath, and so loadMedia just below, use
                // it.
                editor.putString(getResources().getString(R.string.pref12_dir),data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                editor.apply();

                dir.setText(data.getStringExtra(String.valueOf(directoryPickerConfig.GET_DIRECTORY_FROM_RESULTS)));
                loadMedia();



            }
        }
    }
    @Override
    public void renameFromDialog() {
        // After a rename the list is rebuilt from disk, so the new name shows and the order is
        // kept.
        loadMedia();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recycler, menu);
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search))).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matches case-insensitive substrings of the titles: "Cat" matches "my_cat.mp4", and empty
        // text matches every entry, which brings back the full list.
        ArrayList newList = new ArrayList();
        for (int i=0; i<jData.size(); i++)
        {
            if (jData.get(i).getTitle().toLowerCase().contains(newText.toLowerCase())) {
                newList.add(jData.get(i));
            }
        }
        // Only the shown adapter changes, and jData stays complete for the next query.
        RecyclerView.Adapter mAdapter = new recylerview_adapter(this, newList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                    // The up button closes this screen.
                    finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
