/*
 * Adapts the FN SDK adapter interface onto the SSP SDK singletons. init registers one GameListener
 * whose callbacks turn SSP results into FN listener calls, while login, pay, logout and exit
 * forward to SSPUser or SSPPay, mostly posted to the UI thread. Role and server details reported
 * through the log methods are cached in fields and resent with each submitExtraData report, so
 * logCreateRole or logEnterGame should run before the level, logout and exit reports that reuse
 * them. mActivity and mUid are shared between the public calls and the asynchronous callbacks, and
 * init must run first because the listener is only registered there. Activity lifecycle events are
 * passed through to SSPSDK.
 */
package com.lanvelor.fnsdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNException;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSplashManager;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNOrderListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListenerImpl;
import com.valvobex.psdk.GameListener;
import com.valvobex.psdk.SSPPay;
import com.valvobex.psdk.SSPSDK;
import com.valvobex.psdk.SSPUser;
import com.valvobex.psdk.bean.Payment;
import com.valvobex.psdk.bean.RoleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 代码实现该类的方法，完成sdk的各种功能
 * </p>
 * 
 * 
 */
public class FNAdapterSongShuFuse extends SsjjFNAdapter {

	/**
	 * Last activity handed to init, login or pay. Callbacks post work onto its UI thread and
	 * openFnAnti passes it to invoke, so it must be set before SSP callbacks arrive.
	 */
	private Activity mActivity;
	/**
	 * Set only in showPlatformExitDialog and called from onExit, so an exit callback must come
	 * after that call.
	 */
	private SsjjFNExitDialogListener mExitDialogListener;

	/**
	 * Filled by the login callback and by logLoginFinish, the latter only for a non-blank uid. It
	 * goes out with the log reports and gates openFnAnti, which does nothing while it is null or
	 * empty.
	 */
	private String mUid;

	/**
	 * Placeholder so the login and logout callbacks have a target before setUserListener replaces
	 * it.
	 */
	private SsjjFNUserListener mUserListener = new SsjjFNUserListenerImpl(null);

	private boolean isRealName = false;
	private boolean isRegRealName = false;

	/**
	 * Server order id joined to the product uid with an underscore. It is rewritten on each order,
	 * so it holds only the most recent one.
	 */
	private String mFNSDKOrderId = "";

	/**
	 * Role and server data cached from the log methods and read by sendExtraData. mRoleLevel
	 * starts at "1", so a report sent before any level is known parses to 1.
	 */
	private String mRoleId = "";
	private String mRoleName = "";
	private String mRoleLevel = "1";
	private String mServerId = "";
	private String mServerName = "";

	/**
	 * Copies this platform's ids into the shared FNConfig statics. toUser reads fn_platformId and
	 * fn_gameId from there, so they must be set before a login completes.
	 */
	FNAdapterSongShuFuse() {
		// 初始化sdk适配器，不要删除
		FNConfig.fn_gameId = FNConfigSongShuFuse.fn_gameId;
		FNConfig.fn_platformId = FNConfigSongShuFuse.fn_platformId;
		FNConfig.fn_platformTag = FNConfigSongShuFuse.fn_platformTag;
	}

	// ////////////////// SDK生命周期方法///////////////////////

	/**
	 * <p>
	 * 动态权限\屏幕旋转
	 * </p>
	 * FUNC_onRequestPermissionsResult 接入Activity的 onRequestPermissionsResult
	 * 
	 */
	@Override
	public boolean isSurportFunc(String funcTag)
	{
		// The exit dialog counts as supported only when SSPUser has its own exit UI, the same
		// check showPlatformExitDialog makes.
		if( funcTag.equals(SsjjFNTag.FUNC_showPlatformExitDialog) )
		{
			return SSPUser.getInstance().hasExitUI();
		}

		// Besides logout, the two names here are exactly the action strings invoke handles. Any
		// other tag is reported as unsupported.
		return isIn(funcTag, SsjjFNTag.FUNC_logout, "onRequestPermissionsResult", "onConfigurationChanged" );
	}

	/**
	 * 初始化 在游戏启动时执行 ，并根据初始化结果回调初始化监听
	 * 
	 * @param activity
	 * @param initListener
	 */
	@Override
	public void init(final Activity activity,
			final SsjjFNInitListener initListener) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mActivity = activity;

				// 以下代码请勿删除
				SsjjFNLogManager.getInstance().logAppOpen(activity);
				SsjjFNSplashManager.showSplash(activity);

				// 以上代码请勿删除

