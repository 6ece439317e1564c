/*
 * Lists buildings for one chosen week and lets the user step each building's selected count up or
 * down. getView builds a row and wires its minus and plus buttons, which read the row map's select
 * and qty strings. commitInfo then posts the new count for that week to the cart service through
 * the adapter's Volley queue. Only an answer with status 1 writes the count back into the map and
 * the row text and refreshes the cart footer through ToBuyActivity's static method. A refusal, an
 * error or unreadable JSON leaves the row as it was.
 */
package com.velrovo.obvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.UI.ToBuyActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选楼列表的适配器：每行显示楼盘、可投放数和已选数，加减后提交到购物车
 */
public class ToBuyListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Map<String, String>> list;
	// 投放时间（第几周）
	private int week;
	private MyObviDexApplication application;
	/**
	 * One queue per adapter, created from the given context in the constructor; every commit goes
	 * through it.
	 */
	private RequestQueue queue;

	public ToBuyListAdapter(Context context, ArrayList<Map<String, String>> list, int week) {
		this.context = context;
		this.list = list;
		this.week = week;
		application = (MyObviDexApplication) context.getApplicationContext();
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * Only appends to the list; the caller must call notifyDataSetChanged for the new row to
	 * appear.
	 */
	public void addData(Map<String, String> map) {
		list.add(map);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on each call, so the listeners below
		// always close over this position's map.
		View view = LayoutInflater.from(context).inflate(R.layout.tobuy_list_item, parent, false);
		final Map<String, String> map = list.get(position);
		final TextView num = (TextView) view.findViewById(R.id.tobuy_item_num);
		((TextView) view.findViewById(R.id.tobuy_item_name)).setText(map.get("project_name"));
		((TextView) view.findViewById(R.id.tobuy_item_address)).setText(map.get("address"));
		((TextView) view.findViewById(R.id.tobuy_item_access)).setText("可投放：" + map.get("qty"));
		// The row map must carry select and qty as integer strings, because both buttons parse
		// them with Integer.parseInt.
		num.setText(map.get("select"));
		view.findViewById(R.id.tobuy_item_jian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count comes from the map, not the TextView, so it is the last value the
				// server confirmed; at 0 the tap is refused instead of going negative.
				int current = Integer.parseInt(map.get("select"));
				if (current <= 0) {
					Toast.makeText(context, "无效数据", Toast.LENGTH_SHORT).show();
				} else {
					commitInfo(map, current - 1, num);
				}
			}
		});
		view.findViewById(R.id.tobuy_item_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = Integer.parseInt(map.get("select"));
				// qty is the upper bound. With qty 5 and select 5 a tap shows the limit toast;
				// with select 4 it commits 5.
				if (current >= Integer.parseInt(map.get("qty"))) {
					Toast.makeText(context, "超过最大值", Toast.LENGTH_SHORT).show();
				} else {
					commitInfo(map, current + 1, num);
				}
			}
		});
		return view;
	}

	/**
	 * 把这一行在当前周选中的数量提交到购物车，成功后更新这一行和下方的购物车栏
	 */
	private void commitInfo(final Map<String, String> map, final int num, final TextView numText) {
		// Sends an absolute count for this week, not a delta, computed from the map's select value
		// at tap time; the map changes only when a status-1 answer arrives.
		String url = "https://shop.example/index.php?s=/home/Ajaxioscart/addcart/";
		UtfRequest request = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Any status other than the string 1 counts as refusal, and the row keeps its
					// old count.
					if (jsonObject.getString("status").equals("1")) {
						map.put("select", num + "");
						numText.setText(num + "");
						// The footer gets the cart-wide totals from data.total (count and
						// sale_price), not this row's numbers.
						JSONObject total = jsonObject.getJSONObject("data").getJSONObject("total");
						ToBuyActivity.changeShoppingFooter(Integer.parseInt(total.getString("qty")),
								total.getString("sale_price"));
					} else {
						Toast.makeText(context, "添加到购物车失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Unreadable JSON is only printed, so the row quietly keeps its old count.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures leave both the map and the shown count unchanged.
				Toast.makeText(context, "添加到购物车失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the request body, so the user id is read from
				// the application at send time.
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", application.getUser_id());
					jsonObject.put("industry_id", map.get("industry_id"));
					jsonObject.put("goods_id", map.get("goods_id"));
					// region_id is the same fixed 358 for every commit.
					jsonObject.put("region_id", "358");
					jsonObject.put("qty", num + "");
					jsonObject.put("week", week + "");
					// 数值以Base64编码的json传输
					params.put("json", Base64EncodeUtils.Base64Encode(jsonObject.toString()));
				} catch (JSONException e) {
					// If building the JSON throws, the params map stays empty and the request is
					// still sent without a json field.
					e.printStackTrace();
				}
				return params;
			}
		};
		queue.add(request);
	}
}
