package com.velrovo.obvidex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.obvidex.R;

/**
 * Title-less dialog offering two public text views, one to take a new photo and one to pick from
 * the album; the caller attaches their click handlers.
 */
public class SetHeaderIconDialog extends Dialog {

	private Context context;
	public TextView takePicFromCamera;	//拍摄新照片
	public TextView takePicFromAlbum;	//从相册选择照片

	public SetHeaderIconDialog(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set before the lookups, because findViewById searches the dialog's content.
		this.setContentView(R.layout.set_header_icon_dialog);
		takePicFromCamera = (TextView) findViewById(R.id.takepic_from_camera);
		takePicFromAlbum = (TextView) findViewById(R.id.takepic_from_album);
	}

}