				SSPSDK.getInstance().onCreate(mActivity, new GameListener() {

					@Override
					public void onInit(int result) {
						// 初始化的结果回调
						// 根据初始化结果回调初始化监听
						if (result == 1000) {
							initListener.onSucceed();
						} else {
							initListener.onFailed("初始化失败");
						}
					}

					@Override
					public void onPay(int result, String order) {

					}

					@Override
					public void onLogin(int result, String uni) {
						// 登陆成功的回调
						if (result == 1000) {
							SsjjFNUser user=toUser(uni);
							mUid=user.uid;
							mUserListener.onLoginSucceed(user);

						}
					}

					@Override
					public void onLogout(int result) {
						// 注销的回调
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The type-4 report goes out with the cached role data before the
								// game's listener is told of the logout.
								sendExtraData(4);
								mUserListener.onLogout();
							}
						});

					}

					@Override
					public void onExit(int result) {
						// 退出的回调
						if (result == 1000) {
							//退出成功,关闭游戏
							sendExtraData(4);
							mExitDialogListener.onExit();
						}
					}

					@Override
					public void onRealName(int result) {

					}

					@Override
					public void onAntiAddiction(int result) {
						//查询age成功,进入防沉迷
						LogUtil.i("=============查询age================="+result);
						// Result 0 stops here. Any other result is passed on as the age string,
						// for example 18 becomes "18".
						if(result==0){
							//0,服务器通讯失败
							return;
						}
						openFnAnti(result+"",mUid);
					}
				});
			}
		});
	}

	/**
	 * Builds one RoleInfo from the cached role fields and submits it. The type is chosen by each
	 * caller: 1 from logCreateRole, 2 from logEnterGame, 3 from logRoleLevel, and 4 on logout and
	 * exit.
	 */
	private void sendExtraData(int type){
		// Stays -1 when the level is not an integer: "abc" gives -1 and "25" gives 25. The report
		// is sent either way.
		int roleLevel=-1;
		try{
			roleLevel=Integer.parseInt(mRoleLevel);
		}catch (Exception e){
			LogUtil.e("mRoleLevel 格式不正确："+mRoleLevel);
		}
		RoleInfo data = new RoleInfo(type, mServerId, mServerName, mRoleId, mRoleName, roleLevel, "无","0", 0, -1L);
		SSPUser.getInstance().submitExtraData(data);
	}

	/**
	 * 设置用户监听，在成功登录后回调该监听
	 * 
	 * @param listener
	 */
	@Override
	public void setUserListener(SsjjFNUserListener listener) {
		mUserListener = listener;
	}

	/**
	 * 登录 在登陆、切换账号时执行
	 * 
	 * @param activity
	 */
	@Override
	public void login(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// //////以下代码请勿删除///////////////
				SsjjFNLogManager.getInstance().logBeforeLogin();
				mActivity = activity;
				SSPUser.getInstance().login();
			}
		});
	}

	/**
	 * Builds the user the FN layer receives. uid and name stay empty, and ext carries JSON holding
	 * the current SSP token plus the configured platform and game ids.
	 */
	private SsjjFNUser toUser(String userStr){
		JSONObject object = new JSONObject();
		try
		{
			object.put( "uid", "" );
			object.put( "name", "" );
			object.put("token", SSPUser.getInstance().getFToken());
			object.put("sdkVersion","4.0");
			object.put("fnpid", FNConfig.fn_platformId);
			object.put("fngid", FNConfig.fn_gameId);
			object.put("v", "2");
		}
		catch (JSONException e)
		{
			// A JSON error only prints a trace, and the user is still returned with whatever keys
			// were added before it.
			e.printStackTrace();
		}
		SsjjFNUser ssjjUser = new SsjjFNUser();
		ssjjUser.uid = "";
		ssjjUser.name = "";
		ssjjUser.ext = object.toString();
		return ssjjUser;
	}

	/**
	 * 注销：如果游戏有个人中心，当点击注销时需要执行，并且注销成功后回调给游戏
	 * 
	 * @param activity
	 */
	@Override
	public void logout(final Activity activity) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The FN logout is forwarded to SSPUser.switchLogin on the UI thread.
				SSPUser.getInstance().switchLogin();
			}
		});

	}

	/**
	 * 切换账号，如果游戏有个人中心，当点击注销时需要执行，并且注销成功后回调给游戏
	 * 
	 * @param activity
	 */
	@Override
	public void switchUser(Activity activity) {
		// Unlike the other entry points, this runs on the caller's thread.
		SSPUser.getInstance().logout();
	}

	/**
	 * 支付
	 * 
	 * @param activity
	 * @param productInfo
	 */
	@Override
	public void pay(final Activity activity, final SsjjFNProduct productInfo,
			final SsjjFNPayListener payListener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity = activity;

				// Callback payload: the callback info, server id and uid, each after its c__, s__
				// or u__ marker. For example, info X, server 7 and uid 9 give c__Xs__7u__9.
				final String orderInfo = "c__" + productInfo.callbackInfo + "s__" + productInfo.serverId + "u__" + productInfo.uid;

				// 向飞牛服务器申请订单号
				JSONObject json = new JSONObject();
				try
				{
					json.put("callback", orderInfo);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				// The FN server order id must exist before SSP payment starts. A failure goes
				// straight to payListener, and success continues on the UI thread.
				SsjjFNLogManager.getInstance().getOrderId(productInfo, json.toString(), new SsjjFNOrderListener() {

					@Override
					public void onException(SsjjFNException ex) {
						Log.d("mFNSDKOrderId", ex.getMessage());
						payListener.onFailed(ex.getMessage());
					}

					@Override
					public void onCompleted(final Bundle values) {
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// For order id 123 and uid u1 this stores 123_u1, and the split
								// below takes back 123. An order id that itself contains an
								// underscore is cut at its first one.
								mFNSDKOrderId = values.getString("orderId") + "_" + productInfo.uid;

								String orderId = mFNSDKOrderId.split("_")[0];
								// Repeats the callback payload with the bare order id in front,
								// for example 123c__Xs__7u__9.
								String productOrder = orderId + "c__" + productInfo.callbackInfo + "s__" + productInfo.serverId + "u__" + productInfo.uid;

								int price;
								int roleLevel;
								// Both price and level must be integer strings. If either fails,
								// payListener.onFailed is called and no SSP call is made.
								try{
									price = Integer.valueOf(productInfo.price);
									roleLevel = Integer.valueOf(productInfo.level);
								}catch (NumberFormatException e){
									e.printStackTrace();
									payListener.onFailed("金额格式不正确，price="+productInfo.price);
									return;
								}
								// Type 2, as in logEnterGame's report. Role data comes from the
								// product, while the server name comes from the cache.
								RoleInfo data = new RoleInfo(2,productInfo.serverId, mServerName,productInfo.roleId,productInfo.roleName,roleLevel, "无", "0", 0, -1L);
								// The amount passed is price times 100, so a price of "6" becomes
								// 600.
								Payment paymentData =
										new Payment(orderId, productInfo.productId, productInfo.productName, productInfo.productDesc, productInfo.rate, price*100, productOrder);

								LogUtil.i("===调用支付接口===");
								SSPPay.getInstance().pay(data, paymentData);
							}
						});
					}
				});
			}
		});
	}

	// //////////// 飞牛SDK数据统计方法 ////////////////

	/**
	 * 飞牛数据统计第2步：上报用户登陆账号成功数据，此方法请不要删除
	 * 
	 * @param uid
	 *            渠道的用户id
	 */
	@Override
	public void logLoginFinish(String uid) {
		// A null or blank uid keeps the earlier mUid, but it is still logged as given.
		if (uid != null && uid.trim().length() > 0) {
			mUid = uid;
		}
		// /////////以下代码请勿删除/////////////////
		SsjjFNLogManager.getInstance().logLoginFinish(uid);
		// Starts the SSP age query right after the login is logged.
		SSPUser.getInstance().queryAntiAddiction();
	}

	/**
	 * <p>
	 * 进入防沉迷系统，该方法不用修改
	 * </p>
	 */
	private void openFnAnti( String age, String uid) {
		// Either value empty stops here, so nothing opens until mUid holds a real uid.
		if (TextUtils.isEmpty(uid)||TextUtils.isEmpty(age)) {
			LogUtil.i("进入防沉迷uid不能为空");
			return;
		}
		SsjjFNParams params = new SsjjFNParams();
		params.put("age", age);
		params.put("uid",  uid);
		// Hands age and uid to the FN SDK's openAntiAddiction action. The callback body is empty,
		// so the outcome is not observed.
		SsjjFNSDK.getInstance().invoke(mActivity, "openAntiAddiction", params, new SsjjFNListener() {
			@Override
			public void onCallback(int code, String msg, SsjjFNParams result) {

			}
		});
	}

	/**
	 * 飞牛数据统计第3步：上报用户选择区服数据，此方法请不要删除
	 * 
	 * @param roleLevel
	 *            玩家等级
	 * @param roleName
	 *            角色名
	 * @param serverId
	 *            区服id
	 */
	@Override
	public void logSelectServer(String roleLevel, String roleName,
			String serverId) {
		// Only level and server id are cached. roleName is logged but not kept, so later reports
		// still carry the earlier mRoleName.
		mRoleLevel = roleLevel;
		mServerId = serverId;

		/////////// 以下代码请勿删除////////////////
		SsjjFNLogManager.getInstance().logSelectServer(roleLevel, mUid, roleName, serverId);
	}

	/**
	 * 飞牛数据统计第4步：上报创角数据，此方法请不要删除
	 * 
	 * @param roleId
	 *            角色Id
	 * @param roleName
	 *            角色名
	 * @param serverId
	 *            区服Id
	 * @param serverName
	 *            区服名
	 */
	@Override
	public void logCreateRole(String roleId, String roleName, String serverId,
			String serverName) {
		mRoleId = roleId;
		mRoleName = roleName;
		mServerId = serverId;
		mServerName = serverName;

		// ///////////以下代码请勿删除////////////////
		SsjjFNLogManager.getInstance().logCreateRole(roleName, mUid, serverId);
		// Type-1 report built from the values just cached.
		sendExtraData(1);
	}

	/**
	 * 飞牛数据统计第5步：上报角色提升等级事件，此方法请不要删除
	 * 
	 * @param roleLevel
	 *            更新过后的角色等级
	 * @param serverId
	 *            角色当前区服id
	 */
	@Override
	public void logRoleLevel(String roleLevel, String serverId) {
		mRoleLevel = roleLevel;
		mServerId = serverId;
		// ///////////以下代码请勿删除////////////////
		SsjjFNLogManager.getInstance().logRoleLevel(roleLevel, mUid, serverId);
		// Type-3 report. It reuses the role id and name cached by an earlier create or enter call.
		sendExtraData(3);
	}

	/**
	 * 飞牛数据统计第6步：上报进入游戏（玩家选完服务器后的进入操作）数据，此方法请不要删除
	 * 
	 * @param roleId
	 */
	@Override
	public void logEnterGame(String roleId, String roleName, String roleLevel,
			String serverId, String serverName) {
		mRoleId = roleId;
		mRoleName = roleName;
		mRoleLevel = roleLevel;
		mServerId = serverId;
		mServerName = serverName;
		// Caches every role field, then sends a type-2 report. Unlike the other log methods, it
		// sends nothing to SsjjFNLogManager.
		sendExtraData(2);
	}

	@Override
	public void exit(final SsjjFNExitListener exitListener) {
		// Completes at once with no SSP call. Any platform exit UI goes through
		// showPlatformExitDialog instead.
		exitListener.onCompleted();
	}

	@Override
	public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
		// The listener is stored first so that onExit can reach it. Without an SSP exit UI nothing
		// else happens, and the listener is not called here.
		mExitDialogListener = listener;
		if( SSPUser.getInstance().hasExitUI())
		{
			SSPUser.getInstance().exit();
		}
	}

	@Override
	public void onStart() {
		// Each lifecycle hook runs the base class first, then forwards the same event to SSPSDK.
		super.onStart();
		SSPSDK.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SSPSDK.getInstance().onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		SSPSDK.getInstance().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		SSPSDK.getInstance().onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		SSPSDK.getInstance().onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SSPSDK.getInstance().onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SSPSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SSPSDK.getInstance().onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the base class sees saved state, and SSPSDK is not called.
		super.onSaveInstanceState(outState);
	}

	// /////////////SDK多功能调用方法////////////////
	/**
	 * <p>
	 * FUNC_onRequestPermissionsResult 接入Activity的 onRequestPermissionsResult
	 * </p>
	 * 
	 * @param activity
	 * @param action
	 *            方法action，详见扩展协议-定义文件
	 * @param params
	 *            方法参数 ，详见扩展协议-定义文件
	 * @param callback
	 *            方法回调，如果有异步，请用这个监听返回结果 ，详见扩展协议-定义文件
	 * @return true 表示同步结果是成功的 false 表示同步结果是失败的
	 *         ，不支持这个方法是false。外部需要判断同步返回结果，走不同逻辑
	 */
	@Override
	public boolean invoke(Activity activity, String action,
			SsjjFNParams params, SsjjFNListener callback) {
		boolean ret = false;
		// Matched case-insensitively, while the configuration action below must match exactly. The
		// values are unpacked from params under requestCode, permissions and grantResults.
		if( action.equalsIgnoreCase("onRequestPermissionsResult"))
		{
			SSPSDK.getInstance().onRequestPermissionsResult( params.get("requestCode", 0),(String[]) params.getObj("permissions"),(int[]) params.getObj("grantResults"));
			ret = true;
		}
		// Checked independently of the branch above, so ret is true when either action matched and
		// false for any other action.
		if( action.equals( "onConfigurationChanged" ) )
		{
			SSPSDK.getInstance().onConfigurationChanged((Configuration) params.getObj("configuration"));
			ret = true;
		}

		return ret;
	}
}
