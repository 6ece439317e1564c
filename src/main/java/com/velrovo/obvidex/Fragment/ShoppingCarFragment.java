/*
 * Shows the user's shopping cart as an expandable list grouped by delivery period, with up to
 * three industry tabs above it and a total at the bottom. onCreateView checks login and network,
 * then setExpandListview starts getIndustryIdsInfo. Its response fills industryList, lays out the
 * tabs and calls getIndustryList for the first industry. That second response builds the adapter,
 * sets the total and expands every group. A tab click reruns getIndustryList for the chosen index
 * of industryList, and every request shares one Volley queue that onDestroyView cancels.
 */
package com.velrovo.obvidex.Fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.UI.LoginByPwdActivity;
import com.velrovo.obvidex.adapter.ShoppingcarExpandlistviewAdapter;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.NetConnectionStateUtil;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;
import com.velrovo.obvidex.view.ShoppingcarEditPopupwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCarFragment extends Fragment {

	/**
	 * Static so the static expand and collapse helpers can reach it; it holds the list of the most
	 * recently created view and is nulled in onDestroyView.
	 */
	private static ExpandableListView expandableListView;//购物车下面的备货清单
	private  ShoppingcarExpandlistviewAdapter adapter;//购物车adapter
	/**
	 * Each entry holds "industry_id" and "industry_name". It is rebuilt from each
	 * getIndustryIdsInfo response, and the tab listener and the popup read from it by position.
	 */
	private ArrayList<Map<String, String>> industryList = null;//购物车中的产品分类集合
	private View shoppingTitleView;//购物车上面的的分类列表布局
	private MyObviDexApplication application;//全局变量
	private TextView editTextView;//购物车编辑按钮
	private int editFlag = 0;//编辑标识,0为未编辑，1为编辑中
	private Context context;
	private View uneditableView;//初始时的底部栏
	private View editableView;//编辑时的底部栏
	private RequestQueue queue;
	private  TextView professionTitle1;
	private TextView professionTitle2;
	/**
	 * heji and youhui are static for the same reason as expandableListView: the static
	 * changeShoppingCarText writes to them without an instance.
	 */
	private static TextView heji;
	private static TextView youhui;
	private TextView professionTitle3;
	private View professionXiabiao1;
	private View professionXiabiao3;
	private View professionXiabiao2;
	private View professionTitleView;//购物车标签栏
	private View selectOtherProfession;//更多选择行业标签
	
	/**
	 * Leaves context and queue null; onAttach fills both in that case.
	 */
	public ShoppingCarFragment(){
	}

	public ShoppingCarFragment(Context context){
		this.context = context;
		queue = Volley.newRequestQueue(context);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// 系统重建本页时用无参构造，到这里才有 context
		if (queue == null) {
			this.context = context;
			queue = Volley.newRequestQueue(context);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fresh list on each view creation, so tab positions never refer to industries from an
		// earlier view.
		industryList = new ArrayList<Map<String,String>>();
		View view = null;
		application = (MyObviDexApplication)getActivity().getApplication();
		// When not logged in, the login screen is started and null is returned, so this fragment
		// shows no view of its own.
		if (!application.isLoginStatus()) {
			context.startActivity(
					new Intent(getActivity(), LoginByPwdActivity.class));
		}else if (!NetConnectionStateUtil.NetConnection(context)) {
			view = inflater.inflate(R.layout.nonet_fragment, null, false);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 重新创建视图；分开执行，否则视图不会重建
					getFragmentManager().beginTransaction().detach(ShoppingCarFragment.this).commit();
					getFragmentManager().executePendingTransactions();
					getFragmentManager().beginTransaction().attach(ShoppingCarFragment.this).commit();
				}
			});
		}else{
			// Every view used by the listeners and the network callbacks is looked up here. This
			// branch is the only one that sets them, so clickListener and the response handlers
			// rely on the cart layout having been inflated.
			view = inflater.inflate(R.layout.havingsome_in_shoppingcar_fragment, null, false);
			editableView = view.findViewById(R.id.shopping_car_footer_editale);
			uneditableView = view.findViewById(R.id.shopping_car_footer_default);
			editTextView = (TextView) view.findViewById(R.id.edit_shoppingcar_text);
			shoppingTitleView = view.findViewById(R.id.shoppingcar_titlelayoutview);
			professionTitle1 = (TextView) view.findViewById(R.id.professiontext_index1);
			professionTitle2 = (TextView) view.findViewById(R.id.professiontext_index2);
			professionTitle3 = (TextView) view.findViewById(R.id.professiontext_index3);
			professionXiabiao1 = view.findViewById(R.id.profession_xiabiao1);
			professionXiabiao2 = view.findViewById(R.id.profession_xiabiao2);
			professionXiabiao3 = view.findViewById(R.id.profession_xiabiao3);
			professionTitleView = view.findViewById(R.id.professiontitle_view);
			heji = (TextView) view.findViewById(R.id.shoppingcar_totalmoney);
			youhui = (TextView) view.findViewById(R.id.youhuiInfo);
			professionTitle1.setOnClickListener(new clickListener());
			professionTitle2.setOnClickListener(new clickListener());
			professionTitle3.setOnClickListener(new clickListener());
			editTextView.setOnClickListener(new clickListener());
			selectOtherProfession = view.findViewById(R.id.to_select_more_professionimgview);
			selectOtherProfession.setOnClickListener(new clickListener());
			
			expandableListView = (ExpandableListView) view
					.findViewById(R.id.shopping_car_listview);
			//隐藏展开列表文件夹图标
			expandableListView.setGroupIndicator(null);
			//禁止手动展开列表文件夹
			expandableListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						// Returning true consumes the tap, so groups change state only through
						// expandGroup, collGroup and the automatic expansion after loading.
						@Override
						public boolean onGroupClick(ExpandableListView arg0,
								View arg1, int arg2, long arg3) {

							return true;
						}
					});
			setExpandListview();
		}
		return view;
	}

	//改变购物车金额
	public static void changeShoppingCarText(String hejiPrice,String youhuiPrice){
		// Both arguments are used as text only. For example, ("474", "0") shows a total of ￥474
		// and a discount of 0 yuan.
		heji.setText("合计：￥"+ hejiPrice );
		youhui.setText("(可享受优惠"+ youhuiPrice +"元)");
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图已销毁，还没返回的请求不再回调；重建视图时会重新请求
		queue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		adapter = null;
		expandableListView = null;
		Log.e("Fragment is destroy");
	}

	//设置展开列表
	public void setExpandListview() {
		
		getIndustryIdsInfo();
	}
		
	//根据行业 ID 获取行业中的货物列表
	private void getIndustryList(final String industryIdString) {
		UtfRequest utfRequest = new UtfRequest(Method.POST,
				"https://shop.example/index.php?s=/home/Ajaxioscart/updatecart/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.e("获取行业购物车成功返回信息："+ arg0);
						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String msg = jsonObject.getString("msg");
							Log.e(msg);
							JSONArray dataArray = jsonObject.getJSONArray("data");
							ArrayList<String> mDeliver_week_ArrayList = new ArrayList<String>();//配送周期列表
							ArrayList<ArrayList<Map<String,String>>> mList = new ArrayList<ArrayList<Map<String,String>>>();
							// Each element of "data" becomes one group: its "delivery_week" is the
							// group label, and its "goods" array gives the children. Both lists
							// are filled in the same loop, so group i of mDeliver_week_ArrayList
							// always matches mList.get(i). For example, two periods with 3 and 1
							// goods give two groups with 3 and 1 children.
							if (dataArray != null){
								for (int i = 0; i < dataArray.length(); i++) {//遍历每个配送周期
									JSONArray goodsJsonArray = dataArray.getJSONObject(i).getJSONArray("goods");
									ArrayList<Map<String,String>> InnerList = new ArrayList<Map<String,String>>();
									for (int j = 0; j < goodsJsonArray.length(); j++) {
										Map<String,String> parentMap = new HashMap<String, String>();
										parentMap.put("industry_id", industryIdString);
										parentMap.put("week", dataArray.getJSONObject(i).getString("week"));
										parentMap.put("goods_id", (String) goodsJsonArray.getJSONObject(j).get("goods_id"));
										parentMap.put("project_name", (String) goodsJsonArray.getJSONObject(j).get("project_name"));
										parentMap.put("address", (String) goodsJsonArray.getJSONObject(j).get("address"));
										parentMap.put("qty", (String) goodsJsonArray.getJSONObject(j).get("qty"));
										InnerList.add(parentMap);
									}
									mList.add(InnerList);
									mDeliver_week_ArrayList.add(dataArray.getJSONObject(i).getString("delivery_week"));
								}
								// A new adapter is built for every response, so changing tabs
								// replaces the whole list rather than merging into it.
								adapter = new ShoppingcarExpandlistviewAdapter(context, mDeliver_week_ArrayList, mList);
								expandableListView.setAdapter(adapter);
								// The total is whatever adapter.getTotalNum() returns multiplied
								// by 158, turned into a string; 3 gives "474". The discount shown
								// is fixed at "0".
								changeShoppingCarText(adapter.getTotalNum() * 158 + "", "0");
								// Expands every group after setAdapter, because the group click
								// listener blocks opening them by tap.
								for (int i = 0; i < mDeliver_week_ArrayList.size(); i++) {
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
					public void onErrorResponse(VolleyError arg0) {
						Log.e("获取行业购物车失败返回信息：" + arg0);
						
					}
				}) {

			// 传入参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("region_id", RSAEncrypt.encryptByPrivate("358"));
				maps.put("user_id", RSAEncrypt.encryptByPrivate(application
						.getUser_id()));
				maps.put("industry_id", RSAEncrypt.encryptByPrivate(industryIdString));
				return maps;
			}
		};

		queue.add(utfRequest);	
	}

	/**
	 * One class serves the edit toggle, the more-industries button and the three tabs, with the
	 * choice made by view id.
	 */
	class clickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_shoppingcar_text:
				// editFlag switches between 0 and 1, and each click swaps the label and which
				// footer is visible, so the two footers are never shown at the same time.
				if(editFlag == 0){// 点击编辑文字
					editFlag = 1;
					editTextView.setText("完成");
					editableView.setVisibility(View.VISIBLE);
					uneditableView.setVisibility(View.INVISIBLE);
				}else if(editFlag == 1){//点击完成文字
					editFlag = 0;
					editTextView.setText("编辑");
					editableView.setVisibility(View.INVISIBLE);
					uneditableView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.to_select_more_professionimgview:
				// The popup gets the same industryList instance that this fragment fills, and it
				// is anchored below shoppingTitleView at full width and height.
				ShoppingcarEditPopupwindow mShoppingcarEditPopupwindow = new ShoppingcarEditPopupwindow(context,industryList);
				mShoppingcarEditPopupwindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
				mShoppingcarEditPopupwindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
				mShoppingcarEditPopupwindow.showAsDropDown(shoppingTitleView);
				break;
			case R.id.professiontext_index1:
				// Tab 1 loads the first industry and marks professionXiabiao1. It hides only the
				// other indicators that the tab layout for that size made INVISIBLE. With two
				// industries only professionXiabiao2 is hidden, because professionXiabiao3 is
				// already GONE.
				getIndustryList(industryList.get(0).get("industry_id"));
				professionXiabiao1.setVisibility(View.VISIBLE);
				if (industryList.size() == 1) {
					professionXiabiao1.setVisibility(View.VISIBLE);
				}else if (industryList.size() == 2) {
					professionXiabiao2.setVisibility(View.INVISIBLE);
				}else if (industryList.size() == 3) {
					professionXiabiao2.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				}else if (industryList.size() > 3) {
					professionXiabiao2.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				}
				break;

			case R.id.professiontext_index2:
				// Tab 2 is visible only when there are at least two industries, so index 1 exists
				// whenever this case runs.
				getIndustryList(industryList.get(1).get("industry_id"));
				professionXiabiao2.setVisibility(View.VISIBLE);
				if (industryList.size() == 2) {
					professionXiabiao1.setVisibility(View.INVISIBLE);
				}else if (industryList.size() == 3) {
					professionXiabiao1.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				}else if (industryList.size() > 3) {
					professionXiabiao1.setVisibility(View.INVISIBLE);
					professionXiabiao3.setVisibility(View.INVISIBLE);
				}
				break;
				
			case R.id.professiontext_index3:
				Log.e("index3被点击");
				// Tab 3 is shown only for three or more industries; hiding both other indicators
				// covers every such size.
				getIndustryList(industryList.get(2).get("industry_id"));
				professionXiabiao3.setVisibility(View.VISIBLE);
				professionXiabiao1.setVisibility(View.INVISIBLE);
				professionXiabiao2.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}

	}
	
