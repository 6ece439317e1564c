/*
 * Shows a paged list of buildings from a server, filtered by a display week from 1 to 4 and by the
 * coordinates and industry id in the launching intent. getNetInfo turns the current page and
 * filters into JSON, Base64-encodes it and posts it as the form field "json". Each reply appends
 * rows to the adapter, fills the week labels and sets the shopping-cart footer. Three things
 * request a new page: scrolling to the last row, picking a week in the popup (which first resets
 * the page and list), and returning from BuildingInfoActivity. The footer views are static, so
 * changeShoppingFooter works only after initView has run.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.adapter.ToBuyListAdapter;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.DisplayTimePopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToBuyActivity extends Activity implements OnClickListener {
	
	private ListView listView;
	
	private ArrayList<Map<String,String>>  arrayList;//每一页的数据都放进去
	
	private RequestQueue queue;
	
	/**
	 * Number of the next page to ask for; getNetInfo sends it and then increments it, and a failed
	 * request decrements it again.
	 */
	private int currentPageNum=1;  //当前页
	
	/**
	 * Week from 1 to 4, sent as "week" and used minus one as an index into displayTimeList.
	 */
	private int currentDisplayTime=1;                                 //当前投放时间
	
	private TextView changeDisplayTime;                                               //投放时间
	
	/**
	 * Tracks whether the week popup is open, which decides the arrow image and whether a click
	 * opens or closes it.
	 */
	private boolean displayTimeTextIsExpand=false;
	
	private View layoutView;
	
	private ToBuyListAdapter adapter;
	
	/**
	 * Built in getNetInfo just before queue.add, and read by getParams when Volley sends the
	 * request.
	 */
	private String jsonParam;
	
	private SharedPreferences preferences;
	
	private ArrayList<Map<String, String>> buildingInfoArrayList;
	
	/**
	 * These static views belong to the most recent instance that ran initView, so the static
	 * changeShoppingFooter can update them.
	 */
	private static TextView currentnumInshoppingcar;                                //购物车中的物品的数量
	
	private static TextView totalPrice;
	
	private static TextView yijian;
	
	private static TextView manjianshuoming;
	
	private TextView toStartShoppingcarActivity;
	
	private ImageView dispayImg;
	
	private ImageView back;
	
	private Editor editor;
	
	private ProgressDialog dialog;
	
	/**
	 * Of this footer and shoppingcarFooterViewNull, the code shows one and hides the other, by
	 * whether the cart count is zero.
	 */
	private static View shoppingcarFooterView;
	
	private static View shoppingcarFooterViewNull;
	
	/**
	 * Week labels from each reply's "list_time"; the popup reads indexes 0 to 3, so it needs at
	 * least one reply first.
	 */
	private ArrayList<String> displayTimeList;                          //投放时间集合
	
	private Intent getIntentExtra;                                      //获取前一个传递过来的数据(工业id,经纬度)
	
	private String industryId;
	
	private MyObviDexApplication application;
	
	/**
	 * Loading footer, added while a page is loading and removed when a reply is appended.
	 */
	private View listviewFooter;
	
    @Override
   protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);   
    	
        setContentView(R.layout.to_buy_activity);
        
        // Stays up until the first reply or error dismisses it, and is not cancelable, so the user
        // waits for the first load.
        dialog=new ProgressDialog(this,0);
        dialog.setMessage("正在加载中...");
        dialog.setCancelable(false);
        dialog.show();
       
        queue=Volley.newRequestQueue(this);
        initView();
    }

	private void initView() {
		
		application=(MyObviDexApplication) getApplication();
		
		listviewFooter = LayoutInflater.from(this).inflate(R.layout.listviewfooterview, null);
		
		listView=(ListView) findViewById(R.id.to_buy_listview);
		listView.setVisibility(View.INVISIBLE);
		
		arrayList =new ArrayList<Map<String,String>>();
		
		buildingInfoArrayList=new ArrayList<Map<String,String>>();
		
		changeDisplayTime=(TextView) findViewById(R.id.to_buy_update_text);
		
		layoutView=findViewById(R.id.to_buy_update_view);
		
		shoppingcarFooterView=findViewById(R.id.to_buy_footer);
		
		shoppingcarFooterViewNull=findViewById(R.id.to_buy_footer_null);
		
		currentnumInshoppingcar=(TextView) findViewById(R.id.currentnum_inshoppingcar);
		
		toStartShoppingcarActivity=(TextView) findViewById(R.id.to_shoppingcar_activity);
		
		dispayImg=(ImageView) findViewById(R.id.to_buy_update_image);
		
		totalPrice=(TextView) findViewById(R.id.hejitext);
		
		yijian=(TextView) findViewById(R.id.yijiantext);
		
		manjianshuoming=(TextView) findViewById(R.id.manjianshuoming);
		
		// Every preference in this file is cleared on destroy and on each week change.
		preferences=getSharedPreferences("adada", MODE_PRIVATE);
		
		editor=preferences.edit();
		
		changeDisplayTime.setOnClickListener(this);
		
		toStartShoppingcarActivity.setOnClickListener(this);
		
		layoutView.setOnClickListener(this);
		
		back=(ImageView) findViewById(R.id.to_buy_back);
		back.setOnClickListener(this);
		
		displayTimeList =new ArrayList<String>();
		
		getIntentExtra = getIntent();
		
		Log.e(""+getIntentExtra.getStringExtra("lng"));
		
		// The request finishes on the main thread only after initView returns, so the adapter made
		// on the next line already exists when the reply is handled.
		getNetInfo(currentDisplayTime);
		adapter=new ToBuyListAdapter(this, arrayList, currentDisplayTime);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					Log.e("listview 滑动完毕");
					// The loading footer is removed once a page has arrived, so this fires once the
					// last row is reached and loads the next page.
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						Log.e("滑动到底部");
						getNetInfo(currentDisplayTime);
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent startBuildingInfoIntent = new Intent();
				// Footer rows are added as not selectable, so position always indexes a data row.
				startBuildingInfoIntent.putExtra("goods_id", arrayList.get(position).get("goods_id"));
				Log.e(industryId);
				startBuildingInfoIntent.putExtra("industry_id",industryId);
				// Matches the region_id 358 that getNetInfo sends.
				startBuildingInfoIntent.putExtra("region_id", "358");
				startBuildingInfoIntent.putExtra("project_name", arrayList.get(position).get("project_name"));

				// Passes the current cart footer texts so the detail screen can show the same
				// totals.
				startBuildingInfoIntent.putExtra("currentnumInshoppingcar", currentnumInshoppingcar.getText().toString());
				startBuildingInfoIntent.putExtra("totalPrice", totalPrice.getText().toString());
				startBuildingInfoIntent.putExtra("yijian", yijian.getText().toString());
				startBuildingInfoIntent.putExtra("manjianshuoming", manjianshuoming.getText().toString());

				startBuildingInfoIntent.setClass(ToBuyActivity.this, BuildingInfoActivity.class);
				startActivityForResult(startBuildingInfoIntent, 0);

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_CANCELED is also the result when the user presses back, so returning from
		// BuildingInfoActivity that way reloads page 1 into an empty list.
		if(resultCode==RESULT_CANCELED){
			currentPageNum=1;
			arrayList.clear();
			adapter.notifyDataSetChanged();
			getNetInfo(currentDisplayTime);
			Log.e("更新中。。。。。。。");
		}

	}

	
	/**
	 * 改变下方的购物车界面的数字
	 * @param currentNumInShopping
	 * @param salePrice
	 */
	public static void changeShoppingFooter(int currentNumInShopping,String salePrice) {
		// Computes the total as count times 158 minus the discount, for example 3 items with
		// salePrice "50" gives 474 − 50 = "￥424"; a non-integer salePrice makes parseInt throw
		// NumberFormatException.
		Log.e("currentNumInShopping"+currentNumInShopping);
		if(currentNumInShopping==0){
			shoppingcarFooterView.setVisibility(View.INVISIBLE);
			shoppingcarFooterViewNull.setVisibility(View.VISIBLE);
		}else {
			shoppingcarFooterViewNull.setVisibility(View.INVISIBLE);
			shoppingcarFooterView.setVisibility(View.VISIBLE);
			currentnumInshoppingcar.setText(currentNumInShopping+"");
			yijian.setText("(已减：￥"+salePrice+")");
			totalPrice.setText("￥"+((currentNumInShopping*158)-Integer.parseInt(salePrice)));
			manjianshuoming.setText("你当前已经选中"+currentNumInShopping+"个商品");
		}

	}

	/**
	 * 按当前页和投放时间请求楼宇列表
	 */
	private void getNetInfo(final int currentDisplay) {
		// Reads lng, lat and industryId from the intent on every call; org.json drops a key whose
		// value is null, so a missing extra is left out of the request.
		String url = "https://ads.example/index.php?s=/home/Ajaxiosgoods/ios_getgoodsbyzindex/";
		String lng=getIntentExtra.getStringExtra("lng");
		String lat=getIntentExtra.getStringExtra("lat");
		// Reset first, so a missing extra leaves industryId null rather than an older value.
		industryId=null;
		if(getIntentExtra.getStringExtra("industryId")!=null){
			industryId=getIntentExtra.getStringExtra("industryId");
		}

		
		JSONObject jsonObject=new JSONObject();
		
		Log.e("经度"+lng);
		
		try {
			// Post-increment: the first call sends page 1 and leaves the field at 2, which the
			// empty-list check in onResponse relies on.
			jsonObject.put("page", currentPageNum++);
			jsonObject.put("pagesize", 20);
			jsonObject.put("lng", lng);
			jsonObject.put("lat", lat);
			jsonObject.put("zindex", 2000);
			jsonObject.put("week", currentDisplayTime);
			jsonObject.put("is_show", 0);
			jsonObject.put("industry_id", industryId);
			jsonObject.put("region_id", 358);
			jsonObject.put("user_id", application.getUser_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The server gets the JSON only as this Base64 string, inside the "json" form field.
		jsonParam = Base64EncodeUtils.Base64Encode(jsonObject.toString());
		// 加载中的footer只加一次，且不可点击
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(listviewFooter, null, false);
		}
		Request request = new UtfRequest(Request.Method.POST, url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("按条件查询成功返回："+response);
				// Dismissed on every reply, so loading later pages does not show the dialog again.
				dialog.dismiss();
				try {
					JSONObject responseObject=new JSONObject(response);
					Log.e(""+responseObject.getString("total"));
					JSONArray array = responseObject.getJSONArray("data");
					JSONArray timelist = responseObject.getJSONArray("list_time");
					// Entries are appended on every response, so the list keeps growing; the first
					// four, one for each week, still come from the first reply.
					for(int i=0;i<timelist.length();i++){
						displayTimeList.add(timelist.getString(i));
					}

					Log.e("timelist的长度："+timelist.length());
					// Uses the field, not the parameter, as the index, so week 3 shows entry 2.
					changeDisplayTime.setText("投放时间:"+displayTimeList.get(currentDisplayTime-1));
					// currentPageNum was already advanced to 2 when the first page was asked for.
					if(responseObject.getJSONArray("data").length()==0&&currentPageNum==2){
						Toast.makeText(ToBuyActivity.this, "暂无楼宇", 200).show();
						// Replaces the whole layout with the no-building screen and returns before
						// the footer or any row is touched.
						setContentView(R.layout.no_building_fragment);
						listView.removeFooterView(listviewFooter);
						return;
					}
					// The cart totals come from the server's "total" object, and "qty" equal to
					// "0" shows the empty footer.
					if(responseObject.getJSONObject("total").getString("qty").equals("0")){
						shoppingcarFooterView.setVisibility(View.INVISIBLE);
						shoppingcarFooterViewNull.setVisibility(View.VISIBLE);
					}else {
						shoppingcarFooterView.setVisibility(View.VISIBLE);
						shoppingcarFooterViewNull.setVisibility(View.INVISIBLE);
						currentnumInshoppingcar.setText(responseObject.getJSONObject("total").getString("qty"));
						totalPrice.setText("￥"+responseObject.getJSONObject("total").getString("price"));
						yijian.setText("(已减："+responseObject.getJSONObject("total").getString("sale_price")+")");
					}
					
					
					listView.setVisibility(View.VISIBLE);
					
					// Each row is copied into a map of strings; a missing key throws JSONException
					// into the catch below, so rows added before it stay while the loading footer
					// stays too.
					for(int i=0;i<array.length();i++){
						
							Map<String, String> map=new HashMap<String, String>();
							map.put("goods_id", array.getJSONObject(i).getString("goods_id"));
							map.put("price", array.getJSONObject(i).getString("price"));
							map.put("taboo_industry", array.getJSONObject(i).getString("taboo_industry"));
							map.put("project_name", array.getJSONObject(i).getString("project_name"));
							map.put("address", array.getJSONObject(i).getString("address"));
							map.put("qty",array.getJSONObject(i).getString("qty"));
							// Every row also stores the industry id of the request, which the
							// adapter may use.
							map.put("industry_id", industryId);
							map.put("select",array.getJSONObject(i).getString("select"));
							
							adapter.addData(map);
						
					}
					// With the loading footer gone, the last visible position can again equal the
					// last row, so the scroll listener can ask for the next page.
					listView.removeFooterView(listviewFooter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(e+"");
				}
			
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("按条件查询失败返回："+error);
				// 这一页没有取到，下次还请求这一页
				currentPageNum--;
				// The dialog is also dismissed on failure, so a first load that fails does not
				// leave the screen blocked.
				dialog.dismiss();
				Toast.makeText(ToBuyActivity.this, "加载失败", 200).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as a form body, so only jsonParam reaches the server, under the key "json".
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("json", jsonParam);
				return map;
			}
		};

		queue.add(request);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the "adada" preferences when the screen is destroyed.
		editor.clear();
		editor.commit();
		Log.e("onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_buy_update_view:

			// A new popup is built on each click, and its labels come from the first four entries
			// of displayTimeList.
			final DisplayTimePopupwindow popupwindow = new DisplayTimePopupwindow(ToBuyActivity.this);

			if (!displayTimeTextIsExpand) {
				dispayImg.setImageResource(R.drawable.xiala_2);
				popupwindow.textView1.setText("投放时间："+displayTimeList.get(0));
				popupwindow.textView2.setText("投放时间："+displayTimeList.get(1));
				popupwindow.textView3.setText("投放时间："+displayTimeList.get(2));
				popupwindow.textView4.setText("投放时间："+displayTimeList.get(3));
				
				popupwindow.showAsDropDown(layoutView);
				displayTimeTextIsExpand = true;

			} else {
				displayTimeTextIsExpand = false;
				dispayImg.setImageResource(R.drawable.xiala_1);
				popupwindow.dismiss();
			}

			// Each of the four options does the same steps for its own week: clear the
			// preferences, set the week, reset the page to 1, empty the list, build a new adapter,
			// since the week goes to its constructor, and request page 1.
			popupwindow.textView1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					editor.clear();
					editor.commit();
					
					currentDisplayTime=1;

					displayTimeTextIsExpand = false;
					
					currentPageNum=1;
					
					arrayList.clear();
					
					// A new adapter is needed here because the week is given only at construction.
					adapter=new ToBuyListAdapter(ToBuyActivity.this, arrayList, currentDisplayTime);
					
					listView.setAdapter(adapter);
					
					getNetInfo(currentDisplayTime);

					// The label is set from the list already held, before the reply adds more
					// entries.
					changeDisplayTime.setText("投放时间："+displayTimeList.get(0));
					
					popupwindow.dismiss();
					
					dispayImg.setImageResource(R.drawable.xiala_1);
				}
			});

			popupwindow.textView2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					editor.clear();
					editor.commit();
					
					// Week 2 is sent as "week": 2 and shown from displayTimeList index 1.
					currentDisplayTime=2;

					displayTimeTextIsExpand = false;
					
					currentPageNum=1;
					
					arrayList.clear();
					
					adapter=new ToBuyListAdapter(ToBuyActivity.this, arrayList, currentDisplayTime);
					
					listView.setAdapter(adapter);
					
					getNetInfo(currentDisplayTime);

					changeDisplayTime.setText("投放时间："+displayTimeList.get(1));
					
					popupwindow.dismiss();
					
					dispayImg.setImageResource(R.drawable.xiala_2);

				}
			});

			popupwindow.textView3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					editor.clear();
					editor.commit();
					
					// Week 3 is sent as "week": 3 and shown from displayTimeList index 2.
					currentDisplayTime=3;

					displayTimeTextIsExpand = false;
					
					currentPageNum=1;
					
					arrayList.clear();
					
					adapter=new ToBuyListAdapter(ToBuyActivity.this, arrayList, currentDisplayTime);
					
					listView.setAdapter(adapter);
					
					getNetInfo(currentDisplayTime);

					changeDisplayTime.setText("投放时间："+displayTimeList.get(2));
					
					popupwindow.dismiss();
					
					dispayImg.setImageResource(R.drawable.xiala_2);

				}
			});

			popupwindow.textView4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					editor.clear();
					editor.commit();
					
					// Week 4 is sent as "week": 4 and shown from displayTimeList index 3.
					currentDisplayTime=4;

					displayTimeTextIsExpand = false;
					
					currentPageNum=1;
					
					arrayList.clear();
					
					adapter=new ToBuyListAdapter(ToBuyActivity.this, arrayList, currentDisplayTime);
					
					listView.setAdapter(adapter);
					
					getNetInfo(currentDisplayTime);

					changeDisplayTime.setText("投放时间："+displayTimeList.get(3));
					
					popupwindow.dismiss();
					
					dispayImg.setImageResource(R.drawable.xiala_2);

				}
			});

			break;
		case R.id.to_buy_back:
			// Finishing without setting a result returns RESULT_CANCELED to the caller.
			finish();
			break;
		case R.id.to_shoppingcar_activity:
			Intent intent=new Intent();
			// Only the industry id is passed on, and it is null when the launching intent had
			// none.
			intent.putExtra("industry_id", industryId);
			intent.setClass(this, ShoppingCarActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}
}
