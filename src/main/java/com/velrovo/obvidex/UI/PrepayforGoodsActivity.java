/*
 * Shows an order number and amount passed in the starting intent and lets the user pick a payment
 * method. The two payment rows act as a pair of radio buttons by swapping selected and unselected
 * images, and a click only changes those images.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvidex.R;

/**
 * 选择支付工具界面
 */
public class PrepayforGoodsActivity extends Activity implements OnClickListener {
	/*
	 * 返回按钮
	 */
	private ImageView backImg;
	/*
	 * 支付宝支付按钮
	 */
	private ImageView zhifubaoImg;
	/*
	 * 微信支付按钮
	 */
	private ImageView weixinImg;
	/*
	 * 订单编号文本框
	 */
	private TextView ordernumtext;
	/*
	 * 订单金额
	 */
	private TextView priceText;
	/*
	 * 支付宝支付控件视图
	 */
	private View zhifubaoView;
	/*
	 * 微信支付控件视图
	 */
	private View weixinView;
	/*
	 * 接收启动本界面的Intent对象
	 */
	private Intent getStartIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView; initView then runs before the
		// intent is read because the extras are written straight into its text views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.prepayforgoods_activity);
		initView();
		getStartIntent = getIntent();
		// A missing orderText or priceText extra gives null, which leaves that text view empty.
		ordernumtext.setText(getStartIntent.getStringExtra("orderText"));
		priceText.setText(getStartIntent.getStringExtra("priceText"));

		setClicklistener();
	}

	private void setClicklistener() {
		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		backImg.setOnClickListener(this);
	}

	private void initView() {
		ordernumtext = (TextView) findViewById(R.id.prepay_activity_ordernumtext);
		priceText = (TextView) findViewById(R.id.prepay_activity_prepricetext);
		zhifubaoImg = (ImageView) findViewById(R.id.zhufubao_fukuanimg);
		weixinImg = (ImageView) findViewById(R.id.weixin_fukuanimg);
		zhifubaoView = findViewById(R.id.zhifubao_fukuan_view);
		weixinView = findViewById(R.id.weixin_fukuan_view);
		backImg = (ImageView) findViewById(R.id.prepayforgoods_activity_back);
	}

	@Override
	public void onClick(View view) {
		// Ids without a case fall out of the switch, so only back and the two payment rows react.
		switch (view.getId()) {
		case R.id.prepayforgoods_activity_back:
			finish();
			break;
		case R.id.zhifubao_fukuan_view:// 支付宝支付按钮
			// Marks the tapped method as chosen and the other as not, so exactly one image shows
			// the selected state after either click.
			zhifubaoImg.setImageResource(R.drawable.xuanzhong);
			weixinImg.setImageResource(R.drawable.weixuanzhong);
			break;
		case R.id.weixin_fukuan_view:// 微信支付按钮
			weixinImg.setImageResource(R.drawable.xuanzhong);
			zhifubaoImg.setImageResource(R.drawable.weixuanzhong);
			break;
		}

	}

}
