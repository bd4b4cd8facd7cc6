/*
 * Static platform settings. SsjjFNLogManager adds gameId and platformId from here to every request
 * it sends.
 */
package com.lanvelor.fnsdk.platform;

/**
 * FNSDK当前平台的配置，由平台适配器填写
 */
public class FNConfig {
	public static String fn_gameId;

	public static String fn_platformId;

	public static String fn_platformTag;
}
