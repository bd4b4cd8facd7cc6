/*
 * onCreate sets a UnityPlayer as the content view, fetches the adapter from SsjjFNSDK, registers a
 * user listener, and then starts init. Login, logout and init results come back as
 * UnitySendMessage calls on the SDKManager object. Each lifecycle override from onStart to
 * onSaveInstanceState calls super and then the matching adapter hook. Permission results and
 * configuration changes travel as named actions through SsjjFNSDK.invoke. mAdapter is set only in
 * onCreate, so every other callback depends on onCreate having run.
 */
package com.tj.union;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.unity3d.player.UnityPlayer;

/**
 * 游戏入口：显示Unity，初始化飞牛SDK，并把SDK的结果发给Unity
 */
public class MainActivity extends Activity {

    /** Unity场景中接收SDK消息的对象 */
    private static final String UNITY_OBJECT = "SDKManager";

    private SsjjFNAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new UnityPlayer(this));

        mAdapter = SsjjFNSDK.getInstance().getAdapter();
        // The listener is registered before init, so it is already in place when init starts.
        mAdapter.setUserListener(new SsjjFNUserListener() {

            @Override
            public void onLoginSucceed(SsjjFNUser user) {
                // Unity receives only the user's ext string, not the uid or name.
                sendToUnity(UnityFunctionNames.LoginComplete, user.ext);
            }

            @Override
            public void onLogout() {
                sendToUnity(UnityFunctionNames.LoginOutSuccess, "");
            }
        });
        mAdapter.init(this, new SsjjFNInitListener() {

            @Override
            public void onSucceed() {
                sendToUnity(UnityFunctionNames.FnSdkInitSuccess, "");
            }

            @Override
            public void onFailed(String msg) {
                sendToUnity(UnityFunctionNames.FnSdkInitFailed, msg);
            }
        });
    }

    /**
     * UnitySendMessage delivers message as the single string argument of method on the named Unity
     * object. Logout and init success send an empty string.
     */
    private static void sendToUnity(String method, String message) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, message);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAdapter.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mAdapter.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mAdapter.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The arrays are stored as they are under fixed keys. For this action, SsjjFNSDK.invoke
        // passes straight to the adapter's invoke, with no callback, and the result is ignored.
        SsjjFNParams params = new SsjjFNParams();
        params.put("requestCode", requestCode);
        params.put("permissions", permissions);
        params.put("grantResults", grantResults);
        SsjjFNSDK.getInstance().invoke(this, "onRequestPermissionsResult", params, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Follows the same route as permission results, under the key configuration.
        SsjjFNParams params = new SsjjFNParams();
        params.put("configuration", newConfig);
        SsjjFNSDK.getInstance().invoke(this, "onConfigurationChanged", params, null);
    }
}
