/*
 * Shows the signed-in user's profile from the application object and lets the user edit it through
 * dialogs and a photo picker. onCreate loads the layout, then initView fills the fields from
 * MyObviDexApplication and starts a Volley download of the head picture, and setClickListener
 * routes every row to onClick. A new phone number is posted to the server through changeUserInfo,
 * while nickname and email edits only change the displayed text. The head picture follows a chain
 * of activity results: gallery or camera, then the crop activity, then setImageToHeadView, each
 * step keyed by its own request code.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.PersonInfoChangeDialog;
import com.velrovo.obvidex.view.SetHeaderIconDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息设置界面
 */
public class PersonInfoActivity extends Activity implements OnClickListener {
	/*
	 * 所有设置项的点击屏障
	 */
	private View personHeadView, personNickView, personSexView, personPwdView,
			personPhoneView, personEmailView;
	/*
	 * 头像设置
	 */
	private ImageView headImage;
	/*
	 * 个人信息的各种设置
	 */
	private TextView nickTextView, sexTextView, pwdTextView, phoneTextView,
			eMailTextView;
	/*
	 * 返回按钮·
	 */
	private ImageView backImage;
	/**
	 * Request codes that onActivityResult uses to tell the three returned results apart; they only
	 * need to differ from each other.
	 */
	private final static int CODE_GALLERY_REQUEST = 0xa0;
	private final static int CODE_CAMERA_REQUEST = 0xa1;
	private final static int CODE_RESULT_REQUEST = 0xa2;
	/**
	 * The camera writes its photo to this file in external storage and onActivityResult rebuilds
	 * the same path to crop it, so both places must use this name.
	 */
	private final static String IMAGE_FILE_NAME = "temp_head_image.jpg"; // 保存的头像名

	/**
	 * Pixel size requested from the crop activity; with the 1:1 aspect set in cropRawPhoto the
	 * cropped head is 480 by 480.
	 */
	private static int output_X = 480;
	private static int output_Y = 480;
	private MyObviDexApplication application;
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise Android throws
		// when content is already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_info_activity);

