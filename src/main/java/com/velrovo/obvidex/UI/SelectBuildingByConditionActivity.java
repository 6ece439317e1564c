/*
 * Shows a building filter screen with area, building type and audience options and six range seek
 * bars, and fetches the filter ranges from the server when it is created. onCreate binds the
 * views, builds the request queue and the three result lists, and only then calls getParam, whose
 * response listener appends to those lists. Each data entry from index 5 on adds its mpk_id, its
 * raw interval text and a map of the interval's first and second values, so the three lists stay
 * aligned by position.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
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
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.SeekBarPressure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBuildingByConditionActivity extends Activity implements
		View.OnClickListener {

	private TextView noArea;
	private TextView wuhouArea;
	private TextView jinjiangArea;
	private TextView jinniuArea;
	private TextView qingyanArea;
	private TextView chenghuaArea;
	private TextView noBuildingType;
	private TextView elevatorBuilding;
	private ImageView elevatorBuildingHengBiao;
	private TextView upscaleBuilding;
	private TextView otherBuildingType;
	private TextView noAudiences;
	private TextView whiteCollarAudiences;
	private TextView creamAudiences;
	private TextView studentAudiences;
	private ImageView titleBackIcon;
	private SeekBarPressure buildingPriceSeekBar;
	private SeekBarPressure buildingPeopleSeekBar;
	private SeekBarPressure buildingNumSeekBar;
	private SeekBarPressure buildingUnitNumSeekBar;
	private SeekBarPressure buildingYearSeekBar;
	private SeekBarPressure buildingFloorSeekBar;
	private ImageView noBuildingTypeHengbiao;
	private ImageView otherBuildingTypeHengbiao;
	private ImageView upscaleBuildingHengbiao;
	private RequestQueue queue;
	/**
	 * Holds the mpk_id of each fetched entry; position k here matches position k in textvalue and
	 * interval.
	 */
	private ArrayList<String> mpk_id;
	/**
	 * Holds each entry's interval array as the JSON text that getString returns for it.
	 */
	private ArrayList<String> textvalue;
	/**
	 * Holds one map per entry, with keys minValue and maxValue taken from interval elements 0 and
	 * 1.
	 */
	private ArrayList<Map<String, String>> interval;
	private String floorMin;
	private String floorMax;
	private String priceMin;
	private String priceMax;
	private String buildingNumMin;
	private String buildingNumMax;
	private String yearMin;
	private String yearMax;
	private String unitNumMin;
	private String unitNumMax;
	private String peopleMin;
	private String peopleMax;
	// 物业费
	private int wuyefeiMin;
	private int wuyefeiMax;
	// 现在交价
	private int xianzaijunjiaMin;
	private int xianzaijunjiaMax;
	// 入住时间
	private int ruzhushijianMin;
	private int ruzhushijianMax;
	// 社区规模
	private int shequguimoMin;
	private int shequguimoMax;
	// 租金
	private int zujinMin;
	private int zujinMax;
	private SeekBarPressure.OnSeekBarChangeListener onSeekBarChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
		// Requested before setContentView because the framework rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_building_by_condition);
		init();
		// The queue and the lists have to exist before getParam, since the request and its
		// listener use them.
		queue = Volley.newRequestQueue(this);
		mpk_id = new ArrayList<String>();
		textvalue = new ArrayList<String>();
		interval = new ArrayList<Map<String, String>>();
		getParam();
	}

	private void init() {

		titleBackIcon = (ImageView) findViewById(R.id.select_by_condition_back);

		noArea = (TextView) findViewById(R.id.no_condition_area);
		wuhouArea = (TextView) findViewById(R.id.wuhou_condition_area);
		jinjiangArea = (TextView) findViewById(R.id.jinjiang_condition_area);
		jinniuArea = (TextView) findViewById(R.id.jinniu_condition_area);
		qingyanArea = (TextView) findViewById(R.id.qingyang_condition_area);
		chenghuaArea = (TextView) findViewById(R.id.chenghua_condition_area);

		noBuildingType = (TextView) findViewById(R.id.no_condition_building_type);
		elevatorBuilding = (TextView) findViewById(R.id.condition_building_type_elevator_apartment);
		upscaleBuilding = (TextView) findViewById(R.id.condition_building_type_upscale_neighborhoods);
		otherBuildingType = (TextView) findViewById(R.id.condition_building_type_3);

		noAudiences = (TextView) findViewById(R.id.no_type_audiences);
		whiteCollarAudiences = (TextView) findViewById(R.id.white_collar_type_audiences);
		creamAudiences = (TextView) findViewById(R.id.cream_type_audiences);
		studentAudiences = (TextView) findViewById(R.id.student_type_audiences);

		// 滑块控件绑定
		buildingPriceSeekBar = (SeekBarPressure) findViewById(R.id.seekbar_building_price);
		buildingPeopleSeekBar = (SeekBarPressure) findViewById(R.id.seekbar_building_people);
		buildingNumSeekBar = (SeekBarPressure) findViewById(R.id.seekbar_building_num);
		buildingUnitNumSeekBar = (SeekBarPressure)findViewById(R.id.seekbar_unit_num);
		buildingYearSeekBar = (SeekBarPressure) findViewById(R.id.seekbar_building_year);
		buildingFloorSeekBar = (SeekBarPressure)findViewById(R.id.seekbar_floor_num);
	}

	private void getParam() {
		String url = "http://api.example/index.php?s=/home/Ajaxiosgoods/ios_getparam/";
		UtfRequest request = new UtfRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley delivers this listener on the main thread, so the lists are only
						// changed there.
						Log.e("getparam成功返回：" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray array = jsonObject.getJSONArray("data");
							// The loop starts at index 5, so the first five entries of data never
							// reach the lists. With a length of 8, only indices 5, 6 and 7 are
							// read; a length of 5 or less adds nothing.
							for (int i = 5; i < array.length(); i++) {
								Map<String, String> map = new HashMap<String, String>();
								// getString(0) and getString(1) throw JSONException if an entry's
								// interval has fewer than two elements, which ends the loop.
								// Entries added before that stay in the lists, still aligned,
								// because nothing is added until both values and mpk_id are read.
								map.put("minValue", array.getJSONObject(i)
										.getJSONArray("interval").getString(0));
								map.put("maxValue", array.getJSONObject(i)
										.getJSONArray("interval").getString(1));
								mpk_id.add(array.getJSONObject(i).getString(
										"mpk_id"));
								textvalue.add(array.getJSONObject(i).getString(
										"interval"));
								interval.add(map);
								Log.e(array.getJSONObject(i).getString(
										"media_key"));
								Log.e(array.getJSONObject(i).getString("mpk_id"));
								Log.e(array.getJSONObject(i)
										.getJSONArray("interval").getString(0));
								Log.e(array.getJSONObject(i)
										.getJSONArray("interval").getString(1));
							}
							Log.e("array.lenth():" + array.length());
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("getparam Json e:" + e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or server error only a log line is written, and the lists
						// stay empty.
						Log.e("getparam失败返回：" + error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The region id goes through RSAEncrypt.encryptByPrivate like the other request
				// values and is the only body parameter.
				map.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * onClick has an empty body, so clicks delivered to this listener do nothing.
	 */
	@Override
	public void onClick(View v) {
	}
}
