/*
 * User passed to SsjjFNUserListener on login. MainActivity forwards only ext to Unity.
 */
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNUser {
	public String uid;
	public String name;
	public String ext;
}