		// Fetched before initView, which reads every profile value from it.
		application = (MyObviDexApplication) getApplication();
		initView();
		setClickListener();
	}

	private void initView() {
		personHeadView = findViewById(R.id.person_info_head_view);
		personNickView = findViewById(R.id.person_info_nick_name_view);
		personSexView = findViewById(R.id.person_info_sex_view);
		personPwdView = findViewById(R.id.person_info_pwd_view);
		personPhoneView = findViewById(R.id.person_info_phone_view);
		personEmailView = findViewById(R.id.person_info_email_view);

		headImage = (ImageView) findViewById(R.id.person_info_headimageview);
		backImage = (ImageView) findViewById(R.id.person_info_back);

		nickTextView = (TextView) findViewById(R.id.person_info_nick_name_setting);
		sexTextView = (TextView) findViewById(R.id.person_info_sex_setting);
		pwdTextView = (TextView) findViewById(R.id.person_info_pwd_setting);
		phoneTextView = (TextView) findViewById(R.id.person_info_phone_setting);
		eMailTextView = (TextView) findViewById(R.id.person_info_email_setting);

		// The queue is created here, before getheadImageByNet below adds the first request to it.
		queue = Volley.newRequestQueue(this);
		nickTextView.setText(application.getNick_name());
		// This gender text is replaced a few lines down by the label chosen from the stored code.
		sexTextView.setText(application.getGender());
		pwdTextView.setText("123");
		phoneTextView.setText(application.getPhone_num());
		// An empty stored address shows a not-set placeholder instead of a blank field.
		if (application.getE_mail().equals("")) {
			eMailTextView.setText("未设置");
		} else {
			eMailTextView.setText(application.getE_mail());
		}
		// Gender is stored as a code: "0" shows the male label and any other value shows the
		// female label.
		if (application.getGender().equals("0"))
			sexTextView.setText("男");
		else
			sexTextView.setText("女");

		getheadImageByNet(application.getUser_head_path());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_info_back:
			finish();
			break;
		case R.id.person_info_head_view:// 头像修改
			// The dialog only offers the two sources; the chosen listener starts another activity
			// and the picture comes back through onActivityResult.
			final SetHeaderIconDialog dialog = new SetHeaderIconDialog(this);
			dialog.show();
			dialog.takePicFromAlbum.setOnClickListener(new OnClickListener() {
				// 打开系统相册开始截图
				@Override
				public void onClick(View arg0) {
					choseHeadImageFromGallery();//从相册中选图
				}
			});
			dialog.takePicFromCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					choseHeadImageFromCameraCapture();

				};
			});
			break;
		case R.id.person_info_nick_name_view:// 昵称修改
			final PersonInfoChangeDialog nickNameDialog = new PersonInfoChangeDialog(
					this, "请输入新昵称");
			nickNameDialog.show();
			nickNameDialog.confirmTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// An empty entry keeps the dialog open with a warning; otherwise the new name
					// replaces the displayed text only, and no request is sent.
					if (nickNameDialog.getEditTextString().isEmpty()) {
						Toast.makeText(PersonInfoActivity.this, "输入昵称不能为空", 200)
								.show();

					} else {
						nickTextView.setText(nickNameDialog.getEditTextString());
						nickNameDialog.dismiss();
					}

				}
			});
			break;
		case R.id.person_info_phone_view:// 电话修改
			final PersonInfoChangeDialog phoneDialog = new PersonInfoChangeDialog(
					this, "请输入新电话号码");
			phoneDialog.show();
			phoneDialog.confirmTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// matches must cover the whole string, so only 11 digits starting with 1 and
					// then 3 to 9 pass; a number starting "12" fails at the second digit, and
					// anything longer or shorter fails too.
					if (phoneDialog.getEditTextString() != null&&phoneDialog.getEditTextString().matches("[1][3-9]\\d{9}")) {
						phoneTextView.setText(phoneDialog.getEditTextString());
						// The server field name is passed as the key, so the request body carries
						// phone_mob with the new number.
						changeUserInfo(application.getUser_id(), "phone_mob", phoneDialog.getEditTextString());
						phoneDialog.dismiss();

					} else {
						Toast.makeText(PersonInfoActivity.this, "输入电话号码格式", 200)
								.show();
					}
				}
			});
			break;
		case R.id.person_info_email_view:// 邮箱修改
			final PersonInfoChangeDialog emailDialog = new PersonInfoChangeDialog(
					this, "请输入新邮箱");
			emailDialog.show();
			emailDialog.confirmTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same check as the nickname: only a non-empty entry is accepted, and only the
					// displayed email text changes.
					if (emailDialog.getEditTextString().isEmpty()) {
						Toast.makeText(PersonInfoActivity.this, "输入昵称不能为空", 200)
								.show();
					} else {
						eMailTextView.setText(emailDialog.getEditTextString());
						emailDialog.dismiss();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 通过URL获取图片并显示在ImageView中上
	 * 
	 * @param url
	 */
	private void getheadImageByNet(String url) {
		// Volley delivers the bitmap on the main thread, so the listener can set the ImageView
		// directly; the two zeros ask for no downscaling, and on failure the layout's image stays
		// in place and a toast is shown.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						headImage.setImageBitmap(response);
						Toast.makeText(PersonInfoActivity.this, "网络获取图片成功",
								200).show();
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(PersonInfoActivity.this, "网络获取图片失败", 200)
								.show();
					}
				});
		queue.add(imageRequest);
	}

	/**
	 * Posts one profile field to the server: Volley calls the overridden getParams when it builds
	 * the body, which sends user_id and the field named by key, both passed through
	 * RSAEncrypt.encryptByPrivate. Both listeners are empty, so the reply and any error are
	 * ignored and the screen keeps the value already set.
	 */
	private void changeUserInfo(final String user_id, final String key,
			final String val) {
		String url = "https://api.example/index.php?s=/home/Ajaxiosuserinfo/change_userinfo/";
		UtfRequest request = new UtfRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", RSAEncrypt.encryptByPrivate(user_id));
				map.put(key, RSAEncrypt.encryptByPrivate(val));
				return map;
			};
		};
		queue.add(request);
	}

	/**
	 * Every row shares this activity as listener; onClick tells them apart by view id, and the
	 * password and sex rows have no case there, so their clicks do nothing.
	 */
	private void setClickListener() {
		backImage.setOnClickListener(this);
		personEmailView.setOnClickListener(this);
		personHeadView.setOnClickListener(this);
		personNickView.setOnClickListener(this);
		personPhoneView.setOnClickListener(this);
		personPwdView.setOnClickListener(this);
		personSexView.setOnClickListener(this);
	}

	/**
	 * 打开相册
	 */
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*"); // 设置文件类型
		// ACTION_GET_CONTENT with an image type lets a picker app return a content Uri, read in
		// onActivityResult as data.getData().
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 打开相机
	 */
	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// The output file is named only when storage is mounted; without it the camera gets no
		// target, and onActivityResult then shows the no-SD-card toast instead of cropping.
		if (hasSdcard()) {

			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(),

					IMAGE_FILE_NAME)));
		}

		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
		
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// True only when external storage is mounted read-write; read-only or removed states
		// return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 把裁剪后的图片显示在头像上
	 */
	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The crop intent sets return-data, so the cropped bitmap arrives in the "data" extra
			// rather than as a file; a missing extra leaves the current picture unchanged.
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				headImage.setImageBitmap(photo);
			}
		}
	}

	/**
	 * Hands the picture to an activity handling the crop action, with a 1:1 aspect and output_X by
	 * output_Y output; its result returns under CODE_RESULT_REQUEST.
	 */
	public void cropRawPhoto(Uri uri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(uri, "image/*");
		cropIntent.putExtra("crop", "true");// 设置是否可编辑

		// 设置长宽的比例
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);

		// 设置生成图片的质量
		cropIntent.putExtra("outputX", output_X);
		cropIntent.putExtra("outputY", output_Y);
		cropIntent.putExtra("return-data", true);

		startActivityForResult(cropIntent, CODE_RESULT_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows the raw result code on every return, e.g. -1 for RESULT_OK and 0 for
		// RESULT_CANCELED.
		Toast.makeText(this, resultCode + "", Toast.LENGTH_SHORT).show();
		// A cancel at any step ends the chain here, so no crop is started and the head picture
		// stays as it was.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
		} else {
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				cropRawPhoto(data.getData()); // 开始对图片进行裁剪处理
				break;
			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					File tempFile = new File(Environment
							.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);

					// The returned intent is not read here; the photo is located again from the
					// directory and name given as EXTRA_OUTPUT.
					cropRawPhoto(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplication(), "没有SDCard!",
							Toast.LENGTH_LONG).show();
				}
				break;
			case CODE_RESULT_REQUEST:
				// The crop result is displayed only when an intent came back.
				if (data != null) {
					setImageToHeadView(data);
				}
				break;
			default:
				break;
			}
		}
	}
}
