/*
 * All fields are public strings. SsjjFNLogManager.getOrderId sends each one under its field name,
 * so renaming a field renames its request key.
 */
package com.lanvelor.fnsdk.core.entity;

/**
 * 支付的商品及角色信息，由游戏填写
 */
public class SsjjFNProduct {
	public String productId;
	public String productName;
	public String productDesc;
	public String price;
	public String rate;
	public String callbackInfo;
	public String serverId;
	public String uid;
	public String roleId;
	public String roleName;
	public String level;
}
