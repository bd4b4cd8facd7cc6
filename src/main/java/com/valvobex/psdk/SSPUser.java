/*
 * Covers login, logout, role reporting, the age query and exit, all through SSPSDK's activity and
 * listener. login stores the uid and token from the server reply and reports onLogin with 1000 or
 * 1001. logout clears them. submitExtraData, queryAntiAddiction and SSPPay send whatever values
 * are stored, which are null before a login.
 */
package com.valvobex.psdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.ArrayMap;

import com.valvobex.psdk.bean.RoleInfo;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import org.json.JSONObject;

import java.util.Map;

public class SSPUser {

    private static final String TAG = SSPUser.class.getSimpleName();

    private static SSPUser instance;

    /**
     * Set by a successful login and cleared by logout. A failed login leaves the earlier values in
     * place.
     */
    private String mUid;
    private String mToken;

    public static synchronized SSPUser getInstance() {
        if (instance == null) {
            instance = new SSPUser();
        }
        return instance;
    }

    public void login() {
        new HttpTask(SSPSDK.getInstance().getActivity()).doPost("/user/login", null, new HttpListener() {
            @Override
            public void onResponse(JSONObject json) {
                // optString yields an empty string for a missing field, so a reply without uid
                // still counts as success. The full JSON goes to the game as the onLogin data.
                mUid = json.optString("uid");
                mToken = json.optString("token");
                SSPSDK.getInstance().getListener().onLogin(1000, json.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                SSPSDK.getInstance().getListener().onLogin(1001, msg);
            }
        });
    }

    public String getUid() {
        return mUid;
    }

    public String getFToken() {
        return mToken;
    }

    public void logout() {
        mUid = null;
        mToken = null;
        SSPSDK.getInstance().getListener().onLogout(1000);
    }

    /**
     * logout runs first, so the game gets onLogout(1000) and the stored uid is null before the new
     * login request is sent.
     */
    public void switchLogin() {
        logout();
        login();
    }

    /**
     * Sends every RoleInfo field plus the stored uid to /role/submit. Both outcomes are only
     * logged, and the game gets no callback.
     */
    public void submitExtraData(RoleInfo role) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("dataType", role.getDataType());
        params.put("serverId", role.getServerId());
        params.put("serverName", role.getServerName());
        params.put("roleId", role.getRoleId());
        params.put("roleName", role.getRoleName());
        params.put("roleLevel", role.getRoleLevel());
        params.put("partyName", role.getPartyName());
        params.put("balance", role.getBalance());
        params.put("vip", role.getVip());
        params.put("createTime", role.getCreateTime());
        params.put("uid", mUid);
        new HttpTask(SSPSDK.getInstance().getActivity()).doPost("/role/submit", params, new HttpListener() {
            @Override
            public void onResponse(JSONObject json) {
                SDKLogger.d(TAG, "role submitted");
            }

            @Override
            public void onFailed(int code, String msg) {
                SDKLogger.d(TAG, "role submit failed: " + msg);
            }
        }, 2, null);
    }

    public void queryAntiAddiction() {
        Map<String, Object> params = new ArrayMap<>();
        params.put("uid", mUid);
        params.put("token", mToken);
        new HttpTask(SSPSDK.getInstance().getActivity()).doGet("/user/age", params, new HttpListener() {
            @Override
            public void onResponse(JSONObject json) {
                // optInt gives 0 when age is missing, the same value a failed query reports below.
                SSPSDK.getInstance().getListener().onAntiAddiction(json.optInt("age"));
            }

            @Override
            public void onFailed(int code, String msg) {
                SSPSDK.getInstance().getListener().onAntiAddiction(0);
            }
        });
    }

    /**
     * 渠道有自己的退出对话框
     */
    public boolean hasExitUI() {
        return true;
    }

    /**
     * Only the confirm button calls onExit(1000). Cancel closes the dialog with no callback.
     */
    public void exit() {
        new AlertDialog.Builder(SSPSDK.getInstance().getActivity())
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SSPSDK.getInstance().getListener().onExit(1000);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
