/*
 * Base callback for HTTP results, where onCancelled and onCompleted default to doing nothing.
 */
package com.valvobex.utils.http;

import org.json.JSONObject;

public abstract class HttpListener {

    public abstract void onResponse(JSONObject json);

    public abstract void onFailed(int code, String msg);

    public void onCancelled() {
    }

    public void onCompleted() {
    }
}
