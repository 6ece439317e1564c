/*
 * First step of the password reset: the user types a phone number, and the next button opens
 * ForgetPwdSecondActivity with that number in the userPhoneNum extra, but only when it passes a
 * format check; otherwise a toast asks for a valid number. The back button finishes the screen and
 * the clear button empties the input.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvidex.R;

public class ForgetPwdFirstActivity extends Activity implements View.OnClickListener {
	/** 返回键 */
	private ImageView forgetPwdBack;
	/** 清除手机号 */
	private ImageView clearPhoneNum;
	/** phoneNum */
	private EditText userPhoneNum;
	/** 下一步 */
	private View forgetNext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全面屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd_activity1);
		initView();
		setClickListener();

	}
	private void initView() {
		forgetPwdBack = (ImageView) findViewById(R.id.forgetpwd_back1);
		clearPhoneNum = (ImageView) findViewById(R.id.clear_phone_num_input);
		userPhoneNum = (EditText) findViewById(R.id.forget_user_phone_num);
		forgetNext = findViewById(R.id.forget_next);
	}
	private void setClickListener() {
		forgetNext.setOnClickListener(this);
		clearPhoneNum.setOnClickListener(this);
		forgetNext.setOnClickListener(this);
		forgetPwdBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpwd_back1:
			finish();
			break;

		case R.id.clear_phone_num_input:
			userPhoneNum.setText("");
			break;

		case R.id.forget_next:
			String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，
												// "[3-9]"代表第二位可以为3到9;
												// "\\d{9}"代表后面是可以是0－9的数字，有9位
			if (userPhoneNum.getText().toString().matches(telRegex)) {
				// String.matches must match the whole text, so exactly 11 digits are needed:
				// 13812345678 passes, 12812345678 fails on the second digit, and a 10-digit number
				// fails on length. Spaces or a leading country code also fail.
				Intent intent = new Intent(this, ForgetPwdSecondActivity.class);
				intent.putExtra("userPhoneNum", userPhoneNum.getText()
						.toString());
				startActivity(intent);
			} else
				Toast.makeText(this, "请输入正确格式的电话号码", Toast.LENGTH_SHORT)
						.show();
			break;
		default:
			break;
		}

	}
}
