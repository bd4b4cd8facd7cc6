/*
 * Runs one HTTP GET or POST on the AsyncTask thread pool and passes the UTF-8 body, or a failure,
 * to a CommonHttpListener on the main thread. httpGet and httpPost store the listener and pack the
 * method, URL and (for POST) the body and content type into the varargs that doInBackground reads
 * by position. Any exception or non-200 status gives null, which onPostExecute turns into onFail.
 * The static helpers turn a parameter map into a JSON or URL-encoded form string for use as a
 * body.
 */
package com.valvobex.utils.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.valvobex.utils.SDKLogger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

public class CommonHttpTask extends AsyncTask<String, Void, String> {

    private static final String TAG = CommonHttpTask.class.getSimpleName();

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * May be null, in which case the result is dropped.
     */
    private CommonHttpListener listener;

    public interface CommonHttpListener {
        void onSuccess(String response);

        void onFail();
    }

    /**
     * Arguments are packed as [method, url, content, contentType]. As an AsyncTask, an instance
     * can be executed only once, so each request needs a new CommonHttpTask.
     */
    public void httpPost(String url, String content, String contentType, CommonHttpListener li) {
        this.listener = li;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, METHOD_POST, url, content, contentType);
    }

    public void httpGet(String url, CommonHttpListener li) {
        this.listener = li;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, METHOD_GET, url);
    }

    @Override
    protected String doInBackground(String... params) {

        SDKLogger.d(TAG, "Http " + params[0] + " URL: " + params[1]);

        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) new URL(params[1]).openConnection();

            conn.setRequestMethod(params[0]);
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);

            if (params[0].equals(METHOD_POST)) {

                // params[3] exists only for POST, since GET passes two arguments, so this read
                // must stay inside the POST branch. An empty content type leaves the header unset.
                if (!TextUtils.isEmpty(params[3])) {
                    conn.setRequestProperty("Content-Type", params[3]);
                }
                conn.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), StandardCharsets.UTF_8));
                writer.write(params[2]);
                writer.flush();
                writer.close();
            }

            conn.connect();

            int http_code = conn.getResponseCode();

            SDKLogger.d(TAG, "Http response: Code=" + http_code);

            // Only 200 counts as success; any other status, including other 2xx codes, falls
            // through to return null.
            if (http_code == HttpURLConnection.HTTP_OK) {

                InputStream is = conn.getInputStream();
                byte[] buf = new byte[64 * 1024];
                int len;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // Reads in 64 KiB chunks until read() returns -1, gathering the whole body in
                // memory.
                while ((len = is.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
                is.close();
                SDKLogger.d(TAG, "Http response: Body=" + body.toString("UTF-8"));

                return body.toString("UTF-8");
            }

        } catch (Exception e) {
            SDKLogger.d(TAG, "Http Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Null is the only failure signal that onPostExecute checks.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {

        // Runs on the main thread after doInBackground, so the listener can touch views.
        if (listener != null) {
            if (response == null) {
                listener.onFail();
            } else {
                listener.onSuccess(response);
            }
        }
    }

    /**
     * 将map转换json
     */
    public static String map2json(Map<String, Object> paramsMap) {
        // A null map gives an empty string; otherwise the map is serialized with JSONObject's Map
        // constructor.
        String result;

        if (paramsMap == null) {
            result = "";
        } else {

            SDKLogger.d(TAG, "map2json params: " + paramsMap.toString());

            JSONObject jsonObject = new JSONObject(paramsMap);
            result = jsonObject.toString();
        }

        return result;
    }

    /**
     * 将map转换form
     */
    public static String map2form(Map<String, Object> paramsMap) {
        String result;

        if (paramsMap == null) {
            result = "";
        } else {

            SDKLogger.d(TAG, "map2form params: " + paramsMap.toString());

            StringBuilder builder = new StringBuilder();

            for (String key : paramsMap.keySet()) {
                String value = "";
                // Null values become empty strings and keys are not encoded, so {a=1, b=null}
                // gives "a=1&b=". Pair order follows the map's key iteration.
                if (paramsMap.get(key) != null) {
                    try {
                        value = URLEncoder.encode(String.valueOf(paramsMap.get(key)), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        //ignore
                    }
                }
                builder.append(key).append("=").append(value).append("&");
            }
            // Removes the trailing separator, so "a=1&b=2&" becomes "a=1&b=2". An empty map gives
            // an empty string.
            String tmpParams = builder.toString();
            //去掉最后一个&
            result = tmpParams.isEmpty() ? "" : tmpParams.substring(0, tmpParams.lastIndexOf("&"));
        }

        return result;
    }

}
