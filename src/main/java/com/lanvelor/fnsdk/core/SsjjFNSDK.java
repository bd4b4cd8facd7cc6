/*
 * Gives the game one lazily built platform adapter and routes invoke calls. The openAntiAddiction
 * action is handled here; every other action is passed to the adapter.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.AlertDialog;

import java.lang.reflect.Constructor;

/**
 * 飞牛SDK入口：创建平台适配器并交给游戏
 */
public class SsjjFNSDK {

	private static final String ADAPTER_CLASS = "com.lanvelor.fnsdk.platform.FNAdapterSongShuFuse";

	private static SsjjFNSDK instance;

	private SsjjFNAdapter mAdapter;

	public static synchronized SsjjFNSDK getInstance() {
		if (instance == null) {
			instance = new SsjjFNSDK();
		}
		return instance;
	}

	/**
	 * Loads the class named by ADAPTER_CLASS at most once. If that fails, the error is only
	 * logged, null is returned, and the next call tries again.
	 */
	public synchronized SsjjFNAdapter getAdapter() {
		if (mAdapter == null) {
			try {
				Constructor<?> constructor = Class.forName(ADAPTER_CLASS).getDeclaredConstructor();
				constructor.setAccessible(true);
				mAdapter = (SsjjFNAdapter) constructor.newInstance();
			} catch (Exception e) {
				LogUtil.e("平台适配器创建失败：" + e);
			}
		}
		return mAdapter;
	}

	public boolean invoke(Activity activity, String action, SsjjFNParams params, SsjjFNListener listener) {
		if ("openAntiAddiction".equals(action)) {
			// A missing or non-numeric age reads as 0 and so counts as a minor. For example, age
			// 16 shows the dialog and calls back with code 1, while age 20 calls back with code 0
			// and no dialog.
			boolean minor = params.get("age", 0) < 18;
			if (minor) {
				new AlertDialog.Builder(activity)
						.setTitle("防沉迷提示")
						.setMessage("您是未成年玩家，游戏时间将受到限制，请合理安排游戏时间。")
						.setPositiveButton("确定", null)
						.show();
			}
			if (listener != null) {
				listener.onCallback(minor ? 1 : 0, minor ? "未成年" : "已成年", params);
			}
			return true;
		}
		return getAdapter().invoke(activity, action, params, listener);
	}
}
