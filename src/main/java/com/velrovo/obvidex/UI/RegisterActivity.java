/*
 * Registers a new account with a phone number, an SMS verification code and a password. Tapping
 * the get-code view checks the number, posts it to the SMS endpoint and starts a Timer. The Timer
 * ticks once per second through the Handler, which counts the label down from 60 and then makes
 * the view tappable again. Tapping confirm checks the number again and posts the phone, code and
 * password; a status of "1" in the JSON reply opens LoginByPwdActivity and closes this screen.
 * Each form value goes through RSAEncrypt.encryptByPrivate before it enters a request body, and
 * onDestroy stops any running countdown.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private ImageView regBackImageView;
	private EditText regUserPhoneNum;
	private EditText regUserCheckcode;
	private EditText regUserPwd;
	private TextView regGetCheckcode;
	/**
	 * Created on each valid get-code tap and cancelled either by the Handler when the countdown
	 * ends or by onDestroy.
	 */
	private Timer timer;
	private RequestQueue queue;
	private String diviceId;
	/**
	 * Static, so every instance of this activity shares it; initView replaces it each time a
	 * screen is created, and the new request queue sends over it.
	 */
	private static AbstractHttpClient mHttpClient;
	private View confirmToReg;
	private final int CHANGE_GETCHECKCODE = 1;
	/**
	 * Seconds left in the countdown; the Handler shows it, lowers it and sets it back to 60 when
	 * it reaches zero.
	 */
	protected int i = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reg);
		initView();
		setClickListener();
	}

	private void setClickListener() {
		regBackImageView.setOnClickListener(this);
		regGetCheckcode.setOnClickListener(this);
		confirmToReg.setOnClickListener(this);
	}

	private void initView() {
		regBackImageView = (ImageView) findViewById(R.id.reg_back);
		regUserPhoneNum = (EditText) findViewById(R.id.reg_user_phone_num);
		regUserCheckcode = (EditText) findViewById(R.id.reg_user_checkcode);
		regUserPwd = (EditText) findViewById(R.id.reg_user_pwd);
		regGetCheckcode = (TextView) findViewById(R.id.reg_getcheckcode);
		confirmToReg = findViewById(R.id.reg_confirm_to_reg);
		mHttpClient = new DefaultHttpClient();
		queue = Volley.newRequestQueue(this, new HttpClientStack(mHttpClient));
	}

	private boolean isConrrectPhoneNum(String phoneNum) {
		// String.matches needs the whole text to fit, so only 11 digits whose first is 1 and
		// second is 3 to 9 pass; a 10-digit number or one with a space fails.
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表下一位为数字可以是几，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		return phoneNum.matches(telRegex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reg_back:
			finish();
			break;
		case R.id.reg_getcheckcode:
			String content = regUserPhoneNum.getText().toString();
			if (isConrrectPhoneNum(content)) {
				// Making the view untappable stops a second tap from starting another Timer while
				// this countdown runs.
				regGetCheckcode.setClickable(false);
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread, so it only posts a
						// message, and the Handler updates the view on the thread the Handler was
						// created on.
						handler.sendEmptyMessage(CHANGE_GETCHECKCODE);
					}
				}, 0, 1000);
				String url = "https://api.example/index.php?s=/home/Ajaxiosuserinfo/ios_oauth_send_sms/";
				UtfRequest request = new UtfRequest(Request.Method.POST, url,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								Log.e("成功返回数据：" + response);
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									String msg = jsonObject.get("msg")
											.toString();
									// Any status other than "1" shows the server's msg text
									// instead of the success toast.
									if (jsonObject.getString("status")
											.toString().equals("1")) {
										Toast.makeText(RegisterActivity.this, "验证发送成功", 200).show();
									}else {
										Toast.makeText(RegisterActivity.this, msg, 200).show();
									}
									Log.e(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(RegisterActivity.this, "获取验证码请检查网络", 200)
										.show();
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Volley calls getParams when it builds the request body, so the phone
						// field is read then and not at tap time.
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone_mob", RSAEncrypt.encryptByPrivate(regUserPhoneNum
								.getText().toString()));
						return map;
					}
				};
				queue.add(request);
			} else {
				Toast.makeText(this, "电话号码格式不正确", 200).show();
			}

			break;
		case R.id.reg_confirm_to_reg:
			// The code and password are captured here and reused by getParams, while the phone
			// number is read again from its field when the body is built.
			final String checkCode = regUserCheckcode.getText().toString();
			final String pwd = regUserPwd.getText().toString();
			Log.e("checkcode!!!!!!!" + checkCode);
			if (isConrrectPhoneNum(regUserPhoneNum.getText().toString())) {
				// If either field is empty, no request is sent and no toast appears; the toast
				// below covers only a phone number that fails the pattern.
				if (!checkCode.isEmpty() && !pwd.isEmpty()) {
					String url = "https://api.example/index.php?s=/home/Ajaxiosuserinfo/ios_sub_register_v2/";
					UtfRequest request = new UtfRequest(Request.Method.POST, url,
							new Response.Listener<String>() {

								@Override
								public void onResponse(String response) {
									Log.e("成功返回数据：" + response);
									try {
										JSONObject jsonObject = new JSONObject(
												response);
										String msg = jsonObject.get("msg")
												.toString();
										if (jsonObject.getString("status")
												.toString().equals("1")) {
											// On success the login screen is started and this one
											// is finished, so Back from the login screen does not
											// return here.
											startActivity(new Intent(
													RegisterActivity.this,
													LoginByPwdActivity.class));
											finish();
											Toast.makeText(RegisterActivity.this,
													"注册成功" + msg, 200)
													.show();
										} else {
											Toast.makeText(RegisterActivity.this,
													"注册失败" + msg, 200)
													.show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(RegisterActivity.this,
											"提交失败，请检查网络", 200).show();
								}
							}) {
						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							Map<String, String> map = new HashMap<String, String>();
							map.put("phone_mob",RSAEncrypt.encryptByPrivate( regUserPhoneNum
									.getText().toString()));
							map.put("create_code", RSAEncrypt.encryptByPrivate(checkCode));
							map.put("pwd", RSAEncrypt.encryptByPrivate(pwd));
							map.put("device_tokens", RSAEncrypt.encryptByPrivate(""));
							return map;
						}
					};
					queue.add(request);
				}
			} else {
				Toast.makeText(this, "请输入完整的注册信息", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	// 每秒刷新一次获取验证码按钮的倒计时
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first tick, at time 0, shows 60 and leaves i at 59. The tick at 59 seconds shows
			// 1 and drops i to 0, which restores the label, makes the view tappable and cancels
			// the timer.
			if (msg.what == CHANGE_GETCHECKCODE) {
				regGetCheckcode.setText("重新获取(" + i + ")");
				i--;
				if (i <= 0) {
					regGetCheckcode.setClickable(true);
					regGetCheckcode.setText("获取验证码");
					i = 60;
					timer.cancel();
					timer = null;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread from posting more ticks to the Handler once the screen
		// is gone; timer is null when no countdown is running.
		if (timer!=null) {
			timer.cancel();
		}
		timer = null;
	}
}
