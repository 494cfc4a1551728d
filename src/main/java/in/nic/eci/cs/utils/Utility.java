/*
 * Wraps each server call as one DataPuller task with its own task key, URL, expected reply type
 * and the logged-in member's token, and hands the result to the given Handler.Callback. Alongside
 * are helpers for local calendar days, distances, the install id, device details, root checks, uri
 * names and thumbnails. Every date goes through parseDate, which locks the shared formatter.
 */
package in.nic.eci.cs.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.OpenableColumns;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import in.nic.eci.cs.models.ECIResponse;
import in.nic.eci.cs.models.IncidentResponse;
import in.nic.eci.cs.models.Member;
import in.nic.eci.cs.models.MemberResponse;
import in.nic.eci.cs.models.NewsResponse;
import in.nic.eci.cs.models.NotificationResponse;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The screens' network calls, through DataPuller (a failed call hands the callback null), and
 * small helpers. Server dates are read with Constants.sdfDate.
 */
public class Utility {

    /**
     * The Authorization value is the member's token as stored, or null while no member is logged
     * in, as during login itself.
     */
    private static String auth(Context context) {
        Member member = ((ECIApp) context.getApplicationContext()).member;
        return member == null ? null : member.getToken();
    }

    public static void loginUser(Context context, ArrayList<BasicNameValuePair> params, Handler.Callback callback) {
        // Login and its OTP check send the caller's form params; the check's reply is a
        // MemberResponse that carries the token.
        new DataPuller(context).executeTask(Constants.kInvisionLogin, callback, Constants.URL_INVISION_LOGIN,
                params, new TypeToken<ECIResponse>() {}, auth(context));
    }

    public static void verifyUserLogin(Context context, ArrayList<BasicNameValuePair> params, Handler.Callback callback) {
        new DataPuller(context).executeTask(Constants.kVerifyLogin, callback, Constants.URL_INVISION_VERIFY_LOGIN,
                params, new TypeToken<MemberResponse>() {}, auth(context));
    }

    public static void fetchIncidents(Context context, Handler.Callback callback) {
        // This and the next four calls use executeFormPost with no params of their own, only the
        // token; incidents arrive as a list, the others as single objects.
        new DataPuller(context).executeFormPost(Constants.kInvisionGetForumTopics, callback, Constants.URL_INCIDENTS_LIST,
                new TypeToken<ArrayList<IncidentResponse>>() {}, auth(context));
    }

    public static void ping(Context context, Handler.Callback callback) {
        new DataPuller(context).executeFormPost(Constants.kPing, callback, Constants.URL_PING,
                new TypeToken<ECIResponse>() {}, auth(context));
    }

    public static void logout(Context context, Handler.Callback callback) {
        new DataPuller(context).executeFormPost(Constants.kLogout, callback, Constants.URL_LOGOUT,
                new TypeToken<ECIResponse>() {}, auth(context));
    }

    public static void fetchNotifications(Context context, Handler.Callback callback) {
        new DataPuller(context).executeFormPost(Constants.kGetNotifications, callback, Constants.URL_NOTIF,
                new TypeToken<NotificationResponse>() {}, auth(context));
    }

    public static void clearNotifications(Context context, Handler.Callback callback) {
        new DataPuller(context).executeFormPost(Constants.kClearNotifications, callback, Constants.URL_CLEAR_NOTIF,
                new TypeToken<ECIResponse>() {}, auth(context));
    }

    public static void fetchInvisionNews(Context context, Handler.Callback callback) {
        // News and downloads take no params and no token and share the NewsResponse shape.
        new DataPuller(context).executeTask(Constants.kInvisionNews, callback, Constants.URL_INVISION_NEWS,
                null, new TypeToken<NewsResponse>() {}, null);
    }

    public static void fetchInvisionDownloads(Context context, Handler.Callback callback) {
        new DataPuller(context).executeTask(Constants.kDownloads, callback, Constants.URL_DOWN,
                null, new TypeToken<NewsResponse>() {}, null);
    }

    private static Date parseDate(String date) {
        // One formatter is shared by every caller, so parsing holds its lock; any exception from
        // parsing gives null.
        synchronized (Constants.sdfDate) {
            try {
                return Constants.sdfDate.parse(date);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Shifts UTC millis by the default zone's offset at that instant, then divides by a day's
     * millis to get a local day number. Example: 20:00 UTC at +05:30 is 01:30 the next day
     * locally, so it counts as the next day.
     */
    private static long localDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis)) / (24 * 60 * 60 * 1000L);
    }

    /**
     * Calendar days since the date, "0" for today; "" when the date can't be read.
     */
    public static String getDateDays(String date) {
        Date then = parseDate(date);
        if (then == null) return "";
        // Counts calendar boundaries, not 24-hour spans: 23:50 yesterday to 00:10 today gives 1,
        // and a date on a later day gives a negative number.
        return String.valueOf(localDay(System.currentTimeMillis()) - localDay(then.getTime()));
    }

    /**
     * Minutes since the date; a date that can't be read throws.
     */
    public static long getDateDiff(String date) {
        // Integer division drops partial minutes: 119 seconds gives 1.
        return (System.currentTimeMillis() - parseDate(date).getTime()) / (60 * 1000L);
    }

    public static boolean isDateToday(String date) {
        Date then = parseDate(date);
        // False when the date can't be read.
        return then != null && localDay(then.getTime()) == localDay(System.currentTimeMillis());
    }

    /**
     * "<n> meters" under a kilometre, else "<n> kilometers", n a whole number.
     */
    public static String formatDistanceBetween(LatLng from, LatLng to) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        // Metres are truncated but kilometres rounded: 999.9 m gives 999 meters, 1499 m gives 1
        // kilometers and 1500 m gives 2 kilometers.
        if (results[0] < 1000) return (int) results[0] + " meters";
        return Math.round(results[0] / 1000) + " kilometers";
    }

    public static IncidentResponse searchItem(ArrayList<IncidentResponse> list, long incidentId) {
        // Linear scan that returns the first item with the id, or null when none matches.
        for (IncidentResponse item : list) {
            if (item.getIncident_id() == incidentId) return item;
        }
        return null;
    }

    public static boolean isRooted() {
        // True when the build tags contain test-keys or any of the listed su or Superuser paths
        // exists.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
                "/data/local/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * An id for this install, made once and kept in the prefs.
     */
    public static String randomID(Context context) {
        Util util = Util.getInstance(context);
        String id = util.getString("prefs.install.id");
        if (id == null) {
            id = UUID.randomUUID().toString();
            util.setString("prefs.install.id", id);
        }
        return id;
    }

    public static String getDebugData(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        // The blank lines and dashes set this block apart from the text it is appended to; the
        // last line reads the stored security provider status, empty by default.
        return "\n\n----------\nApp version: " + version
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nSecurity provider: " + Util.getInstance(context).getString(Constants.PREFS_PROVIDER_PATCH_STATUS, "");
    }

    /**
     * The path of a file uri, else the display name behind a content uri (or its path).
     */
    public static String contentUriToFileUri(Context context, Uri uri) {
        if (!"file".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A null cursor, no row or a null name falls through to the uri's own path.
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getPath();
    }

    /**
     * The image file scaled down by a power of two to about 200 pixels on its longer side.
     */
    public static Bitmap readThumbFromDisk(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The longer side divided by 200, at least 1, which the decoder rounds down to a power of
        // two. Example: 4000x3000 gives 20, used as 16, so about 250x187. An unreadable file
        // leaves the size at -1, so the ratio is 1 and the second decode returns null.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 200);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
