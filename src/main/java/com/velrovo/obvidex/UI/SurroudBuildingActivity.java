/*
 * Shows an AMap map and, each time a coordinate is chosen, posts it with an industry id to a
 * server, then shows how many buildings were found nearby. A coordinate can come from a location
 * fix, from an address returned by InputAdressActivity, or from the map centre after the camera
 * stops. Each source writes lat/lng and calls getTotalBuildingDefalut. The activity forwards its
 * lifecycle calls to the MapView, and the check-result button hands the latest coordinate and
 * industry id to ToBuyActivity.
 */
package com.velrovo.obvidex.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SurroudBuildingActivity extends Activity implements
LocationSource, AMapLocationListener,
View.OnClickListener,AMap.OnCameraChangeListener{
	private MapView mapView;
	private AMap aMap;
	private ImageView backImageView;
	private ImageView clearSearchContent;
	private TextView inputAddressTextView,clickToInputAdress,totalBuildingNum;
	private ImageView mapSearchImageView;
	private TextView currentAddressTextView,toCheckResult;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Latest chosen coordinate; whichever source wrote last is what gets counted and passed to
	 * ToBuyActivity, and both stay 0.0 until a position arrives.
	 */
	private double lat,lng;
	private Intent intent;
	/**
	 * Stays null when the launching intent has no industry_id; JSONObject.put with a null value
	 * then leaves the key out of the request.
	 */
	private String industryId;
	private RequestQueue queue;
	/**
	 * Holds the encoded body between getTotalBuildingDefalut and the request's getParams.
	 */
	private String arrayParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
        getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView, or Android throws instead of
		// removing the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.surroudbuildingactivity);
		mapView = (MapView)findViewById(R.id.surrouding_buliding_mapview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		Log.e(getIntent().getStringExtra("industry_id"));
		// init must come before setClickListener, because the listeners are attached to views that
		// init looks up.
		init();
		setClickListener();
	}
	private void getStartIntent() {
		intent = getIntent();
		// A missing extra leaves industryId as it was, so it is null on first launch.
		if (intent.getStringExtra("industry_id") != null) {
			industryId = intent.getStringExtra("industry_id");
		}
	}
	/**
	 * Coordinates are sent as strings, so lat 31.2 becomes "31.2", next to the fixed zindex, week
	 * and region_id values. The JSON text is passed through Base64EncodeUtils.Base64Encode and
	 * sent as the single form field "json".
	 */
	private void getTotalBuildingDefalut(double lat,double lng) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("lng", lng+"");
			jsonObject.put("lat", lat+"");
			jsonObject.put("zindex", "2000");
			jsonObject.put("week", "1");
			jsonObject.put("region_id", "358");
			jsonObject.put("industry_id",industryId );
			Log.e("arayyParams:"+jsonObject.toString());
			arrayParams = Base64EncodeUtils.Base64Encode(jsonObject.toString());
			Log.e(arrayParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UtfRequest request = new UtfRequest(Method.POST,
				"http://server.example/index.php?s=/home/Ajaxiosgoods/ios_getgoodsbyzindextotal/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("查询周围楼宇成功："+ response);
						try {
							// Expects a body like {"data":{"total":12}}, which shows "为你找到12个楼宇".
							// getString also accepts a number, and a missing key lands in the
							// catch, leaving the old text.
							JSONObject rootObject = new JSONObject(response);
							JSONObject data = rootObject.getJSONObject("data");
							String msg = data.getString("total");
							totalBuildingNum.setText("为你找到" +msg+"个楼宇");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, so the total shown stays unchanged.
						Log.e("查询周围楼宇失败："+error);

					}
				}
		) 
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError 
			{  
				Map<String, String> map = new HashMap<String, String>();  
				map.put("json", arrayParams);
				return map;  
			}  
		};
		// The request runs in the background, and its listeners are called on the main thread, so
		// they may set the TextView directly.
		queue.add(request);
}
	@SuppressLint("CutPasteId")
	private void init() {
		// The null check makes setUpMap run only once for this map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		
		backImageView = (ImageView)findViewById(R.id.map_back);
		clearSearchContent = (ImageView)findViewById(R.id.clear_search_concent);
		inputAddressTextView = (TextView)findViewById(R.id.click_to_input);
		mapSearchImageView = (ImageView)findViewById(R.id.map_search_icon);
		currentAddressTextView = (TextView)findViewById(R.id.map_cuurent_address);
		toCheckResult = (TextView)findViewById(R.id.click_to_see);
		// Uses the same view id as inputAddressTextView, so both fields hold one TextView; the
		// CutPasteId suppression on init covers this.
		clickToInputAdress = (TextView)findViewById(R.id.click_to_input);
		totalBuildingNum = (TextView)findViewById(R.id.location_activity_map_total_building);
		getStartIntent();
		// Every count request goes through this queue, so it must exist before the first location
		// fix or camera stop triggers one.
		queue = Volley.newRequestQueue(this);
	}
	private void setClickListener() {
		backImageView.setOnClickListener(this);
		clearSearchContent.setOnClickListener(this);
		inputAddressTextView.setOnClickListener(this);
		mapSearchImageView.setOnClickListener(this);
		toCheckResult.setOnClickListener(this);
	}
    private void setUpMap() {
    	// Registering as LocationSource makes the map call activate and deactivate to start and
    	// stop positioning.
    	aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnCameraChangeListener(this);
    	MyLocationStyle locationStyle = new MyLocationStyle();
    	locationStyle.myLocationIcon(BitmapDescriptorFactory
    			.fromResource(R.drawable.map_center_point));// 设置小蓝点的图标
    	// A fully transparent stroke and fill hide the accuracy circle, leaving only the centre
    	// icon.
    	locationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
    	locationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
    	UiSettings uiSettings = aMap.getUiSettings();
    	uiSettings.setZoomControlsEnabled(false);
    	uiSettings.setMyLocationButtonEnabled(true);
    	uiSettings.setLogoPosition(1);
    	aMap.setMyLocationStyle(locationStyle);
    	aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
    	aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    	aMap.setMyLocationType(1);// 设置定位的类型为定位模式
	}
    /**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stopping location here means no fixes arrive while paused; because deactivate nulls the
		// client, a later activate builds a new one.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The client is usually already null here after deactivate ran in onPause.
		if(null != mlocationClient){
			mlocationClient.onDestroy();
		}
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null mListener means positioning was deactivated, so late fixes are dropped.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				lat = amapLocation.getLatitude();
				lng = amapLocation.getLongitude();
				getTotalBuildingDefalut(lat, lng);
				// District and street are joined with no separator.
				currentAddressTextView.setText(new StringBuilder().append(amapLocation.getDistrict())
										       .append(amapLocation.getStreet()).toString());
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr"+errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built only once per activation; a repeat call while active only replaces
		// mListener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mLocationOption.setInterval(600000);//设置间隔为10min更新一次
			// The options must be set before startLocation for the interval and accuracy mode to
			// apply.
			mlocationClient.setLocationOption(mLocationOption);
			// 此方法为每隔固定时间会发起一次定位请求，在合适时间调用stopLocation()方法来取消定位请求
			// 在定位结束后，在合适的生命周期调用onDestroy()方法
			mlocationClient.startLocation();//启动定位
		}
	}
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		// Resetting to null lets the next activate create and start a fresh client.
		mlocationClient = null;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_back:
			finish();
			break;
		case R.id.clear_search_concent:
			// Only the prompt text is reset; lat/lng and the shown total keep their last values.
			inputAddressTextView.setText("点击输入地址");
			break;
		case R.id.click_to_input:
			// onActivityResult tests the result code, not this request code 1.
			startActivityForResult(new Intent(this, InputAdressActivity.class), 1);
			break;
		case R.id.click_to_see://进入ToBuyActivity
			Log.e(""+lng);
			Intent startToBuyActivityIntent = new Intent();
			// Values go out as strings; with no position yet they read "0.0".
			startToBuyActivityIntent.putExtra("lng", lng+"");//把lng,lat和industryId传给填写订单页面
			startToBuyActivityIntent.putExtra("lat", lat+"");
			startToBuyActivityIntent.putExtra("industryId", industryId);
			startToBuyActivityIntent.setClass(this, ToBuyActivity.class);
			startActivity(startToBuyActivityIntent);
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects InputAdressActivity to return result code 1 with the extras inputAdd, lat and
		// long; a missing coordinate reads as 0.
		if (resultCode == 1) {
			// 返回结果的地址所在
			currentAddressTextView.setText(data.getStringExtra("inputAdd"));
			lat = data.getDoubleExtra("lat", 0);
			lng = data.getDoubleExtra("long", 0);
			LatLng latLng = new LatLng(lat, lng);
            // Centres the map on the returned address before recounting there.
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            getTotalBuildingDefalut(lat, lng);
			Log.e(data.getStringExtra("inputAdd"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onCameraChange(CameraPosition position) {
		// Runs repeatedly while the map moves and only logs the centre; recounting waits for
		// onCameraChangeFinish.
		LatLng latLng = position.target;
		Log.e("当前位置的中心点坐标：lat:"+latLng.latitude + "   lng:"+latLng.longitude);
	}
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		LatLng latLng = position.target;
		lat = latLng.latitude;
		lng = latLng.longitude;
		getTotalBuildingDefalut(lat, lng);
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {  
                // 查询失败时结果可能为空
                if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    return;
                }
                //解析result获取地址描述信息
            	String currentAdress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                currentAddressTextView.setText(currentAdress);
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
		// The lookup searches within 200 metres of the point in AMap coordinates; the address
		// arrives later through onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}
}
