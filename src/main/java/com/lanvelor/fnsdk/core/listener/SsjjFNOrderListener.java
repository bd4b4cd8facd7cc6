/*
 * Result of SsjjFNLogManager.getOrderId: either a Bundle holding orderId, or an SsjjFNException
 * giving the reason.
 */
package com.lanvelor.fnsdk.core.listener;

import android.os.Bundle;

import com.lanvelor.fnsdk.core.SsjjFNException;

public interface SsjjFNOrderListener {
	void onCompleted(Bundle values);

	void onException(SsjjFNException ex);
}
