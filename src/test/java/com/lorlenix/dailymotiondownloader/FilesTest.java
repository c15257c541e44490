/*
 * Robolectric tests that start from Main's buttons and go through the statuses list, the files
 * list, the folder picker and the three viewers, using real files on the shadow external storage.
 * Before each test, storage is mounted, write permission granted, the StorySaver and statuses
 * folders created and recyclerview.filepath reset. The reset matters because that static field
 * would otherwise carry a path over from another test.
 */
package com.lorlenix.dailymotiondownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.macao.directorypicker.directoryPicker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Bytes written to every .gif test file; files with other names get the PNG from stubs.
     */
    static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    File storage, downloads, statuses;
    Main main;

    @Before
    public void start() {
        // Storage state and permission are set before Main starts, because the screens read and
        // write there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
        // Has to equal the default download folder that whatsapp_Adapter builds from the
        // foldername string, since the save assertions check this folder.
        downloads = new File(storage, "StorySaver");
        // The WhatsApp screen lists this folder.
        statuses = new File(storage, "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        downloads.mkdirs();
        // The field is static and would otherwise keep a path from an earlier test.
        recyclerview.filepath = "";
        main = Flow.main();
    }

    /** Writes a file, a picture where its name says so, modified at the given second. */
    static File put(File folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        // Pictures and videos alike get the PNG bytes; AppUtils decides kind from the extension
        // alone, so clip.mp4 still counts as a video.
        Files.write(file.toPath(), name.endsWith(".gif") ? GIF : Files.readAllBytes(new File("stubs/instagram/media/city.png").toPath()));
        // setLastModified takes milliseconds, so the seconds are multiplied by 1000; the lists
        // order files by this time.
        file.setLastModified(modified * 1000);
        return file;
    }

    static List<String> titles(recyclerview files) {
        List<String> titles = new ArrayList<>();
        for (recylerview_map_adapter file : files.jData) {
            titles.add(file.getTitle());
        }
        return titles;
    }

    @Test
    public void statusesListNewestFirstAndOpenSaveAndGoToWhatsApp() throws IOException {
        put(statuses, "old.jpg", 1000);
        // Newer than old.jpg, so it is row 0 and old.jpg is row 1.
        File newest = put(statuses, "new.mp4", 2000);
        main.findViewById(R.id.whatsapp).performClick();
        whatsappapi list = Flow.next(whatsappapi.class);
        // A tap on row 0 opens new.mp4, a video, in videoPlayer with its file URI.
        Flow.tap(list, R.id.my_recycler_view, 0, 0);
        assertEquals(Uri.fromFile(newest).toString(), Flow.started(videoPlayer.class).getStringExtra("vid"));
        // Save on row 1 copies old.jpg; the two asserts after it check that the source is still
        // there.
        Flow.tap(list, R.id.my_recycler_view, 1, R.id.save);
        assertTrue(new File(downloads, "old.jpg").isFile());
        assertTrue(new File(statuses, "old.jpg").isFile());
        assertEquals("Saved to " + downloads, ShadowToast.getTextOfLatestToast());

        // Registers a launcher activity for com.whatsapp, so the go menu item has an app to start.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"), whatsapp);
        shadowOf(list).clickMenuItem(R.id.go);
        assertEquals("com.whatsapp", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void anEmptyStatusesFolderSaysSo() {
        main.findViewById(R.id.whatsapp).performClick();
        Flow.next(whatsappapi.class);
        assertEquals("No items to display", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filesListMediaNewestFirstFindsByTitleOpensAndRenames() throws IOException {
        put(downloads, "old.png", 1000);
        put(downloads, "clip.mp4", 2000);
        put(downloads, "cat.gif", 3000);
        // notes.txt is not media and sub.png is a folder; neither may show up in the list.
        put(downloads, "notes.txt", 4000);
        new File(downloads, "sub.png").mkdir();
        main.findViewById(R.id.files).performClick();
        recyclerview files = Flow.next(recyclerview.class);
        // Newest first, by the seconds passed to put: cat 3000, clip 2000, old 1000.
        assertEquals(List.of("cat.gif", "clip.mp4", "old.png"), titles(files));
        RecyclerView list = files.findViewById(R.id.my_recycler_view);
        // "CL" matches "clip.mp4", so the filter ignores case.
        files.onQueryTextChange("CL");
        assertEquals(1, list.getAdapter().getItemCount());
        files.onQueryTextChange("zzz");
        assertEquals(0, list.getAdapter().getItemCount());
        files.onQueryTextChange("");
        assertEquals(3, list.getAdapter().getItemCount());

        // Rows 0, 1 and 2 are cat.gif, clip.mp4 and old.png, checking each of the viewers that
        // openViewer picks.
        Flow.tap(files, R.id.my_recycler_view, 0, 0);
        Flow.started(gifanimate.class);
        Flow.tap(files, R.id.my_recycler_view, 1, 0);
        Flow.started(videoPlayer.class);
        Flow.tap(files, R.id.my_recycler_view, 2, 0);
        assertEquals(Uri.fromFile(new File(downloads, "old.png")).toString(), Flow.started(imageview.class).getStringExtra("src"));

        Flow.tap(files, R.id.my_recycler_view, 2, R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view container holds the single EditText that dialogrename set.
        EditText name = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // The extension is split off, so "old.png" shows "old".
        assertEquals("old", name.getText().toString());
        name.setText("sunset");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the reload after renameFromDialog finishes before
        // the asserts.
        Flow.idle();
        assertTrue(new File(downloads, "sunset.png").isFile());
        assertFalse(new File(downloads, "old.png").exists());
        // sunset.png keeps old.png's modification time, so it stays last.
        assertEquals(List.of("cat.gif", "clip.mp4", "sunset.png"), titles(files));
    }

    @Test
    public void filesMoveIntoAFolderAndThePickerChoosesTheFolderShown() throws IOException {
        put(downloads, "a.png", 1000);
        File other = new File(storage, "Other");
        other.mkdirs();
        main.findViewById(R.id.files).performClick();
        recyclerview files = Flow.next(recyclerview.class);
        // A result with no folder extra while filepath is "" ends in the move error toast.
        files.onActivityResult(recyclerview.ACTIVITY_CODE_REQUEST_PATH, Activity.RESULT_OK, new Intent());
        assertEquals("Sorry we can't move file. try Other file!", ShadowToast.getTextOfLatestToast());

        // Move stores a.png's path in recyclerview.filepath and starts the picker for a result.
        Flow.tap(files, R.id.my_recycler_view, 0, R.id.move);
        ShadowActivity.IntentForResult move = shadowOf(files).getNextStartedActivityForResult();
        assertEquals(recyclerview.ACTIVITY_CODE_REQUEST_PATH, move.requestCode);
        // The picker's reply carries the target folder under GET_DIRECTORY_FROM_RESULTS.
        shadowOf(files).receiveResult(move.intent, Activity.RESULT_OK, new Intent().putExtra("GET_DIRECTORY_FROM_RESULTS", other.getPath()));
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(other, "a.png").isFile());
        // a.png has left the folder shown, so the list is empty.
        assertTrue(files.jData.isEmpty());

        // btndir opens the picker to choose which folder the list shows.
        files.findViewById(R.id.btndir).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(files).getNextStartedActivityForResult();
        directoryPicker picker = Flow.launch(directoryPicker.class, choose.intent);
        // In the picker's layout, child 0 is the confirm control and child 1 the folder list, as
        // the steps below use them.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView folders = (ListView) layout.getChildAt(1);
        for (int i = 0; i < folders.getCount(); i++) {
            if (folders.getItemAtPosition(i).equals("Other")) {
                shadowOf(folders).performItemClick(i);
            }
        }
        // Confirms the choice, after which the picker's result intent holds the chosen path.
        layout.getChildAt(0).performClick();
        shadowOf(files).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The button text becomes the folder shown, and the list now shows a.png from Other.
        assertEquals(other.getPath(), ((android.widget.Button) files.findViewById(R.id.btndir)).getText().toString());
        assertEquals(List.of("a.png"), titles(files));

        // A folder that can't be listed (its parent is gone) leaves no row of the last one.
        Flow.idle();
        files.findViewById(R.id.btndir).performClick();
        choose = shadowOf(files).getNextStartedActivityForResult();
        shadowOf(files).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("GET_DIRECTORY_FROM_RESULTS", storage + "/gone/deeper"));
        // Counts rows laid out in the view, not adapter items, so a row left from the previous
        // folder would show here.
        assertEquals(0, ((RecyclerView) files.findViewById(R.id.my_recycler_view)).getChildCount());
    }

    @Test
    public void videoPlayerPlaysItsUri() throws IOException {
        String clip = Uri.fromFile(put(downloads, "clip.mp4", 1000)).toString();
        VideoView video = Flow.launch(videoPlayer.class, new Intent().putExtra("vid", clip)).findViewById(R.id.videoView);
        assertEquals(clip, shadowOf(video).getVideoURIString());
        // Calling the prepared listener by hand marks the media as ready, and the player starts
        // from it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }

    @Test
    public void imageViewerShowsItsPictureOrSaysThereIsNothing() throws IOException {
        String picture = Uri.fromFile(put(downloads, "a.png", 1000)).toString();
        ImageView image = Flow.launch(imageview.class, new Intent().putExtra("src", picture)).findViewById(R.id.imagetoshow);
        // The picture loads in the background, so the test waits until a drawable is set.
        Flow.waitFor(() -> image.getDrawable() != null);
        // With no "src" extra, the viewer shows its nothing-to-show toast.
        Flow.launch(imageview.class, new Intent());
        assertEquals("ops. nothing to show here!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gifViewerShowsItsFileAndImagesThatOtherAppsOpen() throws IOException {
        File gif = put(downloads, "cat.gif", 1000);
        gifanimate viewer = Flow.launch(gifanimate.class, new Intent().putExtra("gif", Uri.fromFile(gif).toString()));
        // The title is the file name without its extension.
        assertEquals("cat", viewer.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) viewer.findViewById(R.id.gif)).getDrawable());
        // The second launch passes the file as ACTION_VIEW data with a type, as another app would,
        // instead of the "gif" extra.
        viewer = Flow.launch(gifanimate.class, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(gif), "image/gif"));
        assertEquals("cat", viewer.getSupportActionBar().getTitle());
        assertNotNull(((ImageView) viewer.findViewById(R.id.gif)).getDrawable());
    }
}
