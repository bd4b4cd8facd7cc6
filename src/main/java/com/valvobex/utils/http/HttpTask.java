/*
 * Sends requests to the SDK server and passes parsed results to an HttpListener. doPost adds SDK
 * and device fields to the caller's map, RSA-encrypts it as JSON and posts {"content": …}. doGet
 * encrypts a form-encoded map into a content query parameter. doInBackground works out the base
 * domain, sends the request and, unless mWhat is 2, decrypts the reply's content field.
 * onPostExecute closes the optional progress dialog, reads the {code, msg, data} envelope, calls
 * onResponse, onFailed or onCancelled, and then onCompleted.
 */
package com.valvobex.utils.http;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.ResourceHelper;
import com.valvobex.utils.RsaUtil;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.SDKUtils;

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

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTask extends AsyncTask<String, Void, String> {

    /**
     * The url passed to doPost and doGet is appended to this base, or to its override, with no
     * separator added.
     */
    protected static final String HTTP_DOMAIN_DEFAULT = "http://rhs.gamehost.example";

    /**
     * Envelope keys of a decoded reply: a code of 0 means success, any other code is passed to
     * onFailed with msg.
     */
    protected static final String RESPONSE_STATUS = "code";
    protected static final int RESPONSE_STATUS_OK = 0;
    private static final String RESPONSE_MSG = "msg";
    private static final String RESPONSE_DATA = "data";

    private static final String METHOD_GET = "GET";
    protected static final String METHOD_POST = "POST";

    protected static final String TAG = HttpTask.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    /**
     * Kept as a field so onCancelled can disconnect a request that is still running.
     */
    private HttpURLConnection mConn;
    protected Map<String, Object> mParams;
    private HttpListener mListener;
    private Dialog mDialog;
    /**
     * Picks the server: 1 and 2 rewrite the domain, and 2 also returns the body without
     * decryption. doPost(url, params, listener) and doGet leave it at 0.
     */
    private int mWhat;

    public HttpTask(Context ctx) {
        mContext = ctx;
    }

    public void doPost(String url, Map<String, Object> params, HttpListener listener) {
        doPost(url, params, listener, 0, null);
    }

    public void doPost(String url, Map<String, Object> params, HttpListener listener, int what, Dialog dlg) {
        this.mListener = listener;
        this.mWhat = what;
        this.mDialog = dlg;
        this.mParams = params;

        // A null map is replaced with an ArrayMap; a caller's map is modified in place, so
        // afterwards it holds the added SDK fields.
        if (this.mParams == null) {
            this.mParams = new ArrayMap<>();
        }

        this.mParams.put("gameId", SSPSDK.getInstance().getGameID());
        this.mParams.put("sdkTypeId", SSPSDK.getInstance().getSDKType());
        this.mParams.put("subChannelId", SSPSDK.getInstance().getChannelID());

        // IMEI is tried first, then OAID. "idfa" gets that value before the pseudo-ID fallback, so
        // it may be empty while "deviceId" falls back to getPsuedoID.
        String deviceId = SDKUtils.getIMEI(mContext);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SSPSDK.getInstance().getOAID();
        }
        this.mParams.put("idfa", deviceId);
        this.mParams.put("androidId", SDKUtils.getAndroidID(mContext));

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = SDKUtils.getPsuedoID(mContext);
        }
        this.mParams.put("deviceId", deviceId);

        this.mParams.put("macAddress", SDKUtils.getMacAddress(mContext));
        this.mParams.put("model", SDKUtils.getModel());
        this.mParams.put("release", "AND" + SDKUtils.getRelease());
        this.mParams.put("version", "4.0.5");
        // "extra" is always present: the caller's value is kept if the key exists, otherwise "" is
        // used.
        Object extra = "";
        if (this.mParams.containsKey("extra")) {
            extra = this.mParams.get("extra");
        }
        this.mParams.put("extra", extra);

        // Varargs are [path, method], as doInBackground reads them.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, METHOD_POST);
    }

    /**
     * Unlike doPost, this adds no SDK or device fields, shows no dialog and keeps mWhat at 0. A
     * null map encrypts an empty string.
     */
    public void doGet(String url, Map<String, Object> params, HttpListener listener) {

        this.mListener = listener;

        String getUrl = url + "?content=" + RsaUtil.rsaEncrypt(map2form(params));

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUrl, METHOD_GET);
    }

    /**
     * Runs on the main thread before doInBackground, so the dialog shows for the whole request.
     */
    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        // A non-empty DOMAIN entry from the plugin's dev info replaces the default. Then mWhat 1
        // or 2 replaces the first "rhs" in the domain with "zys" or "jssb". A domain without "rhs"
        // is left as is.
        String domain = HTTP_DOMAIN_DEFAULT;
        ArrayMap<String, String> map = PluginFactory.getInstance().getDevInfo();
        if (map.containsKey("DOMAIN") && !TextUtils.isEmpty(map.get("DOMAIN"))) {
            domain = map.get("DOMAIN");
        }
        if (mWhat == 1) {
            domain = domain.replaceFirst("rhs", "zys");
        }
        if (mWhat == 2) {
            domain = domain.replaceFirst("rhs", "jssb");
        }
        SDKLogger.d(TAG, "Http " + params[1] + " URL: " + domain + params[0]);
        try {
            mConn = (HttpURLConnection) new URL(domain + params[0]).openConnection();
            mConn.setRequestMethod(params[1]);
            mConn.setReadTimeout(10 * 1000);
            mConn.setConnectTimeout(10 * 1000);
            mConn.setDoInput(true);

            if (params[1].equals(METHOD_POST)) {
                mConn.setRequestProperty("Content-Type", "application/json");
                mConn.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(mConn.getOutputStream(), StandardCharsets.UTF_8));
                // The POST body is {"content": <RSA-encrypted JSON of mParams>}, always sent as
                // application/json.
                String con = RsaUtil.rsaEncrypt(map2json(mParams));
                writer.write(new JSONObject().put("content", con).toString());
                writer.flush();
                writer.close();
            }
            mConn.connect();

            int http_code = mConn.getResponseCode();

            SDKLogger.d(TAG, "Http response: Code=" + http_code);

            // Any status other than 200 returns null, which onPostExecute reports as onFailed(-1,
            // …).
            if (http_code == HttpURLConnection.HTTP_OK) {

                InputStream is = mConn.getInputStream();
                byte[] buf = new byte[64 * 1024];
                int len;
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                while ((len = is.read(buf)) != -1) {
                    body.write(buf, 0, len);
                }
                is.close();

                if (mWhat == 2) {     // 响应体未加密，直接返回
                    SDKLogger.d(TAG, "Http response: Body=" + body.toString("UTF-8"));
                    return body.toString("UTF-8");
                }

                // The reply must be JSON with a "content" string. If the key is missing or the
                // body is not JSON, an exception is thrown, caught below, and null is returned.
                JSONObject resp = new JSONObject(body.toString("UTF-8"));
                String dec = RsaUtil.rsaDecrypt(resp.getString("content"));
                SDKLogger.d(TAG, "Http response: Body=" + dec);

                return dec;
            }

        } catch (Exception e) {
            SDKLogger.d(TAG, "Http Exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            if (mConn != null) {
                mConn.disconnect();
            }
        }
        return null;
    }

    /**
     * For example, {"code":0,"data":{…}} calls onResponse with the data object (null if data is
     * missing or not an object), and {"code":3,"msg":"x"} calls onFailed(3, "x"). A missing msg or
     * a non-JSON body gives onFailed(-1) with the ssc_http_error string.
     */
    @Override
    protected void onPostExecute(String response) {

        super.onPostExecute(response);

        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mListener != null) {
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt(RESPONSE_STATUS) == RESPONSE_STATUS_OK) {
                        mListener.onResponse(json.optJSONObject(RESPONSE_DATA));
                    } else {
                        mListener.onFailed(json.getInt(RESPONSE_STATUS), json.getString(RESPONSE_MSG));
                    }
                } catch (JSONException e) {
                    SDKLogger.d(TAG, "Http response body wasn't json format!");
                    mListener.onFailed(-1, ResourceHelper.getStringById(mContext, "ssc_http_error"));
                    e.printStackTrace();
                }
            } else {
                SDKLogger.d(TAG, "Http connect exception or http code wasn't 200!");
                if (isCancelled()) {
                    mListener.onCancelled();
                } else {
                    mListener.onFailed(-1, ResourceHelper.getStringById(mContext, "ssc_http_error"));
                }
            }

            // Called after whichever outcome onPostExecute reported.
            mListener.onCompleted();
        }
    }

    /**
     * Disconnecting stops the blocking I/O in doInBackground. The listener is then nulled so it
     * hears onCancelled only once, and onCompleted is not called on this path.
     */
    @Override
    protected void onCancelled() {

        if (mConn != null) {
            mConn.disconnect();
        }

        super.onCancelled();

        if (mListener != null) {
            mListener.onCancelled();
            mListener = null;
        }
    }

    /**
     * 将map转换json
     */
    protected static String map2json(Map<String, Object> paramsMap) {
        // A null map gives an empty string; otherwise the map is logged and serialized through
        // JSONObject.
        String result;

        if (paramsMap == null) {
            result = "";
        } else {

            SDKLogger.d(TAG, "Http params: " + paramsMap.toString());

            JSONObject jsonObject = new JSONObject(paramsMap);
            result = jsonObject.toString();
        }

        return result;
    }

    /**
     * 将map转换form
     */
    private static String map2form(Map<String, Object> paramsMap) {
        // Used by doGet to build the plaintext before encryption: null values become empty, keys
        // are not encoded, and the final "&" is removed.
        String result;

        if (paramsMap == null) {
            result = "";
        } else {

            SDKLogger.d(TAG, "Http params: " + paramsMap.toString());

            StringBuilder builder = new StringBuilder();

            for (String key : paramsMap.keySet()) {
                String value = "";
                if (paramsMap.get(key) != null) {
                    try {
                        value = URLEncoder.encode(String.valueOf(paramsMap.get(key)), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        //ignore
                    }
                }
                builder.append(key).append("=").append(value).append("&");
            }
            String tmpParams = builder.toString();
            //去掉最后一个&
            result = tmpParams.isEmpty() ? "" : tmpParams.substring(0, tmpParams.lastIndexOf("&"));
        }

        return result;
    }

}
