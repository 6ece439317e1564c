/*
 * Shows the logged-in user's shopping cart grouped by industry and by delivery week, and hands the
 * shown goods to a checkout screen. At startup two POSTs go to the same cart endpoint.
 * getIndustryIdsInfo fills industryList and up to three industry tabs, then loads the first
 * industry through getIndustryList. getNetShoppingCarInfo swaps in an empty-cart or no-network
 * fragment when that endpoint has no data array or fails. getIndustryList rebuilds the static list
 * and week_list, a new adapter, the total and the expanded groups, and tab clicks call it again;
 * the pay button reads the most recently requested industry id and the most recently loaded goods.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Fragment.NoNetFragment;
import com.velrovo.obvidex.Fragment.NoSomethingInShopingcarFragment;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.adapter.ShoppingcarExpandlistviewAdapter;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.ShoppingcarEditPopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面（非编辑状态）
 */
public class ShoppingCarActivity extends Activity implements OnClickListener {
	/**
	 * 是否为编辑状态 0--非编辑，1--编辑
	 */
	private int editFlag = 0;
	/** fragment管理器 */
	private FragmentManager fragmentManager;
	/**
	 * Holds only the latest fragment transaction; each failure callback begins a fresh one before
	 * replacing the title area.
	 */
	private FragmentTransaction transaction;
	/** 结算布局 */
	private View defaultShoppingFooterView;
	/**
	 * Found by the same id as editableView, so both fields refer to one view.
	 */
	private View editableShppingFooterView;
	/** 点击结算跳转支付界面按钮 */
	private TextView payTextview;
	/**
	 * Goods of the loaded industry, one inner list per delivery week, each good a map of
	 * industry_id, week, goods_id, project_name, address and qty. It is static, so every instance
	 * shares it; getIndustryList replaces it and the pay button sends it.
	 */
	public static ArrayList<ArrayList<Map<String, String>>> list;
	/**
	 * delivery_week labels of the loaded industry, in group order; getIndustryList clears and
	 * refills it on each successful load.
	 */
	public static ArrayList<String> week_list;
	/**
	 * Supplies the user id that each request encrypts into its parameters.
	 */
	private MyObviDexApplication application;
	/**
	 * Created in initView before any request is queued; all three request methods add to it.
	 */
	private RequestQueue queue;
	/**
	 * Item count last taken from the adapter by changeTotalMoney; checkout sends it as text.
	 */
	private int totalGoodsNum = 0;
	/**
	 * Set as soon as an industry is requested, before its goods arrive.
	 */
	private String currentIndustryId;
	/** 可编辑状态的布局（隐藏) */
	private View editableView;
	/** 不可编辑状态（显示） */
	private View uneditableView;
	/** 编辑 */
	private TextView editTextView;
	/** 全选按钮 */
	private ImageView selectAllView;
	/** 标题布局 */
	private View shoppingTitleView;
	/** 行业1 */
	private TextView professionTitle1;
	/** 行业2 */
	private TextView professionTitle2;
	/** 行业3 */
	private TextView professionTitle3;

