/*
 * Runs one network call per request on a new background thread and hands the result to a
 * Handler.Callback as a Message, with obj holding the result and arg1 holding the caller's task
 * code. The four execute methods differ only in which HTTPUtil call they make. handleMessage is
 * called directly on the worker thread rather than through a Looper, so callbacks must move UI
 * work to the main thread themselves.
 */
package in.nic.eci.cs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class DataPuller {

    /**
     * Refers only to the most recently started thread. Each execute call replaces it, and earlier
     * threads keep running on their own.
     */
    private volatile Thread thread;
    private Context fContext;

    public DataPuller(Context context) {
        this.fContext = context;
    }

    /**
     * A null callback is rejected before any thread starts. The raw response string from postUrl
     * becomes msg.obj.
     */
    public void executeTask(final int taskCode, final Handler.Callback callback, final String url, final Object body, String auth) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String data = HTTPUtil.postUrl(url, body, auth);
                Message msg = Message.obtain();
                msg.obj = data;
                msg.arg1 = taskCode;
                callback.handleMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * The TypeToken tells HTTPUtil what type to deserialise the response into, and the resulting
     * object is delivered as msg.obj.
     */
    public void executeTask(final int taskCode, final Handler.Callback callback, final String url, final Object body, final TypeToken type, String auth) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object data = HTTPUtil.fetchAndSerializeToList(url, body, type, auth);
                Message msg = Message.obtain();
                msg.obj = data;
                msg.arg1 = taskCode;
                callback.handleMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Takes no body, only the URL, type and auth, and delivers the deserialised object as msg.obj.
     */
    public void executeFormPost(final int taskCode, final Handler.Callback callback, final String url, final TypeToken type, String auth) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        thread = null;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Object data = HTTPUtil.fetchAndSerialize(url, type, auth);
                Message msg = Message.obtain();
                msg.obj = data;
                msg.arg1 = taskCode;
                callback.handleMessage(msg);
            }
        });
        thread.start();
    }

    public void executeMultipart(final int taskCode, final Handler.Callback callback, final String url,
                                 final ArrayList<BasicNameValuePair> params, final String fileParam,
                                 final TypeToken type, String auth) {
        if (callback == null) {
            throw new UnsupportedOperationException("Handler Callback can't be null!");
        }
        thread = null;
        thread = new Thread(() -> {
            // The upload uses a fixed form field name and zip content type, and the caller
            // supplies only the other parameters and the file parameter.
            Object data = HTTPUtil.fetchAndSerializeMultipart(url, params, fileParam, "complaint_ro_upload_file", "application/x-zip-compressed", type, auth);
            Message msg = Message.obtain();
            msg.obj = data;
            msg.arg1 = taskCode;
            callback.handleMessage(msg);
        });
        thread.start();
    }

    /**
     * Only clears the field. A thread that has already started still finishes and still calls its
     * callback.
     */
    public void cancelTask() {
        try {
            thread = null;
        } catch (Exception e) {

        }
    }

}
