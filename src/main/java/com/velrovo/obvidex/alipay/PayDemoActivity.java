/*
 * Shows the order number and amount passed in the order_num and price extras, and starts an Alipay
 * payment when the Alipay row is tapped. The blocking PayTask.pay call runs on a new thread. Its
 * result string is posted back with runOnUiThread, where resultStatus 9000 counts as success and
 * any other result is shown raw in the toast.
 */
package com.velrovo.obvidex.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.obvidex.R;

/**
 * 支付宝付款界面：显示订单号和金额，点击支付宝一栏发起支付并显示结果
 */
public class PayDemoActivity extends Activity implements View.OnClickListener {
	private String orderNum;
	private String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prepayforgoods_activity);
		orderNum = getIntent().getStringExtra("order_num");
		price = getIntent().getStringExtra("price");
		((TextView) findViewById(R.id.prepay_activity_ordernumtext)).setText("订单号：" + orderNum);
		((TextView) findViewById(R.id.prepay_activity_prepricetext)).setText("付款金额：" + price);
		findViewById(R.id.zhifubao_fukuan_view).setOnClickListener(this);
		findViewById(R.id.prepayforgoods_activity_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prepayforgoods_activity_back:
			finish();
			break;
		case R.id.zhifubao_fukuan_view:
			// 支付调用耗时，放在子线程中，结果回到主线程显示
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The order string is built from the two extras as they are; if an extra is
					// missing, string concatenation puts the text null in its place.
					final String result = new PayTask(PayDemoActivity.this).pay(
							"out_trade_no=" + orderNum + "&total_fee=" + price, true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Success is a plain substring match on resultStatus={9000} anywhere
							// in the returned text.
							Toast.makeText(PayDemoActivity.this,
									result.contains("resultStatus={9000}") ? "支付成功" : "支付未完成：" + result,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
