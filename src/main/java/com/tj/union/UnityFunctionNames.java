/*
 * Holds public static final strings whose values equal their own identifiers, grouped as SDK
 * initialization, payment, version, login and logout outcomes, so callers can share each name as a
 * compile-time constant.
 */
package com.tj.union;

public class UnityFunctionNames
{
    public static final String AppNeedUpdate = "AppNeedUpdate";
	
	public static final String FnSdkInitSuccess = "FnSdkInitSuccess";
    public static final String FnSdkInitFailed = "FnSdkInitFailed";
    public static final String FnSdkPaySuccess = "FnSdkPaySuccess";
    public static final String FnSdkNotNewVersion = "FnSdkNotNewVersion";
    /**
     * The value keeps the identifier's exact spelling, so any code comparing against this string
     * must use the same characters.
     */
    public static final String FnSdkInitSupprotFunction = "FnSdkInitSupprotFunction";
    
    public static final String LoginComplete = "LoginComplete";
    public static final String LoginCancel = "LoginCancel";
    public static final String LoginException = "LoginException";
    public static final String LoginError = "LoginError";
    public static final String LoginOutSuccess = "LoginOutSuccess";
    public static final String LoginOutFail = "LoginOutFail";
}
