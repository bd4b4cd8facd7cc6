/*
 * Feature tags passed to an adapter's isSurportFunc to ask whether it supports logout or its own
 * exit dialog.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNTag {
	public static final String FUNC_logout = "logout";
	public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
}
