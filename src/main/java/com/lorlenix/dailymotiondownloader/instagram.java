/*
 * Talks to Instagram over HttpURLConnection and keeps the session in static fields. Calls go in
 * this order: initInstagramCookies gets csrftoken (getLoginInstagram calls it when given null),
 * getLoginInstagram sets sessionID and userID, and then checkLoginUserSessionID, getUserList and
 * getUserData send those two through sessionCookies. Every request goes through open and answer,
 * so all of them share the host swap, the redirect rule and the user agent, and any status other
 * than 200 or any bad JSON becomes a false return. Results go into userList and userResults, which
 * callers read after a true return.
 */
package com.lorlenix.dailymotiondownloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Instagram client: the web login with its csrf cookie, then the private API's session checks,
 * reels tray and story feeds, with JSON answers. The system property "instagram.base" (such as
 * http://127.0.0.1:8080) sends the requests for the www. and i. hosts to that server instead.
 */
public class instagram {
    /**
     * Base of the private API endpoints; its host is one of the two that "instagram.base" can
     * replace.
     */
    static final String API = "https://i.instagram.com/api/v1/";
    /**
     * open sends this on every request.
     */
    static final String USER_AGENT = "Instagram 10.26.0 Android";

    /**
     * getUserList replaces the whole list and never appends, so a reader holding the old list
     * keeps it unchanged.
     */
    static ArrayList<usermap> userList = new ArrayList<>();
    /**
     * getUserData puts a new empty list here first, then the filled list on success.
     */
    static ArrayList<usermapdata> userResults = new ArrayList<>();
    private static CookieManager cookiesManagers;
    /**
     * Both start empty, so before a login sessionCookies sends "sessionid=; ds_user_id=".
     */
    private static String sessionID = "";
    private static String userID = "";

    /**
     * One account of the reels tray: its pk, user name, full name, picture URL and verified flag.
     */
    public static class usermap {
        private final String id, username, fullname, profile_pic;
        private final boolean verify;

        usermap(String id, String username, String fullname, String profile_pic, boolean verify) {
            this.id = id;
            this.username = username;
            this.fullname = fullname;
            this.profile_pic = profile_pic;
            this.verify = verify;
        }

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFullname() {
            return fullname;
        }

        public String getProfile_pic() {
            return profile_pic;
        }

        public boolean getVerify() {
            return verify;
        }
    }

    /**
     * One story item. A video also has a picture: its cover.
     */
    public static class usermapdata {
        private final String username, video, picture;
        private final boolean isVideo;

        usermapdata(String username, boolean isVideo, String video, String picture) {
            this.username = username;
            this.isVideo = isVideo;
            this.video = video;
            this.picture = picture;
        }

        public String getUsername() {
            return username;
        }

        public boolean getIsVideo() {
            return isVideo;
        }

        public String getVideo() {
            return video;
        }

        public String getPicture() {
            return picture;
        }
    }

    public static void setCookiesManagers(CookieManager cookies) {
        cookiesManagers = cookies;
    }

    public static CookieManager getCookiesManagers() {
        return cookiesManagers;
    }

    public static void setSessionID(String session) {
        sessionID = session;
    }

    public static void setUserID(String user) {
        userID = user;
    }

    /**
     * getActiveNetworkInfo returns null when there is no network.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Opens the URL on its host, or on the one that "instagram.base" names, with the cookies;
     * posts the form, with the csrf token, when there is one.
     */
    static HttpURLConnection open(String url, String cookies, String form, String csrf) throws IOException {
        String base = System.getProperty("instagram.base");
        if (base != null) {
            // Only the scheme and host are replaced; the API path after them is kept.
            url = url.replaceFirst("^https://(www|i)\\.instagram\\.com", base);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 3xx status reaches answer and throws there.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        // The cookies come in as one prebuilt header string.
        connection.setRequestProperty("Cookie", cookies);
        if (form != null) {
            // Writing the body through getOutputStream makes the request a POST; the body is sent
            // before the caller reads the reply.
            connection.setDoOutput(true);
            connection.setRequestProperty("X-CSRFToken", csrf);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    /**
     * The JSON answer of a request that succeeded; any other status throws.
     */
    static JSONObject answer(HttpURLConnection connection) throws IOException, JSONException {
        // getResponseCode sends the request if that hasn't happened yet and waits for the status.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        // The \A delimiter matches only at the start of input, so next returns the whole body as
        // one token; an empty body gives "", which JSONObject rejects with JSONException.
        Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        try {
            return new JSONObject(body.hasNext() ? body.next() : "");
        } finally {
            body.close();
        }
    }

    /**
     * Returns "" when no cookie of that name is stored for the URI, for example when the home page
     * request failed.
     */
    static String cookie(CookieManager cookies, URI uri, String name) {
        for (HttpCookie cookie : cookies.getCookieStore().get(uri)) {
            if (cookie.getName().equals(name)) {
                return cookie.getValue();
            }
        }
        return "";
    }

    static String sessionCookies() {
        // With sessionID "abc" and userID "42" this gives "sessionid=abc; ds_user_id=42".
        return "sessionid=" + sessionID + "; ds_user_id=" + userID;
    }

    /**
     * Opens the home page and keeps the cookies that it sets, the csrf token among them.
     */
    public static CookieManager initInstagramCookies(String url) {
        CookieManager cookies = new CookieManager();
        try {
            HttpURLConnection connection = open(url, "", null, null);
            // put parses every Set-Cookie header of the reply into the store under this URI.
            cookies.put(URI.create(url), connection.getHeaderFields());
            connection.disconnect();
        } catch (IOException e) {
            // Even when the request fails, the manager is returned, empty, and the login that
            // follows sends an empty csrf token.
            e.getStackTrace();
        }
        return cookies;
    }

    /**
     * Posts the user name and password. On success the session is set and stored, with the
     * cookies, the csrf token and the credentials, in Main.sharedPref.
     */
    public static boolean getLoginInstagram(String url, CookieManager cookies, String username, String password) {
        try {
            URI uri = URI.create(url);
            if (cookies == null) {
                // resolve("/") turns the login URL into its host's root page, where the csrftoken
                // cookie is set.
                cookies = initInstagramCookies(uri.resolve("/").toString());
            }
            // open sends this token back in the X-CSRFToken header.
            String csrf = cookie(cookies, uri, "csrftoken");
            // HttpCookie.toString gives name=value, so joining with "; " builds a Cookie header.
            HttpURLConnection connection = open(url, TextUtils.join("; ", cookies.getCookieStore().get(uri)),
                    "username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), csrf);
            // Stores the cookies that the login reply sets, sessionid among them, which is read
            // back below.
            cookies.put(uri, connection.getHeaderFields());
            JSONObject login = answer(connection);
            // A 200 reply whose authenticated flag is false or missing returns false and leaves
            // the earlier session as it was.
            if (!login.optBoolean("authenticated")) {
                return false;
            }
            setCookiesManagers(cookies);
            setSessionID(cookie(cookies, uri, "sessionid"));
            // If userId is missing, getString throws and the call returns false, but
            // setCookiesManagers and setSessionID have already run.
            setUserID(login.getString("userId"));
            // Main.sharedPref has to be set by Main.onCreate before this runs.
            Main.sharedPref.edit().putString("user_id", userID).putString("sessionID", sessionID)
                    .putString("cookies", TextUtils.join("; ", cookies.getCookieStore().get(uri)))
                    .putString("csrf", csrf).putString("uname", username).putString("passwd", password).apply();
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /**
     * Whether the service still accepts the session that is set.
     */
    public static boolean checkLoginUserSessionID() {
        try {
            // Any status other than 200, or a status field other than "ok", counts as not logged
            // in.
            return answer(open(API + "accounts/current_user/", sessionCookies(), null, null)).optString("status").equals("ok");
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /**
     * Reads the accounts of the reels tray at url into userList.
     */
    public static boolean getUserList(String url) {
        try {
            // Unlike getUserData, the URL comes from the caller. Every tray entry needs a user
            // with pk and username, or the whole call fails.
            JSONArray tray = answer(open(url, sessionCookies(), null, null)).getJSONArray("tray");
            ArrayList<usermap> users = new ArrayList<>();
            for (int i = 0; i < tray.length(); i++) {
                JSONObject user = tray.getJSONObject(i).getJSONObject("user");
                users.add(new usermap(user.getString("pk"), user.getString("username"), user.optString("full_name"),
                        user.optString("profile_pic_url"), user.optBoolean("is_verified")));
            }
            // The list is swapped only after every entry parsed, so a failure keeps the previous
            // userList.
            userList = users;
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /**
     * Reads the account's story items into userResults, which is left empty when the request
     * fails.
     */
    public static boolean getUserData(String userId) {
        // Cleared first, so after a failure callers see no items left over from another account.
        userResults = new ArrayList<>();
        try {
            JSONArray items = answer(open(API + "feed/user/" + userId + "/reel_media/", sessionCookies(), null, null)).getJSONArray("items");
            ArrayList<usermapdata> results = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // media_type 2 marks a video; any other value, or none, is a picture with an empty
                // video URL.
                boolean video = item.optInt("media_type") == 2;
                results.add(new usermapdata(item.getJSONObject("user").getString("username"), video,
                        video ? item.getJSONArray("video_versions").getJSONObject(0).getString("url") : "",
                        item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url")));
            }
            userResults = results;
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
