/*
 * Wraps another SsjjFNUserListener and passes both login and logout straight through to it. Code
 * holding the wrapper can therefore call it without checking whether a game listener exists.
 */
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.entity.SsjjFNUser;

/**
 * 转发给游戏的用户监听，游戏未设置时不做任何事
 */
public class SsjjFNUserListenerImpl implements SsjjFNUserListener {

	private final SsjjFNUserListener mListener;

	public SsjjFNUserListenerImpl(SsjjFNUserListener listener) {
		mListener = listener;
	}

	@Override
	public void onLoginSucceed(SsjjFNUser user) {
		if (mListener != null) {
			mListener.onLoginSucceed(user);
		}
	}

	@Override
	public void onLogout() {
		if (mListener != null) {
			mListener.onLogout();
		}
	}
}
