/*
 * Builds a themed, centred loading dialog whose image turns at constant speed in a 750 ms cycle.
 * The most recent instance is kept in a static field, which setMessage and setTitile act on and
 * return.
 */
package com.ralromex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralromex.web.R;

public class WaitingDialog extends Dialog {

	/**
	 * Shared by all instances and replaced by each createDialog call, so setMessage on any
	 * instance updates the last dialog created.
	 */
	private static WaitingDialog customProgressDialog = null;

	public WaitingDialog(Context context) {
		super(context);
	}

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static WaitingDialog createDialog(Context context) {
		customProgressDialog = new WaitingDialog(context,R.style.progressdialog);
		customProgressDialog.setContentView(R.layout.waitload_layout);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		
	    ImageView animationIV= (ImageView) customProgressDialog.findViewById(R.id.imgCarman);
	    Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.route_car_tip);
	    LinearInterpolator lin = new LinearInterpolator();
	    myAnimation.setInterpolator(lin); 
	    // The linear interpolator and fixed duration give a steady cycle, and the duration
	    // overrides whatever the animation resource sets.
	    myAnimation.setDuration(750);
	    animationIV.setAnimation(myAnimation); 
	    myAnimation.start();
	    
		return customProgressDialog;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	public WaitingDialog setTitile(String strTitle) {

		return customProgressDialog;
	}

	public WaitingDialog setMessage(String strMessage) {
		// Before any createDialog call the static is null, and the method changes nothing and
		// returns null.
		if (customProgressDialog != null) {
			TextView tvMsg = (TextView) customProgressDialog
					.findViewById(R.id.message3);
			if (tvMsg != null) {
				tvMsg.setText(strMessage);
			}
		}

		return customProgressDialog;
	}
}
