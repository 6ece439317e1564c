/*
 * Lists the industries in the shopping cart. The edit flag given at construction decides whether
 * each row shows a delete icon and whether the label has the dashed or the solid background.
 * Tapping the icon posts a delete request for that row's industry. When the server answers status
 * "1", every row with that industry id is removed from the shared list, the list redraws, and the
 * host screen is told to rebuild its expandable list. The host is the context itself when it is a
 * ShoppingCarActivity; otherwise it is the ShoppingCarFragment in R.id.main_page_fragment of that
 * activity, and any other context throws ClassCastException.
 */
package com.velrovo.obvidex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Fragment.ShoppingCarFragment;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.UI.ShoppingCarActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.RSAEncrypt;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingcarEditProfessionAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;
	private MyObviDexApplication application;
	private boolean flag;
	private RequestQueue queue;

	public ShoppingcarEditProfessionAdapter(Context context,
			ArrayList<Map<String, String>> list, boolean flag) {
		this.context = context;
		application = (MyObviDexApplication) context.getApplicationContext();
		this.list = list;
		this.flag = flag;
		// Each adapter builds its own Volley queue, which only deleteProfession uses.
		queue = Volley.newRequestQueue(context);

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
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int position, View conviewView, ViewGroup parent) {
		View view = LayoutInflater
				.from(context)
				.inflate(
						R.layout.shopping_selectprofession_popupwindow_item,
						null, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imageView = (ImageView) view
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_item_deleteimg);
		viewHolder.textView = (TextView) view
				.findViewById(R.id.shoppingcar_selectprofession_popupwindow_itemtext);
		// True shows the delete icon with the dashed background. False hides the icon with
		// INVISIBLE, which keeps its space, and uses the solid background.
		if (flag) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.textView.setText("编辑");
			viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.xuxian_shape));

		} else {
			viewHolder.textView.setText("完成");
			viewHolder.imageView.setVisibility(View.INVISIBLE);
			viewHolder.textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shixian_shape));
		}
		viewHolder.imageView.setTag(position);
		viewHolder.textView.setTag(position);
		viewHolder.textView.setText(list.get(position).get("industry_name"));
		// The listener captures position at bind time and reads the industry id from the list only
		// when tapped.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteProfession(list.get(position).get("industry_id"),
						position);
			}
		});
		return view;
	}

	private void deleteProfession(final String industryId, final int position) {
		String url = "https://shop.example/index.php?s=/home/Ajaxioscart/delindustry/";
		UtfRequest utfRequest = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				Log.e("删除购物车中的行业成功返回：" + arg0);
				try {
					// A reply that is not JSON or lacks "status" throws JSONException, which is
					// caught, so no row is removed.
					if (new JSONObject(arg0).getString("status").equals("1")) {
						// 按行业 ID 去掉这一行，先后点了两次删除时位置可能已经变了
						for (int i = list.size() - 1; i >= 0; i--) {
							// Walks from the end so that removing index i only shifts entries
							// already checked. Every row must hold an "industry_id", or this
							// lookup throws NullPointerException.
							if (list.get(i).get("industry_id").equals(industryId)) {
								list.remove(i);
							}
						}
						notifyDataSetChanged();
						// 重新获取购物车中的行业，删掉的行业从标签栏中去掉
						if (context instanceof ShoppingCarActivity) {
							((ShoppingCarActivity) context).setExpandListview();
						} else {
							((ShoppingCarFragment) ((Activity) context).getFragmentManager()
									.findFragmentById(R.id.main_page_fragment)).setExpandListview();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network or server error only a log line is written, and the row stays in
				// the list.
				Log.e("删除行业失败");
				
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// Each field is encrypted on its own with RSAEncrypt.encryptByPrivate and sent as
				// a separate form parameter; the region id is the fixed string "358".
				map.put("user_id", RSAEncrypt.encryptByPrivate(application
						.getUser_id()));
				map.put("industry_id",
						RSAEncrypt.encryptByPrivate(industryId));
				map.put("region_id",
						RSAEncrypt.encryptByPrivate("358"));
				return map;
			}
			
		};
		queue.add(utfRequest);
		

	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
