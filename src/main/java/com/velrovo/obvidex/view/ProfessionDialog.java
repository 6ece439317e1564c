/*
 * Confirmation dialog for a chosen profession. It shows the title and content joined by four
 * dashes and exposes its change and confirm buttons publicly so the caller can wire them up.
 */
package com.velrovo.obvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obvidex.R;

/**
 * 选择职业时弹出来的对话框
 */
public class ProfessionDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private TextView textView;
	public Button professionConfirmButton;
	public Button professionChangeButton;

	public ProfessionDialog(Context context, String professionTitle,
			String professionContent) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.profession_confirm_dialog, null);
		textView = (TextView) view.findViewById(R.id.profession_selected_text);
		// For example, title "IT" and content "Dev" display as "IT----Dev".
		textView.setText(professionTitle + "----" + professionContent);
		this.setContentView(view);
		// initView uses the dialog's findViewById, so it has to run after setContentView.
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initView() {
		professionChangeButton = (Button) findViewById(R.id.profession_button_change);
		professionConfirmButton = (Button) findViewById(R.id.profession_button_confirm);
	}
}