// -------------------------展开列表方法--------------------------------//
	//展开购物车列表
	public static void expandGroup(int groupPosition){
		expandableListView.expandGroup(groupPosition);
	}
	
	//关闭购物车列表
	public static void collGroup(int groupPosition){
		expandableListView.collapseGroup(groupPosition);
	}
	//默认展开
	private void defalultExpandGroup(int groupPosition){
		
		expandableListView.expandGroup(groupPosition);
	}
	
	//获取购物车中的行业 ID
	private void getIndustryIdsInfo() {
		UtfRequest utfRequest = new UtfRequest(Method.POST,
				"https://shop.example/index.php?s=/home/Ajaxioscart/getcommonindustry/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.e("获取购物车中的行业列表返回内容:" + arg0);

						try {
							JSONObject jsonObject = new JSONObject(arg0);
							String msg = jsonObject.getString("msg");
							String status = jsonObject.getString("status");
							// The list is cleared and the tab bar hidden before the status is
							// checked, so an empty or unexpected response never leaves tabs from
							// an earlier load on screen.
							industryList.clear();
							professionTitleView.setVisibility(View.GONE);
							JSONArray industryIdsArray = jsonObject
									.optJSONArray("data");
							if (status.equals("1")) {// 返回成功
								if (industryIdsArray.length() > 0) {
									for (int i = 0; i < industryIdsArray.length(); i++) {
										Map<String, String> map = new HashMap<String, String>();  
										map.put("industry_id", industryIdsArray.getJSONObject(i).getString("industry_id"));
										map.put("industry_name", industryIdsArray.getJSONObject(i).getString("industry_name"));
										industryList.add(map);
										Log.e(industryIdsArray.getJSONObject(i).getString("industry_name"));
									}
								}
								// Sizes 1, 2 and 3 each show that many tabs. The final branch
								// shows the first three names, so for more than three industries
								// only the first three get a tab.
								if (industryList.size() == 1) {//一个行业
									professionTitleView.setVisibility(View.VISIBLE);
									professionXiabiao1.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));
									professionTitle2.setVisibility(View.GONE);
									professionTitle3.setVisibility(View.GONE);
									professionXiabiao3.setVisibility(View.GONE);
									professionXiabiao2.setVisibility(View.GONE);
								}else if (industryList.size() == 2) {
									professionTitleView.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));
									professionTitle2.setVisibility(View.VISIBLE);
									professionTitle2.setText(industryList.get(1).get("industry_name"));
									professionXiabiao2.setVisibility(View.INVISIBLE);
									professionTitle3.setVisibility(View.GONE);
									professionXiabiao3.setVisibility(View.GONE);
								}else if (industryList.size() == 3) {
									professionTitleView.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));
									professionTitle2.setVisibility(View.VISIBLE);
									professionTitle2.setText(industryList.get(1).get("industry_name"));
									professionTitle3.setVisibility(View.VISIBLE);
									professionTitle3.setText(industryList.get(2).get("industry_name"));
									professionXiabiao2.setVisibility(View.INVISIBLE);
									professionXiabiao3.setVisibility(View.INVISIBLE);
								}else{
									professionTitleView.setVisibility(View.VISIBLE);
									professionTitle1.setVisibility(View.VISIBLE);
									professionTitle1.setText(industryList.get(0).get("industry_name"));
									professionTitle2.setVisibility(View.VISIBLE);
									professionTitle2.setText(industryList.get(1).get("industry_name"));
									professionTitle3.setVisibility(View.VISIBLE);
									professionTitle3.setText(industryList.get(2).get("industry_name"));
									professionXiabiao1.setVisibility(View.VISIBLE);
									professionXiabiao2.setVisibility(View.INVISIBLE);
									professionXiabiao3.setVisibility(View.INVISIBLE);
								}
								// The first industry is loaded by default, which matches
								// professionXiabiao1 being the indicator left visible by the
								// layout above.
								getIndustryList(industryList.get(0).get("industry_id"));
								Log.e("获取购物车中的行业列表返回msg:" + msg);
							} else if (status.equals("0")) {// 购物车没有货物返回为空
								Log.e("为空");
								expandableListView.setAdapter((ExpandableListAdapter) null);
								changeShoppingCarText("0", "0");

							}

						} catch (JSONException e) {
							Log.e("Json解析：" + e);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Unlike the goods request, a failure here is shown to the user, since
						// without it no tabs or list are loaded at all.
						Toast.makeText(context, "访问失败", 200).show();
					}
				}) {

			// 传入参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Same parameters as the goods request except industry_id, since this request asks
				// for all the industries in the cart.
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("region_id", RSAEncrypt.encryptByPrivate("358"));

				maps.put("user_id", RSAEncrypt.encryptByPrivate(application
						.getUser_id()));
				return maps;
			}
		};

		queue.add(utfRequest);
	}
}
