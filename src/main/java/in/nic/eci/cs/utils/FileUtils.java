/*
 * Converts a File to a file uri, and any uri to a File the app can open by path.
 */
package in.nic.eci.cs.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static Uri getUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * A file uri gives its file; a content uri is copied into the cache dir under its display name.
     */
    public static File getFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        // Only the last segment of the name is used, so a/b.jpg becomes b.jpg; two uris with the
        // same name share one cache file and the later copy replaces the earlier.
        String[] split = Utility.contentUriToFileUri(context, uri).split("/");
        File file = new File(context.getCacheDir(), split[split.length - 1]);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
}
