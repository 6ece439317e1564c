/*
 * Logs a user in with a phone number and an SMS verification code, and routes to registration,
 * password login or third-party authorization. Tapping the get-code label checks the number,
 * starts a one-second Timer whose ticks reach the UI through the handler for a 60-step countdown,
 * and posts the RSA-encrypted number so a code is sent. Tapping login posts number, code and
 * device id; on status "1" the returned profile replaces the single user_info row, is copied into
 * the application object, and the main page opens. Third-party results come back through
 * onActivityResult into UMShareAPI, which then calls umAuthListener.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.DB.ObvidexPersonSQLiteOpenhelper;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.SharedPreferenceUtils;
import com.velrovo.obvidex.utils.UtfRequest;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckcodeLoginActivity extends Activity implements OnClickListener {
	private ImageView checkCodeLoginBack;// 返回
	private ImageView QQLoginImage, WBLoginImage, WXLoginImage;// QQ (Weibo Weixin)登录label
	private TextView regTextView;// 注册

	private TextView getCheckCodeTextView;// 获取验证码
	private TextView loginByPwd;// 使用密码登录
	private View checkToLogin;// 登录按钮
	private EditText inputPhoneNum, inputCheckCode;

	/**
	 * Wrapped in an HttpClientStack in initView, so every request on the Volley queue goes through
	 * this Apache client.
	 */
	private AbstractHttpClient mHttpClient;
	private RequestQueue queue;
	private SharedPreferenceUtils preferenceUtils;
	private ObvidexPersonSQLiteOpenhelper openhelper;
	private SQLiteDatabase database;
	private MyObviDexApplication application;
	/**
	 * Read once in initView and sent encrypted as device_tokens with each login request.
	 */
	private String deviceId;
	/**
	 * Non-null only while a countdown runs; the handler cancels and clears it after the last tick,
	 * and onDestroy cancels it if still set.
	 */
	private Timer timer;
	private final int CHANGE_GETCHECKCODE = 1;
	/**
	 * Seconds left on the get-code label, shared by the timer ticks and the handler and put back
	 * to 60 when a countdown ends.
	 */
	private int countdown = 60;


	 /**
	  * Built during activity construction on the main thread, so handleMessage runs there and may
	  * touch views, which the Timer thread cannot do directly.
	  */
	 private Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 if(msg.what==CHANGE_GETCHECKCODE){
				 getCheckCodeTextView.setClickable(false);
				 // The label shows the value before the decrement: the first tick shows 60 and
				 // leaves 59, and the tick that shows 1 leaves 0 and ends the countdown, so 60
				 // ticks run in all.
				 getCheckCodeTextView.setText("重新获取("+countdown+")");
				 countdown--;
				 if(countdown<=0){
					 getCheckCodeTextView.setClickable(true);
					 getCheckCodeTextView.setText("获取验证码");
					 countdown = 60;
					 timer.cancel();
					 timer = null;
				 }
			 }
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Both window calls come before setContentView, because a window feature must be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_checkcode_login);
		// Obtained before any click can arrive, since onClick and onActivityResult both use it.
		mShareAPI = UMShareAPI.get(CheckcodeLoginActivity.this);
		initView();
		setClickLisetener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initView() {
		application = (MyObviDexApplication) getApplication();
		checkCodeLoginBack = (ImageView) findViewById(R.id.checkcode_login_back);
		QQLoginImage = (ImageView) findViewById(R.id.qq_login);
		WBLoginImage = (ImageView) findViewById(R.id.weibo_login);
		WXLoginImage = (ImageView) findViewById(R.id.weixin_login);
		regTextView = (TextView) findViewById(R.id.checkcode_login_reg);
		getCheckCodeTextView = (TextView) findViewById(R.id.getcheckcode_icon);
		loginByPwd = (TextView) findViewById(R.id.login_by_pwd);
		checkToLogin = findViewById(R.id.check_to_login);
		inputPhoneNum = (EditText) findViewById(R.id.user_phone_num);
		inputCheckCode = (EditText) findViewById(R.id.user_checkcode);
		mHttpClient = new DefaultHttpClient();
		preferenceUtils = new SharedPreferenceUtils(this);
		openhelper = new ObvidexPersonSQLiteOpenhelper(this);
		// The writable handle is kept for the whole activity and used by the login response to
		// rewrite user_info.
		database = openhelper.getWritableDatabase();
		queue = Volley.newRequestQueue(this, new HttpClientStack(mHttpClient));
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = TelephonyMgr.getDeviceId();
	}

	private void setClickLisetener() {
		checkCodeLoginBack.setOnClickListener(this);
		loginByPwd.setOnClickListener(this);
		checkToLogin.setOnClickListener(this);
		regTextView.setOnClickListener(this);
		getCheckCodeTextView.setOnClickListener(this);
		WXLoginImage.setOnClickListener(this);
		WBLoginImage.setOnClickListener(this);
		QQLoginImage.setOnClickListener(this);
	}

	/**
	 * String.matches needs the whole input to fit, so "13812345678" passes, while "12812345678"
	 * (second digit below 3) or a 10-digit number fails.
	 */
	private boolean isConrrectPhoneNum() {
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		boolean result = false;
		String phoneNum = inputPhoneNum.getText().toString();
		if (phoneNum.matches(telRegex)) {
			result = true;
		}
		return result;
	}

	private UMShareAPI mShareAPI = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed on to UMShareAPI whether or not data is null; only the logging
		// needs the guard.
		if (data != null) {
			Log.e(data.getType());
		}
		// Hands the platform's result to the SDK, which then reports through umAuthListener.
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the outcome of doOauthVerify; a completed authorization leads to a second SDK call
	 * that fetches the user's profile for the same platform.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "Authorize failed", Toast.LENGTH_SHORT).show();
			Log.e("Authorize failed");
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
			if (data != null) {
				// only the keys are logged, the values hold the access tokens
				Log.e(data.keySet().toString());
				getUserInfo(platform);
			} else {
				Log.e("data is null");
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}

		// Asks the SDK for the platform's user profile; the inner listener only logs the returned
		// keys.
		private void getUserInfo(SHARE_MEDIA platform) {
			mShareAPI.getPlatformInfo(CheckcodeLoginActivity.this, platform, new UMAuthListener() {
				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					Log.e(data.keySet().toString());
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
				}
			});
		}
	};

	@Override
	public void onClick(View v) {
		// Stays null unless the Weixin branch sets it, and is passed to doOauthVerify after the
		// switch.
		SHARE_MEDIA shareMedia = null;
		switch (v.getId()) {
		case R.id.checkcode_login_back:
			finish();
			break;
		case R.id.checkcode_login_reg:
			Intent regIntent = new Intent(CheckcodeLoginActivity.this, RegisterActivity.class);
			startActivity(regIntent);
			break;
			case R.id.getcheckcode_icon:
				// A number that fails the pattern stops here with a toast, before any timer starts
				// or request is sent.
				if(inputPhoneNum.getText().toString()==null||!inputPhoneNum.getText().toString().matches("[1][3-9]\\d{9}")){
					Toast.makeText(CheckcodeLoginActivity.this, "电话号码格式不正确", 200).show();
					break;
				}
				if (isConrrectPhoneNum()) {
					// Disabled at once so a second tap cannot start another Timer before the first
					// tick arrives.
					getCheckCodeTextView.setClickable(false);
					timer = new Timer();
					// Delay 0 makes the first tick, and the label "60", appear immediately; one
					// tick follows each second.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(CHANGE_GETCHECKCODE);
						}
					}, 0, 1000);

						// Asks the server to send a verification code to the number; logging in
						// happens later through the login button.
						String url = "https://app.example/index.php?s=/home/Ajaxiosuserinfo/ios_oauth_send_sms/";
						UtfRequest utfRequest = new UtfRequest(Request.Method.POST, url,
								new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										Log.e("登录成功返回：" + response);
										try {
											JSONObject jsonObject = new JSONObject(response);
											// get throws JSONException when the key is absent,
											// which the catch block below only prints.
											String msg=jsonObject.get("msg").toString();
											Toast.makeText(CheckcodeLoginActivity.this, msg,
													200).show();
											String status = jsonObject.get("status").toString();
											// 验证码已发送，登录要等用户输入验证码后由登录按钮完成
											if(status.equals("1")){
												Toast.makeText(CheckcodeLoginActivity.this, msg,
														200).show();
											}else{
												Toast.makeText(CheckcodeLoginActivity.this, msg,
														200).show();
											}
											Log.e(msg);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Toast.makeText(CheckcodeLoginActivity.this, "登录失败，请检查网络",
												200).show();
									}
								}) {
							@Override
							protected Map<String, String> getParams() throws AuthFailureError {
								Map<String, String> params = new HashMap<String, String>();
									params.put("phone_mob",RSAEncrypt.encryptByPrivate(inputPhoneNum.getText()
											.toString()));
								return params;
							};
						};
							queue.add(utfRequest);
					
				}else {
					Toast.makeText(CheckcodeLoginActivity.this, "电话号码格式不正确", 200).show();
				}
			break;
		case R.id.login_by_pwd:
			Intent pwdLogin = new Intent(CheckcodeLoginActivity.this, LoginByPwdActivity.class);
			startActivity(pwdLogin);
			break;
		case R.id.check_to_login:
			// Sends number, code and device id; the response decides whether the local profile and
			// application state are replaced.
			UtfRequest utfRequest = new UtfRequest(Request.Method.POST, "https://demo.app.example/index.php?s=/home/Ajaxiosuserinfo/ios_sub_register_v2/", new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.e("登录成功返回：" + response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// data is read before status is checked, so a reply without a data
								// object lands in the catch block.
								JSONObject data = jsonObject.getJSONObject("data");
								String msg=jsonObject.get("msg").toString();
								String status = jsonObject.get("status").toString();
								if(status.equals("1")){
									// Only checks whether user_info has any row; either branch
									// leaves it holding just the one row written here.
									Cursor cursor = database.rawQuery("select * from user_info", null);
									boolean empty = !cursor.moveToFirst();
									cursor.close();
									if(empty){
										ContentValues values = new ContentValues();
										values.put("nick_name", data.getString("user_name"));
										values.put("user_head_path", data.getString("ico"));
										values.put("phone_num", data.getString("phone_mob"));
										values.put("gender", data.getString("gender"));
										values.put("qq", data.getString("qq"));
										// The server key isFisrt is stored under the column
										// isFirst.
										values.put("isFirst", data.getString("isFisrt"));
										values.put("user_id", data.getString("user_id"));
										values.put("e_mail", data.getString("email"));
										database.insert("user_info",null, values);
									}else {
										database.delete("user_info",null,null);
										ContentValues values = new ContentValues();
										values.put("nick_name", data.getString("user_name"));
										values.put("user_head_path", data.getString("ico"));
										values.put("phone_num", data.getString("phone_mob"));
										values.put("gender", data.getString("gender"));
										values.put("qq", data.getString("qq"));
										values.put("isFirst", data.getString("isFisrt"));
										values.put("user_id", data.getString("user_id"));
										values.put("e_mail", data.getString("email"));
										database.insert("user_info",null, values);
									}
									Toast.makeText(CheckcodeLoginActivity.this, "登录成功", 200).show();
									// The new activity is created only after this callback
									// returns, so the application fields set below are in place
									// before it reads them.
									startActivity(new Intent(CheckcodeLoginActivity.this,
											MainPageActivity.class));
									application.setPhone_num(data.getString("phone_mob"));
									application.setNick_name(data.getString("user_name"));
									application.setE_mail(data.getString("email"));
									application.setGender(data.getString("gender"));
									application.setUser_id(data.getString("user_id"));
									application.setLoginStatus(true);
									// Removes this screen so going back from the main page does
									// not return to login.
									finish();
								}else{
									Toast.makeText(CheckcodeLoginActivity.this, "登录失败"+msg,
											200).show();
								}
								Log.e(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(CheckcodeLoginActivity.this, "登录失败，请检查网络",
									200).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					// Each value is encrypted separately with RSAEncrypt.encryptByPrivate, with
					// the fields read when Volley builds the body.
					params.put("phone_mob", RSAEncrypt.encryptByPrivate(inputPhoneNum.getText().toString()));
							params.put("create_code",RSAEncrypt.encryptByPrivate(inputCheckCode.getText().toString()));
					params.put("pwd",RSAEncrypt.encryptByPrivate(""));
					// deviceId comes from TelephonyManager in initView and is encrypted like the
					// other fields.
					params.put("device_tokens",RSAEncrypt.encryptByPrivate(deviceId));
					return params;
				};
			};
			queue.add(utfRequest);
			break;
		case R.id.weixin_login:
			Log.e("mShareAPI");
			shareMedia = SHARE_MEDIA.WEIXIN;
			break;
		default:
			break;
		}
		// Runs after any switch branch that breaks, with whatever platform was chosen above; only
		// the Weixin branch sets one.
		mShareAPI.doOauthVerify(CheckcodeLoginActivity.this, shareMedia, umAuthListener);
	}
}
