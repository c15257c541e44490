/*
 * Robolectric tests that run the instagram screens against a local InstagramServer fed from a data
 * file and a media folder. Each test works on its own copy of the data file, so drop() can take a
 * story or a follow away mid-test. The helpers chain the usual path: gateway() clicks Main's
 * instagram button and follows getaway to the screen it starts. loggedIn() then signs in as the
 * demo account and waits for the user list. The tests check what ends up in Main.sharedPref, which
 * dialogs appear and which screens get started.
 */
package com.lorlenix.dailymotiondownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.instagram.InstagramServer;

@RunWith(RobolectricTestRunner.class)
public class InstagramTest {
    File data;
    InstagramServer server;

    @Before
    public void startServer() throws IOException {
        data = File.createTempFile("instagram", ".txt");
        Files.copy(new File("stubs/instagram/data.txt").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the server take any free port, which port() reads back for the
        // instagram.base property.
        server = new InstagramServer(0, data, new File("stubs/instagram/media"));
        System.setProperty("instagram.base", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        data.delete();
    }

    /** Drops the data file's lines that start with the prefix. */
    void drop(String prefix) throws IOException {
        // Rewrites the whole file and matches by prefix, so "story sunny_days" removes every line
        // beginning with those words.
        Files.write(data.toPath(), Files.readAllLines(data.toPath()).stream().filter(l -> !l.startsWith(prefix)).collect(Collectors.toList()));
    }

    static String pref(String key) {
        // A missing key reads as an empty string, so asserting "" covers both a cleared value and
        // a removed one.
        return Main.sharedPref.getString(key, "");
    }

    /** From Main's Instagram button through the gateway to the screen that it leads to. */
    static <T extends android.app.Activity> T gateway(Class<T> to) {
        // Flow.main() resets static state, so every gateway() call starts the app afresh. next()
        // fails if getaway starts any screen other than the one asked for.
        Flow.main().findViewById(R.id.instagram).performClick();
        Flow.next(getaway.class);
        return Flow.next(to);
    }

    static void logIn(Login_Page page, String user, String password) {
        ((EditText) page.findViewById(R.id.username)).setText(user);
        ((EditText) page.findViewById(R.id.password)).setText(password);
        page.findViewById(R.id.btnSignIn).performClick();
    }

    static userlist loggedIn() {
        logIn(gateway(Login_Page.class), "demo", "demo123");
        userlist list = Flow.next(userlist.class);
        // Waits until the list has an adapter, then idles once more so its rows are bound before
        // callers read them.
        Flow.waitFor(() -> ((RecyclerView) list.findViewById(R.id.userlist)).getAdapter() != null);
        Flow.idle();
        return list;
    }

    @Test
    public void gatewayWithoutNetworkSaysSo() {
        Main main = Flow.main();
        // A null active network makes the device look offline to anything that asks the
        // ConnectivityManager.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.instagram).performClick();
        Flow.next(getaway.class);
        assertEquals("NO CONNEXTION SERVICE", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void gatewayKeepsAnAcceptedSessionAndLogsInAgainWhenItIsNot() {
        loggedIn();
        // With the session from loggedIn() stored, the gateway goes straight to the user list and
        // skips the login page.
        gateway(userlist.class);
        // With the intro seen, the resume after onCreate starts no second check, nor a second list.
        Main.sharedPref.edit().putBoolean("intro", true).commit();
        userlist list = gateway(userlist.class);
        Flow.waitFor(() -> ((RecyclerView) list.findViewById(R.id.userlist)).getAdapter() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // An expired session, with the password still stored, makes the gateway log in again, and
        // a new session ID replaces the old one.
        Main.sharedPref.edit().putString("sessionID", "expired").commit();
        gateway(userlist.class);
        assertNotEquals("expired", pref("sessionID"));

        // Once the password is gone as well, the gateway opens the login page and leaves both
        // credentials empty.
        Main.sharedPref.edit().putString("sessionID", "expired").putString("passwd", "").commit();
        gateway(Login_Page.class);
        assertEquals("", pref("uname") + pref("passwd"));
    }

    @Test
    public void tasksThatEndAfterTheirScreenIsGoneLeaveIt() {
        Flow.main();
        // A reference to null stands for a screen that is already gone. Each task's onPostExecute
        // is called directly, as if its work ended after the screen did.
        WeakReference<Activity> gone = new WeakReference<>(null);
        new getaway.checkLogin(gone).onPostExecute(true);
        new getaway.giveATry(gone).onPostExecute(false);
        Login_Page.login login = new Login_Page.login(gone, new WeakReference<>(null), new WeakReference<>(null));
        assertFalse(login.doInBackground());
        login.onPostExecute(false);
        new userlista.getData(gone, null).onPostExecute(true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void introFromTheGatewayStoresItsFlagOnDoneAndSkip() {
        Flow.main();
        Main.sharedPref.edit().putBoolean("intro", false).commit();
        IntroActivity intro = gateway(IntroActivity.class);
        // Two taps on next come before done, which starts getaway and sets the flag.
        intro.findViewById(R.id.next).performClick();
        intro.findViewById(R.id.next).performClick();
        intro.findViewById(R.id.done).performClick();
        Flow.started(getaway.class);
        assertTrue(Main.sharedPref.getBoolean("intro", false));

        Main.sharedPref.edit().putBoolean("intro", false).commit();
        // Launched on its own, the intro stores the same flag when skip is tapped.
        Flow.launch(IntroActivity.class, new Intent()).findViewById(R.id.skip).performClick();
        Flow.started(getaway.class);
        assertTrue(Main.sharedPref.getBoolean("intro", false));
    }

    @Test
    public void loginStoresTheSessionAndCredentialsAndOpensTheUserList() {
        loggedIn();
        // The values match the demo account in the data file. The stored cookie string must also
        // carry the same session ID and CSRF token that are stored under their own keys.
        assertEquals("1000", pref("user_id"));
        assertEquals("demo/demo123", pref("uname") + "/" + pref("passwd"));
        assertTrue(pref("cookies").contains("sessionid=" + pref("sessionID")));
        assertTrue(pref("cookies").contains("csrftoken=" + pref("csrf")));
    }

    @Test
    public void loginRefusesAnEmptyFieldAndAWrongPassword() {
        Login_Page page = gateway(Login_Page.class);
        logIn(page, "demo", "");
        // Each wait dismisses its dialog, so the second wait needs the wrong password to raise a
        // new one.
        Flow.waitForDialog("Please check your username & password.");
        logIn(page, "demo", "wrong");
        Flow.waitForDialog("Please check your username & password.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void userListShowsTheTrayAndATapOpensTheStory() {
        userlist list = loggedIn();
        RecyclerView rows = list.findViewById(R.id.userlist);
        // The demo account's tray holds two users, with sunny_days first.
        assertEquals(2, rows.getAdapter().getItemCount());
        View sunny = rows.getChildAt(0);
        assertEquals("sunny_days Sunny Days", MainTest.text(sunny, R.id.uname) + " " + MainTest.text(sunny, R.id.fname));
        // verfiy is shown for the first user only.
        assertEquals(View.VISIBLE, sunny.findViewById(R.id.verfiy).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.verfiy).getVisibility());
        // The profile picture loads in the background, so the test waits for the drawable rather
        // than checking at once.
        Flow.waitFor(() -> ((ImageView) sunny.findViewById(R.id.prf_pic)).getDrawable() != null);

        // A tap on the first row opens user_Data with that user's two story items, laid out in
        // three columns.
        Flow.tap(list, R.id.userlist, 0, 0);
        RecyclerView grid = Flow.next(user_Data.class).findViewById(R.id.userdata);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // The first row's holder is rebound to the second user, and verfiy must be gone again,
        // since a reused holder would otherwise keep the visibility from its last binding.
        userlista.ViewHolder recycled = (userlista.ViewHolder) rows.findViewHolderForAdapterPosition(0);
        ((userlista) rows.getAdapter()).bindViewHolder(recycled, 1);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.verfiy).getVisibility());
    }

    @Test
    public void aStoryThatEmptiedOrAnAccountNoLongerFollowedSaysSo() throws IOException {
        userlist list = loggedIn();
        // Without story lines, sunny_days is still followed but has nothing to show.
        drop("story sunny_days");
        Flow.tap(list, R.id.userlist, 0, 0);
        Flow.waitForDialog("This user has empty story.");
        // Once the follow is gone as well, the same tap reports a different message.
        drop("follows demo sunny_days");
        Flow.tap(list, R.id.userlist, 0, 0);
        Flow.waitForDialog("This user has not story yet.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void userListMenuOpensTheIntroAndLogsOut() {
        userlist list = loggedIn();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        Flow.started(IntroActivity.class);
        shadowOf(list).clickMenuItem(R.id.action_logout);
        Flow.started(Login_Page.class);
        for (String key : new String[]{"user_id", "sessionID", "cookies", "csrf", "uname", "passwd"}) {
            assertEquals("", pref(key));
        }
    }

    @Test
    public void storyGridOpensItsItemsAndDownloadsAllOnceStorageIsAllowed() {
        userlist list = loggedIn();
        Flow.tap(list, R.id.userlist, 0, 0);
        user_Data grid = Flow.next(user_Data.class);
        // Item 0 is the picture and item 1 the clip. Each tap starts its viewer with the media URL
        // in an extra.
        Flow.tap(grid, R.id.userdata, 0, 0);
        assertTrue(Flow.started(dimageview.class).getStringExtra("src").endsWith("/media/sunny_story.png"));
        Flow.tap(grid, R.id.userdata, 1, 0);
        assertTrue(Flow.started(dplayer.class).getStringExtra("vid").endsWith("/media/sunny_clip.mp4"));

        // Without WRITE_EXTERNAL_STORAGE, the first click only asks for the permission, using
        // user_Data's request code, and queues nothing.
        grid.findViewById(R.id.downloadall).performClick();
        assertTrue(Main.downloadid.isEmpty());
        assertEquals(user_Data.CODE_REQUEST_PERMISSION_STORAGE, shadowOf(grid).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.findViewById(R.id.downloadall).performClick();
        // Once the permission is granted, the second click queues both items.
        assertEquals(2, Main.downloadid.size());
        DownloadManager manager = (DownloadManager) grid.getSystemService(Context.DOWNLOAD_SERVICE);
        String folder = new File(Environment.getExternalStorageDirectory(), "StorySaver").getPath();
        // Main.downloadid keeps the grid's order, so the first ID must save the picture and the
        // other the clip. Each file lands under StorySaver with a prefix before its name.
        for (long id : Main.downloadid) {
            String saved = shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath();
            assertTrue(saved, saved.startsWith(folder + "/") && saved.endsWith(id == Main.downloadid.get(0) ? "_sunny_story.png" : "_sunny_clip.mp4"));
        }
    }

    @Test
    public void storyItemsShowAndDownloadOrSayThereIsNothing() {
        Flow.main();
        String media = "http://127.0.0.1:" + server.port() + "/media/";
        dplayer player = Flow.launch(dplayer.class, new Intent().putExtra("vid", media + "sunny_clip.mp4"));
        assertEquals(media + "sunny_clip.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        player.findViewById(R.id.download).performClick();
        assertTrue(player.isFinishing());
        dimageview viewer = Flow.launch(dimageview.class, new Intent().putExtra("src", media + "sunny_story.png"));
        // The viewer's download is tapped only after its picture has loaded.
        Flow.waitFor(() -> ((ImageView) viewer.findViewById(R.id.imagetoshow)).getDrawable() != null);
        viewer.findViewById(R.id.download).performClick();
        assertEquals(2, Main.downloadid.size());

        // Without an extra, both screens show a toast and queue nothing, so the count stays at
        // two.
        Flow.launch(dplayer.class, new Intent()).findViewById(R.id.download).performClick();
        assertEquals("ops. nothing to download here!", ShadowToast.getTextOfLatestToast());
        Flow.launch(dimageview.class, new Intent()).findViewById(R.id.download).performClick();
        assertEquals("ops. nothing to download here!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Main.downloadid.size());

        dplayer broken = Flow.launch(dplayer.class, new Intent().putExtra("vid", media + "none.mp4"));
        // Calls the player's error listener the way the VideoView would for a clip that can't be
        // played.
        shadowOf((VideoView) broken.findViewById(R.id.videoView)).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(dplayer.progressDialog.isShowing());
        assertTrue(broken.isFinishing());
        // The player hides its progress dialog, finishes and starts a screen whose data is the
        // same URL.
        assertEquals(media + "none.mp4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
