/*
 * Builds a full-width popup from a layout holding four text views, which are public so that
 * callers can set their text directly. The popup wraps its content height and has an opaque white
 * background.
 */
package com.velrovo.obvidex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvidex.R;

public class DisplayTimePopupwindow extends PopupWindow {
	private Context context;
	private View view; // view放在定时器弹出框上
	public TextView textView1;
	public TextView textView2;
	public TextView textView3;
	public TextView textView4;

	public DisplayTimePopupwindow(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.displaytime_pupopwindow, null);
		textView1 = (TextView) view.findViewById(R.id.displaytime_text1);
		textView2 = (TextView) view.findViewById(R.id.displaytime_text2);
		textView3 = (TextView) view.findViewById(R.id.displaytime_text3);
		textView4 = (TextView) view.findViewById(R.id.displaytime_text4);
		this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		// 0xffffffff is ARGB opaque white; a non-null background also lets the popup close on an
		// outside touch or the back key on older Android versions.
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setContentView(view);
	}
}
