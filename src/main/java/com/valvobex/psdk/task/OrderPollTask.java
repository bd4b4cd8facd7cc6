/*
 * check waits delay seconds on the main thread, then posts the orderId to /pay/query with the
 * given listener and what value.
 */
package com.valvobex.psdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import java.util.Map;

/**
 * 查询订单是否已支付
 */
public class OrderPollTask extends HttpTask {

    public OrderPollTask(Context ctx) {
        super(ctx);
    }

    public void check(final String orderId, final HttpListener listener, final int what, int delay) {
        // delay * 1000L multiplies as a long, so 3 becomes 3000 ms. Each call creates its own
        // Handler, so several checks can be pending at once.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new ArrayMap<>();
                params.put("orderId", orderId);
                doPost("/pay/query", params, listener, what, null);
            }
        }, delay * 1000L);
    }
}
