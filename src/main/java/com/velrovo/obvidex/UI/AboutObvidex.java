/*
 * Shows the about screen; the title bar is hidden before the layout is set, because window
 * features must be requested before content exists.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.obvidex.R;

/** 关于界面 */
public class AboutObvidex extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_obvidex);
	}
}
