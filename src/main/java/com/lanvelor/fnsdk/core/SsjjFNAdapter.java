/*
 * Defines the contract every platform adapter fills in: a feature query, init, login and logout,
 * payment, role-event reporting, exit handling, and a free-form invoke for actions that have no
 * method of their own. SsjjFNSDK builds a single instance by reflection, and the game then drives
 * it. The Activity lifecycle hooks are empty by default, so an adapter overrides only the ones it
 * needs. isIn is a small helper for answering isSurportFunc from a fixed set of tags.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

/**
 * 平台适配器的基类，每个渠道实现一个
 */
public abstract class SsjjFNAdapter {

	public abstract boolean isSurportFunc(String funcTag);

	public abstract void init(Activity activity, SsjjFNInitListener initListener);

	public abstract void setUserListener(SsjjFNUserListener listener);

	public abstract void login(Activity activity);

	public abstract void logout(Activity activity);

	public abstract void switchUser(Activity activity);

	public abstract void pay(Activity activity, SsjjFNProduct productInfo, SsjjFNPayListener payListener);

	public abstract void logLoginFinish(String uid);

	public abstract void logSelectServer(String roleLevel, String roleName, String serverId);

	public abstract void logCreateRole(String roleId, String roleName, String serverId, String serverName);

	public abstract void logRoleLevel(String roleLevel, String serverId);

	public abstract void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName);

	public abstract void exit(SsjjFNExitListener exitListener);

	public abstract void showPlatformExitDialog(SsjjFNExitDialogListener listener);

	/**
	 * Catch-all for named actions. SsjjFNSDK.invoke handles openAntiAddiction itself and passes
	 * every other action here, returning whatever this method returns.
	 */
	public abstract boolean invoke(Activity activity, String action, SsjjFNParams params, SsjjFNListener callback);

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Returns true when tag equals one of tags. For example, isIn("logout", "logout",
	 * "showPlatformExitDialog") is true. A null tag never matches, and an empty tags list gives
	 * false.
	 */
	protected boolean isIn(String tag, String... tags) {
		for (String t : tags) {
			if (t.equals(tag)) {
				return true;
			}
		}
		return false;
	}
}
