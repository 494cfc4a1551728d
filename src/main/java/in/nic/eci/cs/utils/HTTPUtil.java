package in.nic.eci.cs.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for DataPuller. OkHttp percent-encodes what a URL can't carry, such as the
 * key placeholders of Constants. Any failure gives null.
 */
public class HTTPUtil {

    static final OkHttpClient client = new OkHttpClient();

    /**
     * With the system property eci.server set, a URL on one of the hosts of Constants goes to that
     * server instead, keeping its path and query.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("eci.server");
        if (server == null || server.isEmpty()) return url;
        for (String base : new String[]{Constants.URL_MAIN, Constants.URL_INVISION_NEWS, Constants.URL_DOWN}) {
            String origin = base.substring(0, base.indexOf('/', base.indexOf("//") + 2));
            if (url.startsWith(origin + "/")) {
                return server.replaceAll("/+$", "") + url.substring(origin.length());
            }
        }
        return url;
    }

    /**
     * A list of BasicNameValuePair is posted as a form; a null body makes a GET.
     */
    public static String postUrl(String url, Object body, String auth) {
        RequestBody requestBody = null;
        if (body != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (BasicNameValuePair pair : (List<BasicNameValuePair>) body) {
                form.add(pair.getName(), pair.getValue());
            }
            requestBody = form.build();
        }
        return send(url, requestBody, auth);
    }

    public static Object fetchAndSerializeToList(String url, Object body, TypeToken type, String auth) {
        return parse(postUrl(url, body, auth), type);
    }

    /**
     * A POST with an empty form.
     */
    public static Object fetchAndSerialize(String url, TypeToken type, String auth) {
        return parse(postUrl(url, new ArrayList<BasicNameValuePair>(), auth), type);
    }

    public static Object fetchAndSerializeMultipart(String url, ArrayList<BasicNameValuePair> params, String fileParam,
                                                    String filePartName, String contentType, TypeToken type, String auth) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (BasicNameValuePair pair : params) {
            multipart.addFormDataPart(pair.getName(), pair.getValue());
        }
        if (fileParam != null) {
            File file = new File(fileParam);
            multipart.addFormDataPart(filePartName, file.getName(), RequestBody.create(MediaType.parse(contentType), file));
        }
        return parse(send(url, multipart.build(), auth), type);
    }

    private static String send(String url, RequestBody body, String auth) {
        try {
            Request.Builder request = new Request.Builder().url(serverUrl(url));
            if (auth != null) request.header("Authorization", auth);
            if (body != null) request.post(body);
            // An error status still carries the server's JSON reply, such as success false.
            try (Response response = client.newCall(request.build()).execute()) {
                return response.body().string();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static Object parse(String text, TypeToken type) {
        try {
            return new Gson().fromJson(text, type.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
