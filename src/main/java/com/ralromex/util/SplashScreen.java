/*
 * Covers an Activity with an image in a full-screen translucent Dialog that the back key cannot
 * cancel, with an exit animation chosen by number. show must come before removeSplashScreen.
 * Removing when nothing is showing does nothing, and dismiss clears the reference, so a second
 * remove also does nothing.
 */
package com.ralromex.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.ralromex.web.R;

/**
 * 启动画面：在界面上方全屏显示一张图片
 */
public class SplashScreen {

	private final Activity activity;
	private Dialog splashDialog;

	public SplashScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param imageResource
	 *            图片资源
	 * @param animation
	 *            退出动画：1 向左滑出，2 向上滑出，3 淡出
	 */
	public void show(int imageResource, int animation) {
		ImageView image = new ImageView(activity);
		image.setImageResource(imageResource);
		image.setScaleType(ImageView.ScaleType.FIT_XY);

		splashDialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		splashDialog.setContentView(image);
		splashDialog.setCancelable(false);
		// Any other animation number keeps the dialog's default window animations.
		switch (animation) {
		case 1:
			splashDialog.getWindow().setWindowAnimations(R.style.dialog_anim_slide_left);
			break;
		case 2:
			splashDialog.getWindow().setWindowAnimations(R.style.dialog_anim_slide_up);
			break;
		case 3:
			splashDialog.getWindow().setWindowAnimations(R.style.dialog_anim_fade_out);
			break;
		}
		splashDialog.show();
	}

	public void removeSplashScreen() {
		if (splashDialog != null && splashDialog.isShowing()) {
			splashDialog.dismiss();
			splashDialog = null;
		}
	}
}
