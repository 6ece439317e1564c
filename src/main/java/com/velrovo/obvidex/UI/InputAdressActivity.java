/*
 * Turns a typed address into coordinates and hands them back to the screen that started this one.
 * Tapping confirm starts an asynchronous geocode query, and its answer arrives in
 * onGeocodeSearched. On no match it shows a not-found toast and stays open. Otherwise it returns
 * the typed text plus the first match's latitude and longitude as the extras inputAdd, lat and
 * long under result code 1, then closes. Back closes without setting any result.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obvidex.R;

/**
 * 输入地址界面：把输入的地址转换成经纬度，以结果码1返回给周边楼盘界面
 */
public class InputAdressActivity extends Activity implements View.OnClickListener,
		GeocodeSearch.OnGeocodeSearchListener {
	private EditText addressEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_address_activity);
		addressEditText = (EditText) findViewById(R.id.input_address_edit);
		findViewById(R.id.input_address_back).setOnClickListener(this);
		findViewById(R.id.input_address_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_address_back:
			finish();
			break;
		case R.id.input_address_confirm:
			// A new searcher is built on every tap, so repeated taps start independent queries,
			// and each one can call back and finish the screen.
			GeocodeSearch geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);
			geocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(addressEditText.getText().toString(), ""));
			break;
		default:
			break;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		// rCode is not checked; only a null result or an empty match list counts as not found.
		if (geocodeResult == null || geocodeResult.getGeocodeAddressList().isEmpty()) {
			Toast.makeText(this, "没有找到该地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// When several places match, only the first one is used.
		LatLonPoint point = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint();
		Intent intent = new Intent();
		intent.putExtra("inputAdd", addressEditText.getText().toString());
		intent.putExtra("lat", point.getLatitude());
		intent.putExtra("long", point.getLongitude());
		// Result code 1 is a plain number, not RESULT_OK (which is -1), so the caller must compare
		// against 1 to pick up the extras.
		setResult(1, intent);
		finish();
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
	}
}
