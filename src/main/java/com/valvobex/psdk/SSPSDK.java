/*
 * Holds the activity and game listener that the rest of this package reads, and runs the start-up
 * handshake. onCreate stores both, loads dev info through PluginFactory, and then calls init at
 * once if READ_PHONE_STATE is granted. Otherwise it requests the permission and waits for
 * onRequestPermissionsResult with REQUEST_PHONE_STATE. init posts to /sdk/init and reports onInit
 * with 1000 or 1001. The ID getters read keys from PluginFactory's dev info, and the lifecycle
 * methods only log.
 */
package com.valvobex.psdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.valvobex.psdk.plugin.PluginFactory;
import com.valvobex.utils.SDKLogger;
import com.valvobex.utils.http.HttpListener;
import com.valvobex.utils.http.HttpTask;

import org.json.JSONObject;

public class SSPSDK {

    private static final String TAG = SSPSDK.class.getSimpleName();
    private static final int REQUEST_PHONE_STATE = 2001;

    private static SSPSDK instance;

    /**
     * Set only by onCreate. SSPUser and SSPPay read these through the getters, which return null
     * before onCreate has run.
     */
    private Activity mActivity;
    private GameListener mListener;

    public static synchronized SSPSDK getInstance() {
        if (instance == null) {
            instance = new SSPSDK();
        }
        return instance;
    }

    public void onCreate(Activity activity, GameListener listener) {
        mActivity = activity;
        mListener = listener;
        PluginFactory.getInstance().loadDevInfo(activity);
        // checkSelfPermission and requestPermissions are the API 23 Activity methods. The answer
        // to the request arrives in the activity's onRequestPermissionsResult, which must be
        // passed on to this class for init to run.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            init();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // init runs for this request code whether or not the permission was granted. Other request
        // codes are ignored.
        if (requestCode == REQUEST_PHONE_STATE) {
            init();
        }
    }

    private void init() {
        new HttpTask(mActivity).doPost("/sdk/init", null, new HttpListener() {
            @Override
            public void onResponse(JSONObject json) {
                mListener.onInit(1000);
            }

            @Override
            public void onFailed(int code, String msg) {
                SDKLogger.d(TAG, "init failed: " + msg);
                mListener.onInit(1001);
            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }

    public GameListener getListener() {
        return mListener;
    }

    public String getGameID() {
        // Returns null when the properties file lacks GAME_ID or could not be read.
        return PluginFactory.getInstance().getDevInfo().get("GAME_ID");
    }

    public String getSDKType() {
        return PluginFactory.getInstance().getDevInfo().get("SDK_TYPE");
    }

    public String getChannelID() {
        return PluginFactory.getInstance().getDevInfo().get("CHANNEL_ID");
    }

    /**
     * 设备不提供OAID，返回空串
     */
    public String getOAID() {
        return "";
    }

    public void onConfigurationChanged(Configuration configuration) {
        SDKLogger.d(TAG, "onConfigurationChanged");
    }

    public void onStart() {
        SDKLogger.d(TAG, "onStart");
    }

    public void onRestart() {
        SDKLogger.d(TAG, "onRestart");
    }

    public void onResume() {
        SDKLogger.d(TAG, "onResume");
    }

    public void onPause() {
        SDKLogger.d(TAG, "onPause");
    }

    public void onStop() {
        SDKLogger.d(TAG, "onStop");
    }

    public void onDestroy() {
        SDKLogger.d(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLogger.d(TAG, "onActivityResult");
    }

    public void onNewIntent(Intent intent) {
        SDKLogger.d(TAG, "onNewIntent");
    }
}
