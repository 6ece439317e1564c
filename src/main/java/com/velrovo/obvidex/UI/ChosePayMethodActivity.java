/*
 * Shows the order number and amount passed in the launching intent and forwards both to the Alipay
 * payment screen when its row is tapped.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.alipay.PayDemoActivity;

public class ChosePayMethodActivity extends Activity implements OnClickListener {
	private TextView orderNumText,priceText;
	private View zhifubaoView,weixinView;
	/**
	 * Holds the launching intent so onClick can forward its extras unchanged.
	 */
	private Intent getExtraIntent;
	private double price;
	private TextView confirmtopay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.prepayforgoods_activity);
		initView();
		setClickListener();

	}

	private void initView() {
		getExtraIntent=getIntent();
		orderNumText=(TextView) findViewById(R.id.prepay_activity_ordernumtext);
		priceText=(TextView) findViewById(R.id.prepay_activity_prepricetext);
		zhifubaoView=findViewById(R.id.zhifubao_fukuan_view);
		weixinView=findViewById(R.id.weixin_fukuan_view);
		getExtraIntent=getIntent();
		orderNumText.setText("订单号："+getExtraIntent.getStringExtra("order_num"));
		// Both values are read as String extras; a missing extra is null and the concatenation
		// shows it as "null".
		priceText.setText("付款金额："+getExtraIntent.getStringExtra("price"));
	}

	private void setClickListener() {
		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zhifubao_fukuan_view:
			
			// Copies order_num and price from the incoming intent as strings, without parsing
			// them, and opens PayDemoActivity with them.
			Intent orderInfoIntent=new Intent();
			orderInfoIntent.putExtra("order_num", getExtraIntent.getStringExtra("order_num"));
			orderInfoIntent.putExtra("price", getExtraIntent.getStringExtra("price"));
			orderInfoIntent.setClass(ChosePayMethodActivity.this, PayDemoActivity.class);
			startActivity(orderInfoIntent);
			break;
		case R.id.weixin_fukuan_view:
			break;
		}
	}

}
