/*
 * Dialog for editing one item of personal info. The constructor inflates the layout, sets it as
 * content, looks up the views, sets the title and wires both buttons to this class's onClick. Both
 * buttons only dismiss the dialog, and the caller reads the input through getEditTextString. The
 * cancel and confirm views are public, so callers can replace those listeners.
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
 * 用来修改个人信息的对话框
 */
public class PersonInfoChangeDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private View dialogView;
	public TextView cancelTextView;

	private String asd;
	private TextView title;
	private EditText editText;
	public TextView confirmTextView;

	public PersonInfoChangeDialog(Context context, String mtitle) {
		super(context);
		this.context = context;
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.change_myinfo_dialog, null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initView, which finds three views through the dialog's own findViewById,
		// and that works only after the content view is set.
		this.setContentView(dialogView);
		initView();
		title.setText(mtitle);
		setClickListener();
	}

	private void initView() {
		editText = (EditText) dialogView
				.findViewById(R.id.change_myinfo_dialog_content);
		cancelTextView = (TextView) this
				.findViewById(R.id.change_myinfo_dialog_cancel);
		confirmTextView = (TextView) this
				.findViewById(R.id.change_myinfo_dialog_confirm);
		title = (TextView) this.findViewById(R.id.change_myinfo_dialog_title);
	}

	private void setClickListener() {
		cancelTextView.setOnClickListener(this);
		confirmTextView.setOnClickListener(this);
	}

	/**
	 * 获取输入框内的文本内容
	 * 
	 * @return
	 */
	public String getEditTextString() {
		// Returns the field's current text, or an empty string if nothing was typed.
		return editText.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_myinfo_dialog_cancel:
			this.dismiss();
			break;
		case R.id.change_myinfo_dialog_confirm:
			this.dismiss();
			break;
		}
	}
}
