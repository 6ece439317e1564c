/*
 * Home-page fragment that loads a banner and a total count from a remote service and sends taps to
 * the building-search screens. onCreateView inflates the layout, opens the "profession"
 * preferences, builds a Volley queue over a new HTTP client, wires the click listeners and starts
 * the banner request. Each tap rebuilds a ProfessionDialog from the saved profession and industry
 * names. The chose field records which entry opened the dialog, so its confirm button knows which
 * activity to start. The banner response also stores the link that a later banner tap opens in
 * AdWebView.
 */
package com.velrovo.obvidex.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.UI.AdWebView;
import com.velrovo.obvidex.UI.ChoseProfessionActivity;
import com.velrovo.obvidex.UI.SelectBuildingByConditionActivity;
import com.velrovo.obvidex.UI.SurroudBuildingActivity;
import com.velrovo.obvidex.UI.ToBuyActivity;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.ProfessionDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMediaFragment extends Fragment implements OnClickListener {
	private ImageView totalBuilding, toSeeNearbyBuilding, select_by_condition,
			bannerImage;
	private Editor editor;
	private SharedPreferences preferences;
	private ProfessionDialog dialog;
	/**
	 * The client is static, so all instances share one client, and it is replaced each time a view
	 * is created; the queue sends its requests through whichever client was current when the queue
	 * was built.
	 */
	private static AbstractHttpClient mHttpClient;
	private RequestQueue queue;
	private TextView totalTextView;
	private String imageLink;
	// 标记:1-从首页点击周边楼盘 2-从首页点击条件选楼
	private int chose = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_media_fragment, container,
				false);
		// This fragment only reads profession_name, industry_name and industry_id from these
		// preferences, using fixed defaults when a key is missing.
		preferences = getActivity().getApplicationContext()
				.getSharedPreferences("profession", Context.MODE_PRIVATE);
		editor = preferences.edit();
		totalBuilding = (ImageView) view
				.findViewById(R.id.media_total_building);
		toSeeNearbyBuilding = (ImageView) view.findViewById(R.id.to_see_nearby);
		select_by_condition = (ImageView) view
				.findViewById(R.id.select_by_conditon);
		bannerImage = (ImageView) view.findViewById(R.id.main_page_ad);
		totalTextView = (TextView) view.findViewById(R.id.totaltextview);
		Log.e(preferences.getString("profession_name", "个人宣传"));
		Log.e(preferences.getString("industry_name", "生日"));
		mHttpClient = new DefaultHttpClient();
		// HttpClientStack sends every request of this queue through mHttpClient instead of
		// Volley's default stack.
		queue = Volley.newRequestQueue(getActivity(), new HttpClientStack(
				mHttpClient));
		setClickListener();
		initBanner();
		return view;
	}

	/**
	 * 初始化BANNER
	 */
	private void initBanner() {
		String url = "http://media-service.example/index.php?s=/home/Ajaxiosadvertising/ios_getallbanner/";
		UtfRequest request = new UtfRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("访问广告页地址返回：" + response);
						JSONObject jsonObject = null;
						JSONObject jsonImageUrl;
						try {
							// The response must be an object with "total" and a non-empty "data"
							// array. A missing key or an empty array throws JSONException, which
							// is only printed, and any step already done, such as setting the
							// total text, stays in place.
							jsonObject = new JSONObject(response);
							String totalString = jsonObject.get("total")
									.toString();
							totalTextView.setText(totalString);
							jsonImageUrl = jsonObject.getJSONArray("data")
									.getJSONObject(0);
							// Loads only the first banner entry. A maximum width and height of 0
							// tell Volley not to scale the image. With a null error listener, a
							// failed download leaves the view unchanged.
							queue.add(new ImageRequest(jsonImageUrl.getString("src"), new Listener<Bitmap>() {
								@Override
								public void onResponse(Bitmap response) {
									bannerImage.setImageBitmap(response);
								}
							}, 0, 0, Bitmap.Config.ARGB_8888, null));
							// Stored for the banner tap; until this line runs, a tap sends a null
							// imageLink extra.
							imageLink = jsonImageUrl.getString("link");

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The region id is encrypted with the private key before it is posted.
				map.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				return map;
			}

		};
		queue.add(request);
	}

	/**
	 * 设置点击监听
	 */
	private void setClickListener() {
		totalBuilding.setOnClickListener(this);
		select_by_condition.setOnClickListener(this);
		toSeeNearbyBuilding.setOnClickListener(this);
		bannerImage.setOnClickListener(this);
	}

	/**
	 * 设置Dialog点击监听
	 */
	private void setDialogClicklistener() {
		// The dialog is built anew on every tap, so it always shows the currently saved names.
		dialog = new ProfessionDialog(getActivity(),
				preferences.getString("profession_name", "个人宣传"),
				preferences.getString("industry_name", "生日"));
		dialog.professionChangeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				startActivity(new Intent(getActivity(),
						ChoseProfessionActivity.class));

			}
		});
		dialog.professionConfirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Both branches pass the same three saved values, but ToBuyActivity receives the
				// id under the key industryId, while SurroudBuildingActivity receives it under
				// industry_id.
				if (chose == 2) {
					// 从条件选楼进入，准备跳转选户的Intent
					Log.e("chose:2");
					Intent intent = new Intent();
					intent.putExtra("industryId",
							preferences.getString("industry_id", "294"));
					intent.putExtra("industry_name",
							preferences.getString("industry_name", "生日"));
					intent.putExtra("profession_name",
							preferences.getString("profession_name", "个人宣传"));
					intent.setClass(getActivity(), ToBuyActivity.class);
					getActivity().startActivity(intent);
				} else if (chose == 1) {
					// 从周边楼盘进入，跳转到周边楼盘
					Log.e("chose:1");
					Intent intent = new Intent();
					intent.putExtra("industry_id",
							preferences.getString("industry_id", "294"));
					intent.putExtra("industry_name",
							preferences.getString("industry_name", "生日"));
					intent.putExtra("profession_name",
							preferences.getString("profession_name", "个人宣传"));
					intent.setClass(getActivity(), SurroudBuildingActivity.class);
					getActivity().startActivity(intent);
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		// Runs before the switch so that dialog exists for both cases that show it; a banner tap
		// also builds a dialog but never shows it.
		setDialogClicklistener();
		switch (view.getId()) {

		case R.id.to_see_nearby:
			dialog.show();
			// Setting chose after show still works, because the confirm listener reads it only
			// when the button is tapped.
			chose = 1;
			break;
		case R.id.select_by_conditon:
			dialog.show();
			chose = 2;
			// Starts the condition screen immediately, in addition to showing the dialog, whose
			// confirm button later opens ToBuyActivity.
			Intent selectIntent = new Intent(getActivity(),SelectBuildingByConditionActivity.class);
			startActivity(selectIntent);
			break;
		case R.id.main_page_ad:
			Intent imageIntent = new Intent();
			imageIntent.putExtra("imageLink", imageLink);
			imageIntent.setClass(getActivity(), AdWebView.class);
			startActivity(imageIntent);
			break;
		default:
			break;
		}

	}
}
