/*
 * pay reads the activity from SSPSDK and the uid from SSPUser, so SSPSDK.onCreate must run first,
 * and a login should precede it. It posts the order and role fields to /pay/order. On success it
 * shows a WebDialog for the returned payUrl; on failure it reports onPay with 1001 and the
 * message.
 */
package com.valvobex.psdk;

import android.app.Activity;
import android.util.ArrayMap;

import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.psdk.widget.WebDialog;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import org.json.JSONObject;

import java.util.Map;

public class SSPPay {

    private static SSPPay instance;

    public static synchronized SSPPay getInstance() {
        if (instance == null) {
            instance = new SSPPay();
        }
        return instance;
    }

    public void pay(RoleInfo role, final Payment payment) {
        final Activity activity = SSPSDK.getInstance().getActivity();
        // The Payment's ext is sent under the key extra. uid is null if SSPUser has no login.
        Map<String, Object> params = new ArrayMap<>();
        params.put("orderId", payment.getOrderId());
        params.put("productId", payment.getProductId());
        params.put("productName", payment.getProductName());
        params.put("productDesc", payment.getProductDesc());
        params.put("rate", payment.getRate());
        params.put("price", payment.getPrice());
        params.put("extra", payment.getExt());
        params.put("serverId", role.getServerId());
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("roleLevel", role.getRoleLevel());
        params.put("uid", SSPUser.getInstance().getUid());
        new HttpTask(activity).doPost("/pay/order", params, new HttpListener() {
            @Override
            public void onResponse(JSONObject json) {
                // optString gives an empty string when payUrl is absent, and the dialog still
                // opens with that empty URL.
                new WebDialog(activity, payment, json.optString("payUrl")).show();
            }

            @Override
            public void onFailed(int code, String msg) {
                SSPSDK.getInstance().getListener().onPay(1001, msg);
            }
        });
    }
}
