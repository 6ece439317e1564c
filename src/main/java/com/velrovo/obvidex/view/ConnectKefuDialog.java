/*
 * Shows a title-less dialog with confirm and cancel views. Confirm closes the dialog and starts a
 * phone call to a fixed number; cancel only closes it. The layout is built in onCreate, so the
 * views exist only once the dialog has been shown.
 */
package com.velrovo.obvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obvidex.R;

public class ConnectKefuDialog extends Dialog {
	private Context context;
	private LayoutInflater inflater;
	private TextView confirmToCallKefu;
	private TextView cancelToCallKefu;

	public ConnectKefuDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws because content was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.connect_kefu_dialog, null);
		confirmToCallKefu = (TextView) view
				.findViewById(R.id.confirm_to_connect_kefu);
		cancelToCallKefu = (TextView) view.findViewById(R.id.cancel_to_connect_kefu);
		setContentView(view);
		confirmToCallKefu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission,
				// or startActivity throws a SecurityException.
				Intent callKefuIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:10000000000"));
				ConnectKefuDialog.this.dismiss();
				context.startActivity(callKefuIntent);
			}
		});
		cancelToCallKefu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ConnectKefuDialog.this.dismiss();
			}
		});
	}
}
