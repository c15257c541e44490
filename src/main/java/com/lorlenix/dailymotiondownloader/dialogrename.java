/*
 * Shows an AlertDialog with one EditText that holds the name without its extension. On Rename it
 * checks the name, renames the file in its folder, scans both paths so the media store drops the
 * old entry and adds the new one, then calls the activity back. The activity passed in has to
 * implement OnCompleteListener, or the cast throws ClassCastException after the rename has already
 * been done.
 */
package com.lorlenix.dailymotiondownloader;

import a.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Asks for a file's new name and renames it in its folder, keeping its extension. The activity
 * that opened it, an OnCompleteListener, is then called back.
 */
public class dialogrename {
    /**
     * The activity implements this so it can reload its list after a successful rename.
     */
    public interface OnCompleteListener {
        void renameFromDialog();
    }

    static void show(final Activity activity, final File file) {
        String name = file.getName();
        // The test is > 0 and not >= 0, so a name with a leading dot, such as ".nomedia", counts
        // as having no extension; "clip.v1.mp4" keeps ".mp4".
        final String extension = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        final EditText input = new EditText(activity);
        // The field shows "old" for "old.png"; the extension is added back on confirm, so the user
        // can't change it.
        input.setText(name.substring(0, name.length() - extension.length()));
        new AlertDialog.Builder(activity)
                .setTitle("Rename")
                .setView(input)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = input.getText().toString().trim();
                        File renamed = new File(file.getParentFile(), newName + extension);
                        // Refuses an empty name and a target that already exists, so no file is
                        // overwritten; a renameTo that fails also ends here.
                        if (newName.isEmpty() || renamed.exists() || !file.renameTo(renamed)) {
                            Toast.makeText(activity, "Sorry we can't rename this file.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The old path no longer exists, so scanning it removes its media entry.
                        AppUtils.scanMedia(file, activity);
                        AppUtils.scanMedia(renamed, activity);
                        ((OnCompleteListener) activity).renameFromDialog();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
