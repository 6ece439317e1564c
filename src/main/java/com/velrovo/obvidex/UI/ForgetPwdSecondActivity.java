/*
 * Second step of the password reset: shows the phone number from the userPhoneNum extra, asks the
 * server to send a verification code as soon as the screen opens, and submits the new password
 * with that code. The get-code button requests another code and runs a 60-second countdown, in
 * which a Timer task posts a message each second and handler updates the button text on the main
 * thread. The counter i and the timer field are shared by onClick, handler and onDestroy; handler
 * swaps in a fresh Timer after each countdown. A reset response with status 1 finishes the screen.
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
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 输入验证码，并确认进入修改密码页面 */
public class ForgetPwdSecondActivity extends Activity implements
		View.OnClickListener {
	/** 返回键 */
	private ImageView forgetPwdbackImageView;
	/** 输入手机号码显示 */
	private TextView phoneNum;
	/** 获取验证码 */
	private TextView toGetCheckCode;
	/** 输入验证码 */
	private EditText inputCheckCodeEditText;
	/** 输入重置密码 */
	private EditText pwdInputEditText;
	/** 重置密码 */
	private TextView confirmToReset;
	private Intent getExtraIntent;
	private RequestQueue queue;
	/**
	 * Seconds left in the countdown; shown before each decrement and reset to 60 when it reaches
	 * zero.
	 */
	protected int i = 60;
	/**
	 * Message code that the timer task sends and handler checks.
	 */
	private final int CHANGE_GETCHECKCODE_TIME = 0x01;
	/** 定时器 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全面屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd_activity2);
		// Must run first because sendMessage reads getExtraIntent and queue, which initView sets;
		// the timer is created before the listeners so the first tap can schedule on it.
		initView();
		sendMessage();
		timer = new Timer();
		setClickListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running countdown so no more messages are posted once the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
	}

	/** 重置密码 */
	private void resetPwd() {
		// Both the password and the code must be non-empty; otherwise only a toast is shown and
		// nothing is sent.
		if (!pwdInputEditText.getText().toString().isEmpty()
				&& !inputCheckCodeEditText.getText().toString().isEmpty()) {
			String url = "https://api.example/index.php?s=/home/Ajaxiosuserinfo/find_password/";
			UtfRequest request = new UtfRequest(Method.POST, url,
					new Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								// The server's msg text is shown whatever the status; only status
								// 1 closes the screen.
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("msg"), 200).show();
								if (jsonObject.getString("status").equals("1")) {
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(ForgetPwdSecondActivity.this,
									"提交失败，请检查网络", 200).show();
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String,String>();
					// Only the phone number goes through RSAEncrypt; the password and code are
					// sent as typed, read when Volley builds the body.
					params.put("phone_mob", RSAEncrypt
									.encryptByPrivate(getExtraIntent	
											.getStringExtra("userPhoneNum")
											.toString()));
					params.put("pwd", pwdInputEditText.getText().toString());
					params.put("create_code", inputCheckCodeEditText.getText()
							.toString());

					return params;
				}

			};
			queue.add(request);
		} else {
			Toast.makeText(ForgetPwdSecondActivity.this, "输入信息不正确", 200)
					.show();
		}

	}

	/** 向指定手机号发送验证码 */
	private void sendMessage() {
		String sendBackUrl = "https://api.example/index.php?s=/home/Ajaxiosuserinfo/ios_change_phone/";
		UtfRequest request = new UtfRequest(Method.POST, sendBackUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("response:" + response);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							// msg is read as a JSON object; if it arrives as a plain string,
							// getJSONObject throws, the exception is caught, and no toast appears.
							Toast.makeText(
									getApplicationContext(),
									jsonObject.getJSONObject("msg").toString(),
									200).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_mob", RSAEncrypt
						.encryptByPrivate(getExtraIntent.getStringExtra(
								"userPhoneNum").toString()));
				return params;
			}
		};
		queue.add(request);
	}

	private void initView() {
		getExtraIntent = getIntent();
		confirmToReset = (TextView) findViewById(R.id.confirm_reset_pwd);
		forgetPwdbackImageView = (ImageView) findViewById(R.id.forget_pwd_back2);
		phoneNum = (TextView) findViewById(R.id.forget_pwd_getphone);
		toGetCheckCode = (TextView) findViewById(R.id.forget_pwd_getcheckcode);
		inputCheckCodeEditText = (EditText) findViewById(R.id.forget_pwd_checkcode_input);
		pwdInputEditText = (EditText) findViewById(R.id.forget_pwd_reset_input);
		phoneNum.setText(getExtraIntent.getStringExtra("userPhoneNum"));
		queue = Volley.newRequestQueue(this);

	}

	private void setClickListener() {
		forgetPwdbackImageView.setOnClickListener(this);
		toGetCheckCode.setOnClickListener(this);
		confirmToReset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_back2:// 返回
			finish();
			break;

		case R.id.forget_pwd_getcheckcode:// 获取验证码
			// Disabled until the countdown ends, so repeated taps cannot schedule more tasks on
			// the same timer.
			toGetCheckCode.setClickable(false);
			sendMessage();
			// Delay 0 and period 1000 ms mean the first tick fires at once and shows 60, then 59,
			// and so on; the 60th tick shows 1 and brings i to 0, ending the countdown about 59
			// seconds after the tap.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The task runs on the timer's own thread, so the UI change is handed to
					// handler instead of being done here.
					handler.sendEmptyMessage(CHANGE_GETCHECKCODE_TIME);
				}
			}, 0, 1000);
			break;

		case R.id.confirm_reset_pwd:// 确认密码重置
			resetPwd();
			break;

		default:
			break;
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_GETCHECKCODE_TIME) {
				toGetCheckCode.setText("重新获取(" + i + ")");
				i--;
				if (i <= 0) {
					toGetCheckCode.setClickable(true);
					i = 60;
					// 倒计时结束，停止计时任务
					timer.cancel();
					// A cancelled Timer cannot take new tasks, so a new one is made for the next
					// tap.
					timer = new Timer();
				}
			}
		}
	};
}
