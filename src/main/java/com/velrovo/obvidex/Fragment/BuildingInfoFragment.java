/*
 * Shows one building's details from a string map, loads up to three photos into a swipeable image
 * view, and lets the user set a quantity for each of four weeks that is posted to a shopping-cart
 * endpoint. Views are looked up first, then click listeners are attached, then the map and the
 * hosting activity's intent fill the texts and decide which week rows are sold out. Each quantity
 * change calls commitInfo with the new absolute count and week number, and the server's reply
 * rewrites the cart summary bar. The images array and currentImage connect the asynchronous image
 * loads to the swipe handler in onTouch.
 */
package com.velrovo.obvidex.Fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.UI.ShoppingCarActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.InputDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and touch listener, so every control is told apart by view id in
 * onClick, and the photo view's swipes go to onTouch.
 */
public class BuildingInfoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	private TextView buildingAddText;
	private TextView buildingNum;
	private TextView price;
	private TextView rentPrice;
	private TextView buildingType;
	private TextView buildingScale;
	private TextView firstTime;
	private TextView managementFee;
	private TextView buildingDirection;
	private TextView confirm;
	private TextView buildingInfoshoppingcarNum;
	private TextView buildingInfoTotalPrice;
	private TextView buildingInfoYijian;
	private TextView buildingInfomanjianshuoming;
	private TextView buildingArea;
	private TextView buildingZone;
	private ImageView imageView;

	private TextView accessNum1;
	private TextView currentNum1;
	private TextView accessNum2;
	private TextView currentNum2;
	private TextView accessNum3;
	private TextView currentNum3;
	private TextView accessNum4;
	private TextView currentNum4;

	private int shoppingCarCurrentNum;
	private TextView shoppingcarText;

	/**
	 * The jian views lower and the add views raise the count of the same-numbered week, and each
	 * pairs with the same-numbered currentNum and accessNum texts.
	 */
	private ImageView jian1, jian2, jian3, jian4;
	private ImageView add1, add2, add3, add4;

	private TextView dateWeek1;
	private TextView dateWeek2;
	private TextView dateWeek3;
	private TextView dateWeek4;

	private View nothingInShoppingcar, havingsomethingInShoppingcar;

	/**
	 * Index of the photo now shown; onTouch keeps it within 0 to 2 so it stays inside images.
	 */
	private int currentImage = 0;

	private RequestQueue queue;
	private View view;

	private Context context;
	private Timer timer;
	// 标记在第几星期
	private int currentWeek = 0;

	private InputDialog dialog;

	private String industry_id, goods_id;
	private Intent intent;
	private MyObviDexApplication application;

	// 保存建筑图片素有图片的路径
	private String[] imageUrls;
	/**
	 * Filled asynchronously by imageBitmap; a slot stays null until its request returns, with
	 * either the downloaded bitmap or the placeholder.
	 */
	private Drawable[] images;

	/**
	 * Building fields as strings; the access_num keys are compared to the text "0" to detect
	 * sold-out weeks.
	 */
	private Map<String, String> map;

	/**
	 * Horizontal touch positions in pixels, recorded on finger down and finger up to measure a
	 * swipe.
	 */
	private float xDown = 0;
	private float xUp = 0;

	/**
	 * The system uses this constructor when it re-creates the fragment, so all building data must
	 * come from the arguments bundle.
	 */
	public BuildingInfoFragment() {
	}

	/**
	 * The cast succeeds only if the runtime map class implements Serializable (for example
	 * HashMap); otherwise it throws ClassCastException before any argument is stored.
	 */
	public BuildingInfoFragment(Context context, Map<String, String> map) {
		super();
		this.map = map;
		this.context = context;
		// 系统重建本页时用无参构造，楼宇数据从参数中取回
		Bundle arguments = new Bundle();
		arguments.putSerializable("map", (Serializable) map);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The fields set by the two-argument constructor are overwritten here, so the arguments
		// bundle and the current activity are the only sources whether or not the fragment was
		// re-created.
		context = getActivity();
		map = (Map<String, String>) getArguments().getSerializable("map");
		view = inflater.inflate(R.layout.shoppingcar_seccess_fragment, null, false);
		// Order matters: initView creates the arrays and the request queue, setData fills
		// imageUrls, and the image loop below reads both. setClickListener runs before setData
		// because setOnClickListener makes a view clickable again, which would undo the
		// setClickable(false) calls for sold-out weeks.
		initView();
		setClickListener();
		setData();
		imageView.setOnTouchListener(this);
		Log.e("buildingInfoFragment is crated");
		// images has length 3, so one request is issued per URL read from img_url1 to img_url3.
		for (int i = 0; i < images.length; i++) {
			imageBitmap(i);
		}
		return view;
	}

	/**
	 * The Volley callbacks run on the main thread, so they can touch views directly. Width and
	 * height of 0 ask Volley to decode the image at full size. Only the first image is shown at
	 * once; the others wait in images until a swipe reaches them.
	 */
	private void imageBitmap(final int i) {
		ImageRequest request = new ImageRequest(imageUrls[i], new Response.Listener<Bitmap>() {

			@SuppressLint("NewApi")
			@Override
			public void onResponse(Bitmap response) {
				if (i == 0) {
					imageView.setBackground(new BitmapDrawable(response));
				}
				Drawable drawable = new BitmapDrawable(response);
				images[i] = drawable;
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("加载图片出错：" + error);
				// 加载出错时设置默认图片
				images[i] = getActivity().getResources().getDrawable(R.drawable.img_placeholder);
			}
		});
		queue.add(request);
	}

	/**
	 * Binds every view the fragment uses and creates the shared image arrays and request queue; it
	 * must run before any other setup step.
	 */
	private void initView() {

		application = (MyObviDexApplication) getActivity().getApplication();
		
		
		nothingInShoppingcar = view.findViewById(R.id.buildinginfo_shoppingcarview_null);
		havingsomethingInShoppingcar = view.findViewById(R.id.buildinginfo_shoppingcarview);

		buildingAddText = (TextView) view.findViewById(R.id.building_add_text);
		buildingNum = (TextView) view.findViewById(R.id.building_num);
		price = (TextView) view.findViewById(R.id.price);
		rentPrice = (TextView) view.findViewById(R.id.rent_price);
		buildingType = (TextView) view.findViewById(R.id.buildingtype);
		buildingScale = (TextView) view.findViewById(R.id.building_scale);
		firstTime = (TextView) view.findViewById(R.id.fisrtintime);
		managementFee = (TextView) view.findViewById(R.id.management_fee);
		buildingDirection = (TextView) view.findViewById(R.id.building_direction);
		confirm = (TextView) view.findViewById(R.id.buildinginfo_to_shoppingcar_activity);
		buildingArea = (TextView) view.findViewById(R.id.building_area);

		dateWeek1 = (TextView) view.findViewById(R.id.dateweek_first);
		dateWeek2 = (TextView) view.findViewById(R.id.dateweek_second);
		dateWeek3 = (TextView) view.findViewById(R.id.dateweek_third);
		dateWeek4 = (TextView) view.findViewById(R.id.dateweek_four);

		accessNum1 = (TextView) view.findViewById(R.id.access_num1);
		accessNum2 = (TextView) view.findViewById(R.id.access_num2);
		accessNum3 = (TextView) view.findViewById(R.id.access_num3);
		accessNum4 = (TextView) view.findViewById(R.id.access_num4);

		jian1 = (ImageView) view.findViewById(R.id.jian_building_num1);
		jian2 = (ImageView) view.findViewById(R.id.jian_building_num2);
		jian3 = (ImageView) view.findViewById(R.id.jian_building_num3);
		jian4 = (ImageView) view.findViewById(R.id.jian_building_num4);

		add1 = (ImageView) view.findViewById(R.id.add_building_num1);
		add2 = (ImageView) view.findViewById(R.id.add_building_num2);
		add3 = (ImageView) view.findViewById(R.id.add_building_num3);
		add4 = (ImageView) view.findViewById(R.id.add_building_num4);

		currentNum1 = (TextView) view.findViewById(R.id.buildingnum_selected);
		currentNum2 = (TextView) view.findViewById(R.id.buildingnum_selected2);
		currentNum3 = (TextView) view.findViewById(R.id.buildingnum_selected3);
		currentNum4 = (TextView) view.findViewById(R.id.buildingnum_selected4);

		buildingInfoshoppingcarNum = (TextView) view.findViewById(R.id.buildinginfo_currentnum_inshoppingcar);
		buildingInfomanjianshuoming = (TextView) view.findViewById(R.id.buildinginfo_manjianshuoming);
		buildingInfoTotalPrice = (TextView) view.findViewById(R.id.buildinginfo_hejitext);
		buildingInfoYijian = (TextView) view.findViewById(R.id.buildinginfo_yijiantext);
		imageView = (ImageView) view.findViewById(R.id.buildinginfo_imageswitch);
		// 地理位置信息
		buildingZone = (TextView) view.findViewById(R.id.building_zone);

		// A fixed size of 3 matches the three img_url keys and the upper bound of 2 used in
		// onTouch.
		imageUrls = new String[3];
		images = new Drawable[3];

		// One queue per created view, shared by the photo requests and the cart requests in
		// commitInfo.
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * Label texts are built by string concatenation, so a key missing from the map appears as the
	 * label followed by the word null.
	 */
	private void setData() {
		imageUrls[0] = map.get("img_url1");
		imageUrls[1] = map.get("img_url2");
		imageUrls[2] = map.get("img_url3");

		buildingAddText.setText(map.get("address"));
		buildingNum.setText("楼栋数：" + map.get("building_num"));
		price.setText("现在均价：" + map.get("price"));
		rentPrice.setText("租金：" + map.get("rent_price"));
		buildingType.setText("社区类型：" + map.get("building_type"));
		buildingZone.setText("区位：" + map.get("building_zone"));
		buildingScale.setText("社区居住规模：" + map.get("building_scale"));
		firstTime.setText("入驻时间：" + map.get("firsttime"));
		managementFee.setText("物业费：" + map.get("manegement_fee"));
		buildingDirection.setText("方位：" + map.get("building_direction"));
		buildingArea.setText("城区：" + map.get("building_area"));

		dateWeek1.setText(map.get("date_week1"));
		dateWeek2.setText(map.get("date_week2"));
		dateWeek3.setText(map.get("date_week3"));
		dateWeek4.setText(map.get("date_week4"));

		setNoAccessNum();

		// The cart summary starts from extras of the hosting activity's intent, not from map;
		// commitInfo later overwrites the same views with the server's totals.
		intent = getActivity().getIntent();
		industry_id = intent.getStringExtra("industry_id");
		goods_id = intent.getStringExtra("goods_id");
		Log.e("industry_id:" + industry_id + "    goods_id" + goods_id);
		// The currentnumInshoppingcar extra must be present. The exact text "0" shows the
		// empty-cart view, and any other value shows the filled summary.
		if (intent.getStringExtra("currentnumInshoppingcar").equals("0")) {
			nothingInShoppingcar.setVisibility(View.VISIBLE);
			havingsomethingInShoppingcar.setVisibility(View.INVISIBLE);
		} else {
			nothingInShoppingcar.setVisibility(View.INVISIBLE);
			havingsomethingInShoppingcar.setVisibility(View.VISIBLE);
		}
		buildingInfomanjianshuoming.setText(intent.getStringExtra("manjianshuoming"));
		buildingInfoTotalPrice.setText(intent.getStringExtra("totalPrice"));
		buildingInfoYijian.setText(intent.getStringExtra("yijian"));
		buildingInfoshoppingcarNum.setText(intent.getStringExtra("currentnumInshoppingcar"));
	}

	// 当没有可读口的时候就显示“已经售完”，并且锁定计算框
	private void setNoAccessNum() {

		if (map.get("access_num1").equals("0")) {
			accessNum1.setText("售罄");
			jian1.setClickable(false);
			add1.setClickable(false);
			currentNum1.setClickable(false);

			accessNum1.setTextColor(getActivity().getResources().getColor(R.color.gray_color1));

		} else {
			accessNum1.setText(map.get("access_num1"));
			currentNum1.setText(map.get("current_num1"));
			currentNum1.setClickable(true);
		}
		if (map.get("access_num2").equals("0")) {
			accessNum2.setText("售罄");
			jian2.setClickable(false);
			add2.setClickable(false);
			currentNum2.setClickable(false);
			accessNum2.setTextColor(getActivity().getResources().getColor(R.color.gray_color1));

		} else {
			currentNum2.setText(map.get("current_num2"));
			accessNum2.setText(map.get("access_num2"));
			currentNum2.setClickable(true);

		}
		if (map.get("access_num3").equals("0")) {

			accessNum3.setText("售罄");
			accessNum3.setTextColor(getActivity().getResources().getColor(R.color.gray_color1));

			jian3.setClickable(false);
			add3.setClickable(false);
			currentNum3.setClickable(false);
		} else {
			currentNum3.setText(map.get("current_num3"));
			accessNum3.setText(map.get("access_num3"));
			currentNum3.setClickable(true);
		}
		if (map.get("access_num4").equals("0")) {
			accessNum4.setText("售罄");
			accessNum4.setTextColor(getActivity().getResources().getColor(R.color.gray_color1));

			jian4.setClickable(false);
			add4.setClickable(false);
			currentNum4.setClickable(false);
		} else {
			currentNum4.setText(map.get("current_num4"));
			accessNum4.setText(map.get("access_num4"));
			currentNum4.setClickable(true);
		}
	}

	/**
	 * Routes the four add, four jian and four count views plus the cart button, thirteen views in
	 * all, to onClick.
	 */
	private void setClickListener() {

		add1.setOnClickListener(this);
		add2.setOnClickListener(this);
		add3.setOnClickListener(this);
		add4.setOnClickListener(this);

		jian1.setOnClickListener(this);
		jian2.setOnClickListener(this);
		jian3.setOnClickListener(this);
		jian4.setOnClickListener(this);

		currentNum1.setOnClickListener(this);
		currentNum2.setOnClickListener(this);
		currentNum3.setOnClickListener(this);
		currentNum4.setOnClickListener(this);

		confirm.setOnClickListener(this);

	}

	/**
	 * num is the new total count for that week, not a difference, and the parameter shadows the
	 * currentWeek field, so later clicks on other weeks cannot change what this request sends.
	 */
	private void commitInfo( final String num, final int currentWeek) {
		String url = "https://shop.example/index.php?s=/home/Ajaxioscart/addcart/";
		UtfRequest request = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// 简单的通过Json判断购物车的提交状态
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only a status of "1" is treated as success; the totals are then read from
					// data.total as qty, price and sale_price.
					if (jsonObject.getString("status").equals("1")) {

						Toast.makeText(context, "添加到购物车成功", 200).show();

						String qty = jsonObject.getJSONObject("data").getJSONObject("total").getString("qty");
						String price = jsonObject.getJSONObject("data").getJSONObject("total").getString("price");
						String salePrice = jsonObject.getJSONObject("data").getJSONObject("total")
								.getString("sale_price");

						buildingInfoshoppingcarNum.setText(qty);
						buildingInfoTotalPrice.setText("￥" + price);
						buildingInfoYijian.setText("(已减：￥" + salePrice + ")");
						// Same empty or filled choice as in setData, now driven by the quantity
						// the server reports.
						if (qty.equals("0")) {
							nothingInShoppingcar.setVisibility(View.VISIBLE);
							havingsomethingInShoppingcar.setVisibility(View.INVISIBLE);
						}else {
							nothingInShoppingcar.setVisibility(View.INVISIBLE);
							havingsomethingInShoppingcar.setVisibility(View.VISIBLE);
						}

					} else {
						Toast.makeText(context, "添加到购物车失败", 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("" + e);
				}
				Log.e(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "添加到购物车失败", 200).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					Log.e(application.getUser_id());
					jsonObject.put("userid", application.getUser_id());
					jsonObject.put("industry_id", industry_id);
					jsonObject.put("goods_id", goods_id);
					// region_id is sent as a fixed value whatever the building is.
					jsonObject.put("region_id", "358");
					jsonObject.put("qty", num);
					jsonObject.put("week", currentWeek+"");

					// 数值以Base64编码的json传输
					map.put("json", Base64EncodeUtils.Base64Encode(jsonObject.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		};
		queue.add(request);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View view) {
		// Each week has three cases: jian lowers the count by one, the count view opens a dialog,
		// and add raises it by one. Each case first sets currentWeek. For example, with accessNum2
		// showing "5" and currentNum2 showing "3", add2 changes the text to "4" and calls
		// commitInfo("4", 2). At "5" it shows a toast and sends nothing.
		switch (view.getId()) {
		// 第一周的增值框
		case R.id.jian_building_num1:
			currentWeek = 1;
			// The count text must parse as an integer; a count of 0 or less is rejected, so a
			// decrement never sends a negative quantity.
			if (Integer.parseInt(currentNum1.getText().toString()) <= 0) {
				Toast.makeText(context, "无效数据", 200).show();
			} else {
				currentNum1.setText(Integer.parseInt(currentNum1.getText().toString()) - 1 + "");
				commitInfo(currentNum1.getText().toString(), currentWeek);
			}
			break;

		case R.id.buildingnum_selected:
			currentWeek = 1;
			// The dialog stays open when input is rejected. An empty entry or a value above the
			// available count shows a toast. An accepted value, such as 6 when accessNum1 shows
			// "8", replaces the count, is committed, and closes the dialog.
			dialog = new InputDialog(getActivity(), "请输入");
			dialog.show();
			dialog.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog.content.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入数字", 200).show();
					} else if (Integer.parseInt(dialog.content.getText().toString()) > Integer
							.parseInt(accessNum1.getText().toString())) {
						Toast.makeText(getActivity(), "不能超过最大值", 200).show();
					} else {
						currentNum1.setText(dialog.content.getText().toString());
						commitInfo(currentNum1.getText().toString(), currentWeek);
						dialog.dismiss();
					}
				}
			});
			break;
		case R.id.add_building_num1:
			currentWeek = 1;
			// A count already at or above the available number is refused, so the plus button
			// never takes a week past its stock.
			if (Integer.parseInt(currentNum1.getText().toString()) >= Integer.parseInt(accessNum1.getText().toString())) {
				Toast.makeText(context, "超过最大值", 200).show();
			} else {
				currentNum1.setText(Integer.parseInt(currentNum1.getText().toString()) + 1 + "");
				commitInfo(currentNum1.getText().toString(), currentWeek);
			}
			break;

		// 第二周的增值框
		case R.id.jian_building_num2:
			currentWeek = 2;
			if (Integer.parseInt(currentNum2.getText().toString()) <= 0) {
				Toast.makeText(context, "无效数据", 200).show();
			} else {
				currentNum2.setText(Integer.parseInt(currentNum2.getText().toString()) - 1 + "");
				commitInfo(currentNum2.getText().toString(), currentWeek);
			}
			break;
		case R.id.buildingnum_selected2:
			currentWeek = 2;
			dialog = new InputDialog(getActivity(), "请输入");
			dialog.show();
			dialog.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog.content.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入数字", 200).show();
					} else if (Integer.parseInt(dialog.content.getText().toString()) > Integer
							.parseInt(accessNum2.getText().toString())) {
						Toast.makeText(getActivity(), "不能超过最大值", 200).show();
					} else {
						currentNum2.setText(dialog.content.getText().toString());
						commitInfo(currentNum2.getText().toString(), currentWeek);
						dialog.dismiss();
					}
				}
			});
			break;
		case R.id.add_building_num2:
			currentWeek = 2;
			if (Integer.parseInt(currentNum2.getText().toString()) >= Integer.parseInt(accessNum2.getText().toString())) {
				Toast.makeText(context, "超过最大值", 200).show();
			} else {
				shoppingCarCurrentNum++;
				currentNum2.setText(Integer.parseInt(currentNum2.getText().toString()) + 1 + "");
				commitInfo(currentNum2.getText().toString(), currentWeek);
			}
			break;

		// 第三周的增值框
		case R.id.jian_building_num3:
			currentWeek = 3;
			if (Integer.parseInt(currentNum3.getText().toString()) <= 0) {
				Toast.makeText(context, "无效数据", 200).show();

			} else {
				currentNum3.setText(Integer.parseInt(currentNum3.getText().toString()) - 1 + "");
				commitInfo(currentNum3.getText().toString(), currentWeek);
			}
			break;
		case R.id.buildingnum_selected3:
			currentWeek = 3;
			dialog = new InputDialog(getActivity(), "请输入");
			dialog.show();
			dialog.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog.content.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入数字", 200).show();
					} else if (Integer.parseInt(dialog.content.getText().toString()) > Integer
							.parseInt(accessNum3.getText().toString())) {
						Toast.makeText(getActivity(), "不能超过最大值", 200).show();
					} else {
						currentNum3.setText(dialog.content.getText().toString());
						commitInfo(currentNum3.getText().toString(), currentWeek);
						dialog.dismiss();
					}
				}
			});
			break;
		case R.id.add_building_num3:
			currentWeek = 3;
			if (Integer.parseInt(currentNum3.getText().toString()) >= Integer.parseInt(accessNum3.getText().toString())) {
				Toast.makeText(context, "超过最大值", 200).show();
			} else {
				shoppingCarCurrentNum++;
				currentNum3.setText(Integer.parseInt(currentNum3.getText().toString()) + 1 + "");
				commitInfo(currentNum3.getText().toString(), currentWeek);
			}
			break;

		// 第四周的增值框
		case R.id.jian_building_num4:
			currentWeek = 4;
			if (Integer.parseInt(currentNum4.getText().toString()) <= 0) {
				Toast.makeText(context, "无效数据", 200).show();
			} else {
				currentNum4.setText(Integer.parseInt(currentNum4.getText().toString()) - 1 + "");
				commitInfo(currentNum4.getText().toString(), currentWeek);
			}
			break;

		case R.id.buildingnum_selected4:
			currentWeek = 4;
			dialog = new InputDialog(getActivity(), "请输入");
			dialog.show();
			dialog.confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (dialog.content.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入数字", 200).show();
					} else if (Integer.parseInt(dialog.content.getText().toString()) > Integer
							.parseInt(accessNum4.getText().toString())) {
						Toast.makeText(getActivity(), "不能超过最大值", 200).show();
					} else {
						currentNum4.setText(dialog.content.getText().toString());
						commitInfo(currentNum4.getText().toString(), currentWeek);
						dialog.dismiss();
					}
				}
			});
			break;

		case R.id.add_building_num4:
			currentWeek = 4;
			if (Integer.parseInt(currentNum4.getText().toString()) >= Integer.parseInt(accessNum4.getText().toString())) {
				Toast.makeText(context, "超过最大值", 200).show();
			} else {
				shoppingCarCurrentNum++;
				currentNum4.setText(Integer.parseInt(currentNum4.getText().toString()) + 1 + "");
				commitInfo(currentNum4.getText().toString(), currentWeek);
			}
			break;

		// Only opens the cart screen; nothing is sent or passed in the intent.
		case R.id.buildinginfo_to_shoppingcar_activity:
			startActivity(new Intent(getActivity(), ShoppingCarActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		// 开始触摸时候称为action down，当你手指在上面移动称为action move，
		// 不再点击时候为action up，除此之外还有其他类型
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			xDown = event.getX();
			Log.e("action down" + xDown);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			xUp = event.getX();
			// A negative difference means the finger moved right. For example, down at 100 and up
			// at 450 gives -350, which moves to the next photo; smaller moves within 200 pixels
			// either way change nothing.
			float detX = xDown - xUp;
			Log.e("action up" + detX);

			if (detX < -200) {
				Log.e("右滑动");
				// Raising past the last slot is pulled back to 2, so repeated right swipes keep
				// showing the third photo.
				currentImage++;
				if (currentImage > 2) {
					currentImage = 2;
				}
				imageView.setBackground(images[currentImage]);

			}
			if (detX > 200) {
				Log.e("左滑动");
				// Lowering below the first slot is pulled back to 0, so repeated left swipes keep
				// showing the first photo.
				currentImage--;
				if (currentImage <= 0) {
					currentImage = 0;
				}
				imageView.setBackground(images[currentImage]);
			}
		}
		// Returning true for every action keeps the gesture inside this view, so the image view
		// never sees these touches as clicks.
		return true;
	}
}
