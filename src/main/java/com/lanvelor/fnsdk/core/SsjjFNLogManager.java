/*
 * logAppOpen must run first. It reads fn_host from assets/fnsdk.properties into mHost, and every
 * later request URL is mHost plus a path, so requests sent before it go to the bare path. Each
 * event method builds an ordered map, adds gameId and platformId from FNConfig, and posts it as a
 * form to /log with no listener. getOrderId posts the product's fields as JSON to /order and
 * reports the parsed reply through an SsjjFNOrderListener.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.platform.FNConfig;
import com.valvobex.utils.http.CommonHttpTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 飞牛数据统计，向飞牛服务器上报事件并申请订单号
 */
public class SsjjFNLogManager {

	private static SsjjFNLogManager instance;

	/**
	 * Prefix for every request URL. Only logAppOpen sets it.
	 */
	private String mHost = "";

	public static synchronized SsjjFNLogManager getInstance() {
		if (instance == null) {
			instance = new SsjjFNLogManager();
		}
		return instance;
	}

	public void logAppOpen(Activity activity) {
		Properties config = new Properties();
		// A missing or unreadable file is only logged. The Properties object then stays empty, so
		// fn_host falls back to the empty default.
		try (InputStream in = activity.getAssets().open("fnsdk.properties")) {
			config.load(in);
		} catch (IOException e) {
			LogUtil.e("fnsdk.properties 读取失败：" + e);
		}
		mHost = config.getProperty("fn_host", "");
		log("app_open");
	}

	public void logBeforeLogin() {
		log("before_login");
	}

	public void logLoginFinish(String uid) {
		log("login_finish", "uid", uid);
	}

	public void logSelectServer(String roleLevel, String uid, String roleName, String serverId) {
		log("select_server", "roleLevel", roleLevel, "uid", uid, "roleName", roleName, "serverId", serverId);
	}

	public void logCreateRole(String roleName, String uid, String serverId) {
		log("create_role", "roleName", roleName, "uid", uid, "serverId", serverId);
	}

	public void logRoleLevel(String roleLevel, String uid, String serverId) {
		log("role_level", "roleLevel", roleLevel, "uid", uid, "serverId", serverId);
	}

	public void getOrderId(SsjjFNProduct product, String ext, final SsjjFNOrderListener listener) {
		Map<String, Object> params = new LinkedHashMap<>();
		try {
			// Copies every public field of SsjjFNProduct under its field name, for example
			// productId or price; a null field goes in as null. The key order follows getFields,
			// which the JVM does not fix.
			for (Field field : SsjjFNProduct.class.getFields()) {
				params.put(field.getName(), field.get(product));
			}
		} catch (IllegalAccessException e) {
			LogUtil.e("商品信息读取失败：" + e);
		}
		params.put("ext", ext);
		putGame(params);
		new CommonHttpTask().httpPost(mHost + "/order", CommonHttpTask.map2json(params), "application/json",
				new CommonHttpTask.CommonHttpListener() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Success needs code 0. A missing code reads as -1 and counts as
							// failure, and the server's msg, when present, becomes the exception
							// message. A code-0 reply without orderId throws in getString and is
							// handled by the catch below.
							if (json.optInt("code", -1) == 0) {
								Bundle values = new Bundle();
								values.putString("orderId", json.getString("orderId"));
								listener.onCompleted(values);
							} else {
								listener.onException(new SsjjFNException(json.optString("msg", "订单号申请失败")));
							}
						} catch (JSONException e) {
							listener.onException(new SsjjFNException("订单号申请失败：" + e.getMessage()));
						}
					}

					@Override
					public void onFail() {
						listener.onException(new SsjjFNException("订单号申请失败：网络错误"));
					}
				});
	}

	/**
	 * keyValues is read as key, value pairs, so callers pass an even count. For example, ("uid",
	 * "42") adds uid=42 after event. The null listener means the outcome of the post is ignored.
	 */
	private void log(String event, String... keyValues) {
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("event", event);
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		putGame(params);
		new CommonHttpTask().httpPost(mHost + "/log", CommonHttpTask.map2form(params),
				"application/x-www-form-urlencoded", null);
	}

	/**
	 * Both values are FNConfig statics that the platform adapter fills; until it does, they are
	 * sent as null.
	 */
	private void putGame(Map<String, Object> params) {
		params.put("gameId", FNConfig.fn_gameId);
		params.put("platformId", FNConfig.fn_platformId);
	}
}
