/*
 * Shows a title-less dialog with a title, a text field and confirm and cancel views. All of them
 * are public, so the caller attaches its own listeners and reads the typed text.
 */
package com.velrovo.obvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obvidex.R;

/**
 * 带标题和输入框的对话框
 */
public class InputDialog extends Dialog implements View.OnClickListener {
	private Context context;
	public TextView confirm;
	public TextView cancel;
	public EditText content;
	public TextView title;

	public InputDialog(Context context,String mTitle) {
		super(context);
		this.context = context;
		// Called in the constructor before setContentView, since the window feature has to be
		// requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(
				R.layout.inputdialog, null);
		confirm = (TextView) view.findViewById(R.id.inputdialog_comfirm);
		cancel = (TextView) view.findViewById(R.id.inputdialog_cancel);
		content = (EditText) view.findViewById(R.id.inputdialog_content);
		title = (TextView) view.findViewById(R.id.inputdialog_title);
		title.setText(mTitle);
		this.setContentView(view);
	}

	private void setClicklistener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