	/**
	 * Indicator under the first tab; whichever indicator is VISIBLE marks the selected industry,
	 * the others are INVISIBLE.
	 */
	private View professionXiabiao1;
	private View professionXiabiao2;
	private View professionXiabiao3;
	/** 下拉按钮 */
	private ImageView selectOtherProfession;
	/** 所有行业的displayList */
	private ArrayList<Map<String, String>> industryList;
	/** 显示多少行业的标志布局 */
	private View professionTitleView;
	/** 全部金额显示板 */
	private TextView totalMoney;
	/**
	 * Discount text, set to a fixed zero amount on each load.
	 */
	private TextView youhuiMoney;
	/**
	 * Static so expandGroup and collGroup can reach it without an activity reference; each
	 * initView overwrites it with the newest instance's view.
	 */
	private static ExpandableListView expandableListView;
	/**
	 * Null until the first successful goods load, then replaced by a new adapter on every load.
	 */
	private ShoppingcarExpandlistviewAdapter adapter;
	private ImageView to_edit_profession;
	/**
	 * Back arrow; it only finishes this activity.
	 */
	private ImageView backimageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a login no request can carry a user id, so the login screen opens and this
		// method returns before any layout or view exists.
		if (!((MyObviDexApplication) getApplication()).isLoginStatus()) {
			startActivity(new Intent(this, LoginByPwdActivity.class));
			finish();
			return;
		}
		// The window feature must be requested before setContentView adds content, so these two
		// calls have to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.havingsome_in_shoppingcar_fragment);
		// initView creates the request queue that getNetShoppingCarInfo uses, so it must run
		// first; it also queues the industry-list request.
		initView();
		getNetShoppingCarInfo();
		setClickLinstener();
	}

	private void initView() {
		application = (MyObviDexApplication) getApplication();
		fragmentManager = getFragmentManager();
		// The list view is looked up again below, just before it is configured.
		expandableListView = (ExpandableListView) findViewById(R.id.shopping_car_listview);
		selectAllView = (ImageView) findViewById(R.id.shoppingcar_selectall_img);
		payTextview = (TextView) findViewById(R.id.shoppingcar_footer_comfirm);
		defaultShoppingFooterView = findViewById(R.id.shopping_car_footer_default);
		editableShppingFooterView = findViewById(R.id.shopping_car_footer_editale);

		queue = Volley.newRequestQueue(this);

		editableView = findViewById(R.id.shopping_car_footer_editale);
		uneditableView = findViewById(R.id.shopping_car_footer_default);

		editTextView = (TextView) findViewById(R.id.edit_shoppingcar_text);
		shoppingTitleView = findViewById(R.id.shoppingcar_titlelayoutview);

		professionTitle1 = (TextView) findViewById(R.id.professiontext_index1);
		professionTitle2 = (TextView) findViewById(R.id.professiontext_index2);
		professionTitle3 = (TextView) findViewById(R.id.professiontext_index3);

		professionXiabiao1 = findViewById(R.id.profession_xiabiao1);
		professionXiabiao2 = findViewById(R.id.profession_xiabiao2);
		professionXiabiao3 = findViewById(R.id.profession_xiabiao3);

		professionTitleView = findViewById(R.id.professiontitle_view);
		totalMoney = (TextView) findViewById(R.id.shoppingcar_totalmoney);
		youhuiMoney = (TextView) findViewById(R.id.youhuiInfo);

		backimageView = (ImageView) findViewById(R.id.shoppingcar_actiity_back);
		// Back finishes the activity without sending any cart change to the server.
		backimageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		industryList = new ArrayList<Map<String, String>>();

		// The three tabs, the edit text and the dropdown image share the inner clickListener,
		// which tells them apart by view id.
		professionTitle1.setOnClickListener(new clickListener());
		professionTitle2.setOnClickListener(new clickListener());
		professionTitle3.setOnClickListener(new clickListener());

		editTextView.setOnClickListener(new clickListener());

		selectOtherProfession = (ImageView) findViewById(R.id.to_select_more_professionimg);
		selectOtherProfession.setOnClickListener(new clickListener());
		expandableListView = (ExpandableListView) findViewById(R.id.shopping_car_listview);
		// Removes the built-in group arrow.
		expandableListView.setGroupIndicator(null); 
		// Returning true consumes group clicks, so tapping a week header never collapses it;
		// groups open or close only through expandGroup, collGroup or defalultExpandGroup.
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Assigned before setExpandListview queues its request, so the goods response always finds
		// a list to clear.
		week_list = new ArrayList<String>();
		setExpandListview();
	}

	/**
	 * Public entry that reloads the industry tabs and, through them, the goods of the first
	 * industry.
	 */
	public void setExpandListview() {
		getIndustryIdsInfo();
	}

	private void setClickLinstener() {
		payTextview.setOnClickListener(this);
	}

	/**
	 * Checks the cart as a whole; a reply with no data array, or one that is not JSON, shows the
	 * empty-cart fragment, while a network error shows the no-network fragment.
	 */
	private void getNetShoppingCarInfo() {
		String url_getCartInfo = "https://shop.example/index.php?s=/home/Ajaxioscart/getcommonindustry/";
		UtfRequest request_cartInfo = new UtfRequest(Request.Method.POST,
				url_getCartInfo, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
						} catch (JSONException e) {
							e.printStackTrace();
							// commitAllowingStateLoss lets the swap go through even if the reply
							// arrives after the activity saved its state, where commit would
							// throw.
							transaction = fragmentManager.beginTransaction();

							transaction.replace(R.id.shoping_car_title_view,
									new NoSomethingInShopingcarFragment())
									.commitAllowingStateLoss();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.shoping_car_title_view,
								new NoNetFragment()).commitAllowingStateLoss();

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Each request sends the same fixed region value and the user id, both passed
				// through RSAEncrypt.encryptByPrivate.
				map.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				map.put("user_id",
						RSAEncrypt.encryptByPrivate(application.getUser_id()));
				return map;
			}
		};
		queue.add(request_cartInfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shoppingcar_footer_comfirm:
			// 做结算操作 跳转到支付界面
			Intent intent = new Intent();
			ArrayList<String> list_weeks = new ArrayList<String>();
			if (week_list.size() == 1) {
				list_weeks.add(week_list.get(0));
			}
			if (week_list.size() == 2) {
				list_weeks.add(week_list.get(0));
				list_weeks.add(week_list.get(1));
			}
			if (week_list.size() == 3) {
				list_weeks.add(week_list.get(0));
				list_weeks.add(week_list.get(1));
				list_weeks.add(week_list.get(2));
			}
			// totalnum goes as a string, e.g. totalGoodsNum 3 becomes "3"; the goods go as the
			// static list cast to a raw ArrayList.
			intent.putExtra("industry_id", currentIndustryId);
			intent.putExtra("totalnum", totalGoodsNum + "");
			intent.putParcelableArrayListExtra("arraylist", (ArrayList) list);
			intent.setClass(ShoppingCarActivity.this, PrepayActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 获取当前选中的行业Id的goodslist
	 */
	private void getIndustryList(final String industryIdString) {
		// Set before the request goes out, so checkout sees the new industry id while the old
		// goods are still listed.
		currentIndustryId = industryIdString;
		String url_getList = "https://shop.example/index.php?s=/home/Ajaxioscart/updatecart/";
		UtfRequest request_getList = new UtfRequest(Request.Method.POST,
				url_getList, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Failures are only logged, in the catch and in the error listener, so the
						// previous goods and adapter stay on screen.
						Log.e("获取行业购物车成功返回信息：" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);

							JSONArray jsonArray = jsonObject
									.getJSONArray("data");

							if (jsonArray != null) {

								ArrayList<String> weekList = new ArrayList<String>();

								// Outer index is the delivery-week entry of data, inner index the
								// good; e.g. two entries with 3 and 1 goods give inner lists of
								// sizes 3 and 1 and two group labels.
								ArrayList<ArrayList<Map<String, String>>> goodMapList = new ArrayList<ArrayList<Map<String, String>>>();
								// Cleared before the loop so the weeks of the previous industry
								// never mix with the new ones.
								week_list.clear();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONArray goodsList = jsonArray
											.getJSONObject(i).getJSONArray(
													"goods");
									// This local list shadows the static field only inside the
									// loop body.
									ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

									for (int j = 0; j < goodsList.length(); j++) {
										Log.e(goodsList.length() + "");
										Map<String, String> map = new HashMap<String, String>();
										// Every good of one entry stores that entry's "week",
										// while the group label comes from "delivery_week".
										map.put("industry_id", industryIdString);
										map.put("week", jsonArray.getJSONObject(i).getString("week"));
										// Each value is cast to String, so the reply must carry
										// goods_id, project_name, address and qty as JSON strings.
										map.put(
												"goods_id",
												(String) goodsList
														.getJSONObject(j).get(
																"goods_id"));
										map.put(
												"project_name",
												(String) goodsList
														.getJSONObject(j).get(
																"project_name"));
										map.put(
												"address",
												(String) goodsList
														.getJSONObject(j).get(
																"address"));
										map.put("qty",
												(String) goodsList
														.getJSONObject(j).get(
																"qty"));
										Log.e((String) goodsList
												.getJSONObject(j).get("address"));

										list.add(map);
									}
									goodMapList.add(list);
									weekList.add(jsonArray.getJSONObject(i)
											.getString("delivery_week"));
									week_list.add(jsonArray.getJSONObject(i)
											.getString("delivery_week"));
								}
								// Outside the loop, so this assigns the static field; the same
								// object is then given to the new adapter.
								list = goodMapList;
								adapter = new ShoppingcarExpandlistviewAdapter(
										ShoppingCarActivity.this, weekList,
										goodMapList);
								// Must follow the adapter assignment, because changeTotalMoney
								// reads the total from the adapter.
								changeTotalMoney();

								youhuiMoney
										.setText("(可享受优惠0元)");
								expandableListView.setAdapter(adapter);
								// Groups exist only after setAdapter, so every week group is
								// opened here, one call per label.
								for (int i = 0; i < weekList.size(); i++) {
									defalultExpandGroup(i);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("Json解析：" + e);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("获取行业购物车失败返回信息：" + error);

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				map.put("user_id",
						RSAEncrypt.encryptByPrivate(application.getUser_id()));
				map.put("industry_id", RSAEncrypt.encryptByPrivate(industryIdString));
				return map;
			}
		};
		queue.add(request_getList);
	}

	/**
	 * 按当前各商品的数量更新合计（也是结算时的商品总数）
	 */
	public void changeTotalMoney() {
		totalGoodsNum = adapter.getTotalNum();
		// 每件商品单价158元
		totalMoney.setText("合计：" + totalGoodsNum * 158 + "元");
	}

	/**
	 * 获取购物车中的行业Ids
	 */
	private void getIndustryIdsInfo() {
		String url_getIdList = "https://shop.example/index.php?s=/home/Ajaxioscart/getcommonindustry/";
		UtfRequest request_requestIdList = new UtfRequest(Request.Method.POST,
				url_getIdList, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("获取购物车中的行业列表返回内容:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String msg = jsonObject.getString("msg");
							String status = jsonObject.getString("status");
							// Cleared and hidden before parsing, so each reply rebuilds the tabs
							// from nothing.
							industryList.clear();
							professionTitleView.setVisibility(View.GONE);
							if (status.equals("1")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");

								// Keeps each industry's id and name in reply order; tab N shows
								// entry N-1.
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("industry_id", jsonArray
											.getJSONObject(i).getString(
													"industry_id"));
									map.put("industry_name", jsonArray
											.getJSONObject(i).getString(
													"industry_name"));
									industryList.add(map);

									Log.e(jsonArray.getJSONObject(i).getString(
											"industry_id"));

								}
								Toast.makeText(
										ShoppingCarActivity.this,
										industryList.size() + "industryList.size:",
										200).show();
								// Each branch sets the visibility of the tabs and indicators it
								// touches, so a reply with fewer industries hides tabs an earlier
								// reply showed.
								if (industryList.size() == 1) {
									Log.e(industryList.size() + "");

									professionTitleView
											.setVisibility(View.VISIBLE);
									professionXiabiao1
											.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));
									professionTitle2.setVisibility(View.GONE);
									professionTitle3 
											.setVisibility(View.GONE);
									professionXiabiao3.setVisibility(View.GONE);
									professionXiabiao2.setVisibility(View.GONE);
									
								} else if (industryList.size() == 2) {
									Log.e(industryList.size() + "");
									professionTitleView
											.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));

									professionTitle2
											.setVisibility(View.VISIBLE);
									professionTitle2.setText(industryList.get(1).get("industry_name"));
									
									// INVISIBLE, unlike GONE, hides the indicator but keeps its
									// space in the layout.
									professionXiabiao2.setVisibility(View.INVISIBLE);
									
									professionTitle3.setVisibility(View.GONE);
									professionXiabiao3.setVisibility(View.GONE);
									
								}

								else if (industryList.size() == 3) {
									Log.e(industryList.size() + "");
									professionTitleView
											.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));

									professionTitle2
											.setVisibility(View.VISIBLE);
									professionTitle2.setText(industryList.get(1).get("industry_name"));

									professionTitle3
											.setVisibility(View.VISIBLE);
									professionTitle3.setText(industryList.get(2).get("industry_name"));
									
									professionXiabiao2.setVisibility(View.INVISIBLE);
									professionXiabiao3.setVisibility(View.INVISIBLE);
								} else {
									Log.e(industryList.size() + "");
									professionTitleView
											.setVisibility(View.VISIBLE);
									professionTitle1.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));

									professionTitle2
											.setVisibility(View.VISIBLE);
									professionTitle2.setText(industryList.get(1).get("industry_name"));

									professionTitle3
											.setVisibility(View.VISIBLE);
									professionTitle3.setText(industryList.get(2).get("industry_name"));
									professionXiabiao1.setVisibility(View.VISIBLE);
									professionXiabiao2.setVisibility(View.INVISIBLE);
									professionXiabiao3.setVisibility(View.INVISIBLE);
								}

							// The first industry becomes current and is loaded right away.
							currentIndustryId = industryList.get(0).get("industry_id");
							
							getIndustryList(industryList.get(0).get("industry_id"));
							} else if (adapter != null) {// 删掉了最后一个行业：不再列出、计入它的商品，显示空购物车
								list.clear();
								expandableListView.setAdapter((ExpandableListAdapter) null);
								changeTotalMoney();
								getNetShoppingCarInfo();
							}
							Log.e("获取购物车中的行业列表返回msg:" + msg);
						} catch (JSONException e) {
							Log.e("Json解析：" + e);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a toast; the tabs from any earlier reply stay as they were.
						Toast.makeText(ShoppingCarActivity.this, "访问失败", 200)
								.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				map.put("user_id",
						RSAEncrypt.encryptByPrivate(application.getUser_id()));
				return map;
			}
		};
		queue.add(request_requestIdList);
	}

	/**
	 * Handles edit mode, the industry dropdown and the three tabs; each tab loads its industry and
	 * moves the visible indicator under itself.
	 */
	class clickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_shoppingcar_text:
				// editFlag toggles between 0 and 1, swapping the button text and which footer is
				// shown.
				if (editFlag == 0) {
					editFlag = 1;
					editTextView.setText("完成");
					editableView.setVisibility(View.VISIBLE);
					uneditableView.setVisibility(View.INVISIBLE);
				} else {
					editFlag = 0;
					editTextView.setText("编辑");
					editableView.setVisibility(View.INVISIBLE);
					uneditableView.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.to_select_more_professionimg:
				// The popup gets industryList and is sized to fill the screen, opening just below
				// the title layout.
				ShoppingcarEditPopupwindow popupwindow = new ShoppingcarEditPopupwindow(
						ShoppingCarActivity.this, industryList);
				popupwindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
				popupwindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
				popupwindow.showAsDropDown(shoppingTitleView);
				break;
			case R.id.professiontext_index1:
				// Tab N reads entry N-1 directly; it is made visible only by the branches that
				// have an entry for it.
				getIndustryList(industryList.get(0).get("industry_id"));
				professionXiabiao1.setVisibility(View.VISIBLE);
				if (industryList.size() == 1) {
					professionXiabiao1.setVisibility(View.VISIBLE);
				} else if (industryList.size() == 2) {
					professionXiabiao2.setVisibility(View.INVISIBLE);
				} else if (industryList.size() == 3) {
					professionXiabiao2.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				} else if (industryList.size() > 3) {
					professionXiabiao2.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.professiontext_index2:
				getIndustryList(industryList.get(1).get("industry_id"));
				professionXiabiao2.setVisibility(View.VISIBLE);
				if (industryList.size() == 2) {
					professionXiabiao1.setVisibility(View.INVISIBLE);
				} else if (industryList.size() == 3) {
					professionXiabiao1.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				} else if (industryList.size() > 3) {
					professionXiabiao1.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				}

				break;
			case R.id.professiontext_index3:
				Log.e("index3被点击");
				// Tab 3 exists only with three or more industries, so both other indicators are
				// hidden without checking the count.
				getIndustryList(industryList.get(2).get("industry_id"));
				professionXiabiao3.setVisibility(View.VISIBLE);
				professionXiabiao1.setVisibility(View.INVISIBLE);
				professionXiabiao2.setVisibility(View.INVISIBLE);
				break;
			}

		}
	}

	/**
	 * 设置ExpandableListView的那个Group组展开
	 *
	 * @param groupPosition
	 *            第几组
	 */
	public static void expandGroup(int groupPosition) {
		expandableListView.expandGroup(groupPosition);
	}

	/**
	 * 设置ExpandableListView的那个Group组收起
	 *
	 * @param groupPosition
	 *            第几组
	 */
	public static void collGroup(int groupPosition) {
		expandableListView.collapseGroup(groupPosition);
	}

	/**
	 * Called only after setAdapter in getIndustryList, once per week group.
	 */
	private void defalultExpandGroup(int position) {
		expandableListView.expandGroup(position);// 设置ExpandableListView的那个Group组展开
	}

}
