/*
 * Shows a full-screen dialog holding the drawable named fnsdk_splash, looked up by name at run
 * time, and dismisses it after SPLASH_MILLIS.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

/**
 * 飞牛闪屏：全屏显示约两秒
 */
public class SsjjFNSplashManager {

	private static final long SPLASH_MILLIS = 2000;

	public static void showSplash(Activity activity) {
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(activity.getResources().getIdentifier("fnsdk_splash", "drawable",
				activity.getPackageName()));
		dialog.setContentView(image);
		dialog.show();
		// Posting on the image view runs the dismiss on the UI thread. If the drawable name is not
		// found, getIdentifier gives 0 and the dialog stays blank for the same time.
		image.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		}, SPLASH_MILLIS);
	}
}
