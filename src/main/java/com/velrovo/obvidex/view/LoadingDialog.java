/*
 * Shows a title-less dialog that spins an image using an animation loaded from a resource. The
 * linear interpolator keeps the speed constant. The animation starts when the dialog is created
 * and is cleared when its window detaches.
 */
package com.velrovo.obvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obvidex.R;

public class LoadingDialog extends Dialog {
	private Animation animation;
	private LinearInterpolator interpolator;
	private ImageView imageView;

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.loading_dialog);
		animation = AnimationUtils.loadAnimation(getContext(),
				R.drawable.loading);
		interpolator = new LinearInterpolator();
		animation.setInterpolator(interpolator);
		imageView = (ImageView) this.findViewById(R.id.loading_imageview);
		imageView.startAnimation(animation);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Assumes onCreate has run, because imageView is assigned only there.
		imageView.clearAnimation();
		animation = null;
	}
}
