/*
 * Sends a JSON body by HTTP POST on a new worker thread and passes the answer text to one listener
 * on the main thread. A lazily created static instance holds that listener, and the listener field
 * is read only when an answer is delivered, not when the post starts.
 */
package Utill.Network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One shared instance. A post runs on its own thread and its answer reaches the listener on the
 * main thread, so a listener set right after sendHttpPost gets that post's answer.
 */
public class HttpManager {
    /**
     * Milliseconds (30 seconds), applied both to connecting and to each read of the answer.
     */
    private static final int DEFAUTL_TIMEOUT = 30000;
    private static HttpManager manager;
    private HttpListener httpListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HttpManager newInstance() {
        if (manager == null) {
            manager = new HttpManager();
        }
        return manager;
    }

    /**
     * Replaces any earlier listener, because the instance holds one listener for all posts.
     */
    public void setHttpLinstener(HttpListener listener) {
        httpListener = listener;
    }

    /**
     * The body of the answer, or "" when the request fails.
     */
    public void sendHttpPost(final String url, final String json) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network I/O runs on this worker thread because Android refuses network calls
                // on the main thread.
                final String result = post(url, json);
                // The result goes through the main looper so that the listener may touch views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (httpListener != null) {
                            httpListener.onReult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Any exception is caught and turned into an empty string, for example a bad URL, a timeout, a
     * null json, or an error status that makes getInputStream throw.
     */
    private String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(DEFAUTL_TIMEOUT);
            conn.setReadTimeout(DEFAUTL_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes("UTF-8"));
            os.close();

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Copies the body in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((length = is.read(buffer)) != -1) {
                body.write(buffer, 0, length);
            }
            is.close();
            conn.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
