/*
 * Listener handed to an adapter's pay. It has only a failure callback, which carries a message.
 */
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNPayListener {
	void onFailed(String msg);
}
