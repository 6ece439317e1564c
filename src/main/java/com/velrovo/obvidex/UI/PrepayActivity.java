/*
 * Builds an order from the cart and hands it to the payment screen. onCreate takes the dates and
 * goods lists from static fields of ShoppingCarActivity, so that screen must have filled them
 * first; initView reads the item count and industry id from the starting intent and shows the
 * total and deposit. The confirm button calls createOrder, which posts the goods grouped by date
 * with user, industry, phone and message fields, and on reply starts PayDemoActivity with the
 * returned order number and the deposit amount.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.adapter.PrepayExpandlistviewAdapter;
import com.velrovo.obvidex.alipay.PayDemoActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.InputDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预支付页面 生成订单
 */
public class PrepayActivity extends Activity implements OnClickListener {
	/*
	 * 后退按钮
	 */
	private ImageView backImag;
	/*
	 * 修改电话按钮
	 */
	private ImageView changeTel;

	/**
	 * Free-text message sent as the msg field of the order.
	 */
	private EditText shaoHuaEdit;

	/**
	 * tel holds the contact number; createOrder reads it when the request body is built, so an
	 * edit made through the phone dialog is what gets sent.
	 */
	private TextView professionText, tel, totalPriceText, preprice,
			toPrePayText;
	/*
	 * 商品列表显示界面
	 */
	private ExpandableListView expandableListView;
	/*
	 * 商品适配器
	 */
	private PrepayExpandlistviewAdapter adapter;
	/*
	 * 从购物车传过来的商品列表数据
	 */
	private ArrayList<ArrayList<Map<String, String>>> goodsList;
	/*
	 * 购物车中商品的日期列表
	 */
	private ArrayList<String> weekList;
	/*
	 * 接收来自购物车的Intent对象
	 */
	private Intent getExtraIntent;

	private MyObviDexApplication application;
	// 当前总个数
	private int totalNum = 0;
	// 当前总价格
	private int totalPrice = 0;

	private RequestQueue queue;


	// 获取行业ID
	private String industryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prepay_actitivty);
		// Both lists are shared static state from the cart screen; they must be read before
		// initView, which passes them to the adapter, and index i of goodsList holds the goods for
		// the date at index i of weekList.
		weekList = ShoppingCarActivity.week_list;
		goodsList = ShoppingCarActivity.list;
		Log.e("weeklist,size:" + weekList.size());
		Log.e("weeklist,size:" + goodsList.size());
		initView();
		// 为ExpandListView关联数据适配器
		expandableListView.setAdapter(adapter);
		// 设置监听事件
		setClickListener();
	}

	private void createOrder() {
		String url = "https://api.example/index.php?s=/home/Ajaxiosorder/create_order/";
		UtfRequest utfRequest = new UtfRequest(Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// 未检验code返回值是否正确。
				Log.e("生成订单成功返回：" + response);
				// A reply without a data object or order_sn throws JSONException, which is only
				// printed, so the payment screen is not opened.
				try {
					Log.e("~~~~~~~~~~~~~~~~~~~~~:" + totalNum);
					JSONObject json = new JSONObject(response);
					Intent intent = new Intent();
					// The price passed on is the deposit, 10 per item, matching the text shown in
					// initView: 3 items send "30".
					intent.putExtra("price", totalNum * 10 + "");
					intent.putExtra("order_num", json.getJSONObject("data").getString("order_sn"));
					intent.setClass(PrepayActivity.this, PayDemoActivity.class);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(error.toString());
			}
		}) {
			protected Map<String, String> getParams() throws AuthFailureError {

				JSONObject json = new JSONObject();

				Log.e("goodsList.size()::::::::" + goodsList.size());
				// Groups goods ids by date into one JSON object keyed by each weekList entry;
				// goodsList needs at least as many groups as weekList. For dates d1 and d2 with
				// goods 5, 7 and 9 it yields {"d1":[5,7],"d2":[9]}, and a repeated date overwrites
				// the earlier array.
				for (int i = 0; i < weekList.size(); i++) {
					// 每个日期单独一个商品数组
					JSONArray array = new JSONArray();
					for (int j = 0; j < goodsList.get(i).size(); j++) {
						array.put(goodsList.get(i).get(j).get("goods_id"));
						Log.e(goodsList.get(i).get(j).get("goods_id"));
					}
					try {
						json.put(weekList.get(i), array);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				Log.e("商品总数：" + totalNum + "     商品总价：" + totalPrice);
				Log.e(json.toString());
				Map<String, String> map = new HashMap<String, String>();
				map.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				map.put("user_id", RSAEncrypt.encryptByPrivate(application.getUser_id()));
				map.put("industry_id", RSAEncrypt.encryptByPrivate(industryId));
				map.put("phone", RSAEncrypt.encryptByPrivate(tel.getText().toString()));
				map.put("msg", RSAEncrypt.encryptByPrivate(shaoHuaEdit.getText().toString()));
				// The grouped goods go Base64-encoded, while every other field goes through
				// RSAEncrypt.encryptByPrivate.
				map.put("json", Base64EncodeUtils.Base64Encode(json.toString()));
				map.put("coupon", RSAEncrypt.encryptByPrivate(""));
				return map;
			};
		};
		queue.add(utfRequest);
	}

	private void initView() {
		application = (MyObviDexApplication) getApplication();
		backImag = (ImageView) findViewById(R.id.prepay_activity_back);
		changeTel = (ImageView) findViewById(R.id.change_tel_img);
		professionText = (TextView) findViewById(R.id.prepay_activity_profession);
		tel = (TextView) findViewById(R.id.prepayactivity_teltext);
		totalPriceText = (TextView) findViewById(R.id.prepay_activity_totalpricetext);
		preprice = (TextView) findViewById(R.id.prepay_activity_prepricetext);
		toPrePayText = (TextView) findViewById(R.id.confirmto_prepay);
		expandableListView = (ExpandableListView) findViewById(R.id.prepay_activity_expandlistview);
		shaoHuaEdit = (EditText) findViewById(R.id.shaohua_edittext);

		adapter = new PrepayExpandlistviewAdapter(PrepayActivity.this, weekList,
				goodsList);

		getExtraIntent = getIntent();
		// parseInt throws if the totalnum extra is missing or not a number, so the starting intent
		// must carry it as a decimal string.
		totalNum = Integer.parseInt(getExtraIntent.getStringExtra("totalnum"));
		industryId = getExtraIntent.getStringExtra("industry_id");
		queue = Volley.newRequestQueue(this);

		// Both amounts come from the item count alone: 3 items show a total of 474 and a deposit
		// of 30.
		totalPriceText.setText("合计：" + totalNum * 158);
		preprice.setText("定金：" + totalNum * 10);
	}

	private void setClickListener() {
		backImag.setOnClickListener(this);
		changeTel.setOnClickListener(this);
		toPrePayText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_tel_img:
			final InputDialog dialog = new InputDialog(this, "请输入电话号码");
			dialog.show();
			dialog.confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Same 11-digit rule as the profile screen: the whole entry must be 1, then 3
					// to 9, then nine digits; a valid number replaces tel and closes the dialog,
					// anything else keeps it open.
					if (dialog.content.getText().toString().matches("[1][3-9]\\d{9}")) {
						tel.setText(dialog.content.getText().toString());
						dialog.dismiss();
					} else {
						Toast.makeText(PrepayActivity.this, "请输入正确格式的电话号码", 100)
								.show();
					}

				}
			});

			break;
		case R.id.confirmto_prepay:
			createOrder();
			break;
		case R.id.prepay_activity_back:
			finish();
			break;
		default:
			break;
		}

		
	}
}
