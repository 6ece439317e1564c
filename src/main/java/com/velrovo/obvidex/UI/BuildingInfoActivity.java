/*
 * Shows one building's details. It reads the goods, region, industry and project values from the
 * launching intent and posts them, with the application's user id, each passed through
 * RSAEncrypt.encryptByPrivate. It then fills the fragment container with a BuildingInfoFragment
 * built from the reply. A progress dialog covers the wait, and NoNetFragment takes the container
 * when the device is offline or the request fails. While getNetSeccess is false, tapping the
 * container sends the request again.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Fragment.BuildingInfoFragment;
import com.velrovo.obvidex.Fragment.NoNetFragment;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.NetConnectionStateUtil;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingInfoActivity extends Activity implements View.OnClickListener{

	private ImageView buildingInfoBackImag;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private BuildingInfoFragment buildingInfoFragment;
	private MyObviDexApplication application;
	private RequestQueue queue;
	private TextView buildingInfoTitle;
	private String projectName;

	private String goodsId;
	private String regionId;
	private String userId;
	private NoNetFragment noNetFragment;
	private String industryId;
	private ArrayList<Map<String, String>> buildingInfoList;
	/**
	 * Flat string map handed to BuildingInfoFragment; it is rebuilt from scratch on each reply
	 * that parses.
	 */
	private Map<String, String> buildingDetailNum;
	private View fragmentView;
	private Bitmap[] bitmaps;
	private Intent intent;
	private ProgressDialog dialog;
	/**
	 * Set true as soon as a reply arrives and set false again if parsing it throws. The
	 * container's click handler retries only while it is false.
	 */
	private boolean getNetSeccess=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.buildinginfo_activity);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载...");
		// Not cancelable, so the dialog stays until the offline check, a reply or an error
		// listener dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		initView();
		setClickListener();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		application = (MyObviDexApplication) getApplication();
		buildingInfoTitle = (TextView) findViewById(R.id.buildinginfo_title_text);
		buildingInfoBackImag = (ImageView) findViewById(R.id.buildinginfo_back);

		fragmentManager = getFragmentManager();
		noNetFragment = new NoNetFragment();
		buildingInfoList = new ArrayList<Map<String, String>>();

		intent = getIntentExtra();
		goodsId = intent.getStringExtra("goods_id");
		regionId = intent.getStringExtra("region_id");
		industryId = intent.getStringExtra("industry_id");
		Log.e(industryId);
		projectName = intent.getStringExtra("project_name");
		buildingInfoTitle.setText(projectName);
		bitmaps = new Bitmap[3];
		// One Volley queue per activity instance; every retry adds its request to this same queue.
		queue = Volley.newRequestQueue(this);
		// 加载未成功时点击重新请求数据
		fragmentView = findViewById(R.id.buildinginfo_activity_fragment);
		fragmentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e("fragmentView is clicking.....");
				// Each tap while no reply has parsed shows the dialog again and adds another
				// request, so quick repeated taps can queue several requests.
				if (getNetSeccess==false) {
					dialog.show();
					setFrgment();
				}			
			}
		});

		// The offline check runs first, but setFrgment still sends the request. If the request
		// then fails, the error listener puts NoNetFragment in place again.
		setNoNetFragment();
		setFrgment();

	}

	/**
	 * 获取启动本页面的Intent
	 */
	private Intent getIntentExtra() {
		return getIntent();
	}

	/**
	 * 没网的时候显示这个fragment
	 */
	public void setNoNetFragment() {
		// A transaction is begun every time but committed only when offline. When online it is
		// dropped, and the dialog stays up for the request.
		transaction = fragmentManager.beginTransaction();
		if (!NetConnectionStateUtil.NetConnection(this)) {
			transaction.replace(R.id.buildinginfo_activity_fragment,
					noNetFragment);
			transaction.commit();
			dialog.dismiss();
		}

	}

	/**
	 * 初始化fragment
	 */
	private void setFrgment() {
		// POST whose form fields come from the overridden getParams. Volley delivers both
		// listeners on the main thread, so they can touch the dialog and fragments directly.
		UtfRequest request = new UtfRequest(Request.Method.POST,
				"https://media-service.example/index.php?s=/home/Ajaxiosgoods/ios_getgoodsinfo/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("查询楼宇详情返回:" + response);
						try {
							// Marked before parsing, so a reply counts as success unless a
							// JSONException below resets the flag.
							getNetSeccess=true;
							dialog.dismiss();
							JSONObject jsonObject = new JSONObject(response);
							JSONObject dataObject=null;

							// getJSONObject and getJSONArray throw JSONException when a key is
							// missing or has another type, which sends control to the catch block.
							dataObject = jsonObject.getJSONObject("data");
							JSONArray totalArray = jsonObject
							.getJSONArray("list_time");
							// Index 0 is read here, so an empty list_time already throws.
							Log.e("week_time1:" +totalArray.getJSONObject(0).getString("week_time"));
							buildingDetailNum = new HashMap<String, String>();

							// The left-hand keys are the names BuildingInfoFragment receives; the
							// right-hand strings are the field names read from the reply's data
							// object.
							buildingDetailNum.put("price",
									dataObject.getString("574895_key"));
							buildingDetailNum.put("project_name",
									dataObject.getString("project_name"));
							buildingDetailNum.put("address",
									dataObject.getString("address"));
							buildingDetailNum.put("building_num",
									dataObject.getString("total"));
							buildingDetailNum.put("building_area",
									dataObject.getString("574888_key"));
							buildingDetailNum.put("rent_price",
									dataObject.getString("574920_key"));
							buildingDetailNum.put("building_zone",
									dataObject.getString("574889_key"));
							buildingDetailNum.put("building_scale",
									dataObject.getString("574896_key"));
							buildingDetailNum.put("building_type",
									dataObject.getString("574890_key"));
							buildingDetailNum.put("firsttime",
									dataObject.getString("574897_key"));
							buildingDetailNum.put("manegement_fee",
									dataObject.getString("574892_key"));
							buildingDetailNum.put("building_direction",
									dataObject.getString("574894_key"));
							buildingDetailNum.put("building_direction",
									dataObject.getString("574894_key"));
							// Each image path is appended to a fixed host prefix, so an image_1
							// value of "a/b.jpg" becomes that prefix followed by "a/b.jpg".
							buildingDetailNum.put("img_url1",
									"http://media-service.example/"+dataObject.getString("image_1"));
							buildingDetailNum.put("img_url2",
									"http://media-service.example/"+dataObject.getString("image_2"));
							buildingDetailNum.put("img_url3",
									"http://media-service.example/"+dataObject.getString("image_3"));											

							// Exactly four week entries are read, indices 0 to 3. A list_time with
							// fewer than four throws JSONException and no fragment is shown, while
							// any extra entries are ignored.
							buildingDetailNum.put("date_week1",totalArray.getJSONObject(0).getString("week_time"));
							buildingDetailNum.put("date_week2",totalArray.getJSONObject(1).getString("week_time"));
							buildingDetailNum.put("date_week3",totalArray.getJSONObject(2).getString("week_time"));
							buildingDetailNum.put("date_week4",totalArray.getJSONObject(3).getString("week_time"));

							buildingDetailNum.put("access_num1",totalArray.getJSONObject(0).getString("qty"));
							buildingDetailNum.put("access_num2",totalArray.getJSONObject(1).getString("qty"));
							buildingDetailNum.put("access_num3",totalArray.getJSONObject(2).getString("qty"));
							buildingDetailNum.put("access_num4",totalArray.getJSONObject(3).getString("qty"));
							buildingDetailNum.put("current_num1", totalArray.getJSONObject(0).getString("select"));
							Log.e("=======================" + totalArray.getJSONObject(0).getString("select"));
							buildingDetailNum.put("current_num2",totalArray.getJSONObject(1).getString("select"));
							Log.e("=======================" + totalArray.getJSONObject(3).getString("select"));
							buildingDetailNum.put("current_num3",totalArray.getJSONObject(2).getString("select"));
							Log.e("=======================" + totalArray.getJSONObject(2).getString("select"));
							buildingDetailNum.put("current_num4",totalArray.getJSONObject(3).getString("select"));
							Log.e("=======================" + totalArray.getJSONObject(3).getString("select"));
							// A committed transaction cannot be reused, so a fresh one is begun
							// for the replace.
							transaction = fragmentManager.beginTransaction();

							// commitAllowingStateLoss lets the replace go through even when the
							// reply arrives after the activity has saved its state, where commit
							// would throw.
							transaction
							.replace(
									R.id.buildinginfo_activity_fragment,
									new BuildingInfoFragment(
											BuildingInfoActivity.this,
											buildingDetailNum))
							.commitAllowingStateLoss();
						} catch (JSONException e) {
							// 数据不全时允许点击重新请求
							getNetSeccess=false;
							// The container keeps whatever it showed before, and the dialog was
							// already dismissed above, so the user sees no error view; a tap on
							// the container retries.
							e.printStackTrace();
							Log.e(e.toString());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or server error shows NoNetFragment. getNetSeccess is left
						// unchanged, so after an early failure, taps on the container still retry.
						transaction = fragmentManager.beginTransaction();
						transaction.replace(
								R.id.buildinginfo_activity_fragment,noNetFragment);
						transaction.commitAllowingStateLoss();
						dialog.dismiss();
					}
				}) {
			// Volley calls this when building the POST body. Each value goes through
			// RSAEncrypt.encryptByPrivate, and user_id is read from the application object at send
			// time rather than from the intent.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("goods_id",RSAEncrypt.encryptByPrivate(goodsId));
				map.put("user_id",RSAEncrypt.encryptByPrivate(application.getUser_id()));
				map.put("industry_id",RSAEncrypt.encryptByPrivate(industryId));
				map.put("region_id",RSAEncrypt.encryptByPrivate(regionId));
				return map;
			};
		};
		// Sending is asynchronous: setFrgment returns at once, and the result arrives later in one
		// of the listeners above.
		queue.add(request);
	}
	
	private void setClickListener() {
		buildingInfoBackImag.setOnClickListener(BuildingInfoActivity.this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buildinginfo_back:
			// Reports RESULT_CANCELED to a caller that started this activity for a result, then
			// closes it.
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}

	}
}
