/*
 * Drives the cart's expandable list. Each group is a display period from the parent list, and each
 * child is a goods line map holding quantity, project name and address. Child rows have plus,
 * minus and select controls. Each accepted change sends the line's new quantity through
 * commitInfo, which writes "qty" back into that same map on status "1", recomputes the totals and
 * pushes them to the host screen. Group rows toggle only their own expand state and select image.
 * getGroupView and getChildView inflate a new row with a fresh holder on every call, so no holder
 * state survives a rebind.
 */
package com.velrovo.obvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.velrovo.obvidex.Fragment.ShoppingCarFragment;
import com.velrovo.obvidex.Log.Log;
import com.velrovo.obvidex.UI.ShoppingCarActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.UtfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingcarExpandlistviewAdapter extends
		BaseExpandableListAdapter {

	private Context context;
	private ArrayList<String> parentList;
	private ArrayList<ArrayList<Map<String, String>>> childList;
	private String youhuiPrice;
	private String hejiPrice;
	private MyObviDexApplication application;
	int displayTime=1;//周期（默认为1）
	RequestQueue queue ;


	public ShoppingcarExpandlistviewAdapter(Context context,
			ArrayList<String> parentList,
			ArrayList<ArrayList<Map<String, String>>> goodMapList, int displayTime) {
		this.displayTime = displayTime;
		this.context = context;
		this.parentList = parentList;
		this.childList = goodMapList;
		application = (MyObviDexApplication) context
				.getApplicationContext();
		queue = Volley.newRequestQueue(context);

	}

	/**
	 * Leaves displayTime at its default of 1.
	 */
	public ShoppingcarExpandlistviewAdapter(Context context,
			ArrayList<String> parentList,
			ArrayList<ArrayList<Map<String, String>>> goodMapList) {
		this.context = context;
		this.parentList = parentList;
		this.childList = goodMapList;
		application = (MyObviDexApplication) context
				.getApplicationContext();
		queue = Volley.newRequestQueue(context);

	}

	@Override
	public Object getChild(int parentPosition, int childPosition) {
		return childList.get(parentPosition).get(childPosition);
	}

	@Override
	public long getChildId(int parentPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int parentPosition, final int childPosition,
			boolean arg2, View convertView, ViewGroup parent) {
		// The holder lives only as long as this row view, and the click listeners close over it.
		// The count and select flag therefore belong to this bound row and return to the map's
		// "qty" and true on the next rebind.
		final ChildViewHolder childHolder = new ChildViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.shoppingcar_expandlistview_childitem, null);

		childHolder.projectName = (TextView) view
				.findViewById(R.id.shoppingcar_buildingname);

		childHolder.accessNum = (TextView) view
				.findViewById(R.id.shoppingcar_currentnum);
		childHolder.address = (TextView) view
				.findViewById(R.id.shoppingcar_buildingadd);

		childHolder.currentNum = (TextView) view
				.findViewById(R.id.current_num);
		childHolder.jian = (TextView) view
				.findViewById(R.id.shoppingcar_jian_item);
		childHolder.add = (TextView) view
				.findViewById(R.id.shoppingcar_add_item);
		childHolder.imageView = (ImageView) view
				.findViewById(R.id.child_itemisselectedornot);

		childHolder.accessNum.setTag(childPosition);
		childHolder.add.setTag(childPosition);
		childHolder.address.setTag(childPosition);
		childHolder.currentNum.setTag(childPosition);
		childHolder.jian.setTag(childPosition);
		childHolder.imageView.setTag(childPosition);

		childHolder.currentNum.setText(childList.get(parentPosition)
				.get(childPosition).get("qty"));
		// accessNum gets the same quantity as currentNum, but the buttons never change it. It
		// keeps the bound value and serves as the upper limit for the plus button.
		childHolder.accessNum.setText(childList.get(parentPosition)
				.get(childPosition).get("qty"));
		childHolder.projectName.setText(childList.get(parentPosition)
				.get(childPosition).get("project_name"));
		childHolder.address.setText(childList.get(parentPosition)
				.get(childPosition).get("address"));

		// The quantity must parse as an int, or binding the row throws NumberFormatException.
		childHolder.current = Integer.parseInt(childList.get(parentPosition)
				.get(childPosition).get("qty"));

		/**
		 * 增加按钮
		 */
		childHolder.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: a row bound with qty "5" shows the maximum toast when plus is tapped at
				// 5; after one minus to 4, plus may go back to 5. The on-screen count changes
				// before the request, and the map changes only if the server accepts.
				if (childHolder.current == Integer
						.parseInt(childHolder.accessNum.getText().toString())) {
					Toast.makeText(context, "不能大于最大值", 200).show();
				} else {
					childHolder.current++;
					childHolder.currentNum.setText(childHolder.current
							+ "");

					commitInfo(childList.get(parentPosition).get(childPosition), childHolder.current+"");
				}
			}

		});
		/**
		 * 减少按钮
		 */
		childHolder.jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Zero is the floor, and nothing is sent while the count is 0.
				if (childHolder.current == 0) {
					Toast.makeText(context, "已经是最小值",
							200).show();
					childHolder.current = 0;
					childHolder.currentNum.setText("0");
				} else {
					childHolder.current--;
					childHolder.currentNum
							.setText(childHolder.current + "");
					commitInfo(childList.get(parentPosition).get(childPosition), childHolder.current	+"");
				}
			}
		});
		/**
		 * 选中子item,提交后台数据
		 */
		childHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deselecting sends a quantity of "0" for this line, and reselecting sends the
				// current count again. If the server accepts, commitInfo stores that value as the
				// line's "qty", so a later rebind shows it.
				if (childHolder.childImgFlag) {
					childHolder.imageView
							.setImageResource(R.drawable.weixuanzhong);
					childHolder.childImgFlag = false;
					commitInfo(childList.get(parentPosition).get(childPosition), "0");
				} else {
					childHolder.imageView
							.setImageResource(R.drawable.xuanzhong);
					childHolder.childImgFlag = true;
					commitInfo(childList.get(parentPosition).get(childPosition), childHolder.current+"");

				}
			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childList must hold an inner list for every group index of parentList, or this throws
		// IndexOutOfBoundsException.
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the boxed position rather than the period label; the ids are positions too,
		// consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getGroupId(int parentPosition) {
		return parentPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {

		final ParentViewHolder parentHolder = new ParentViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.shoppingcar_expandlistview_groupitem, null, false);
		parentHolder.showTime = (TextView) view
				.findViewById(R.id.shoppingcar_displaytime);
		parentHolder.expandView = view
				.findViewById(R.id.shopping_expandview);
		parentHolder.imageView = (ImageView) view
				.findViewById(R.id.shoppingcar_groupitemimag);
		parentHolder.zhankaiandshouqitextview = (TextView) view
				.findViewById(R.id.shoppingcar_zhankaitext);
		parentHolder.zhankaiimage = (ImageView) view
				.findViewById(R.id.shopping_expandimg);

		parentHolder.zhankaiandshouqitextview.setTag(groupPosition);
		parentHolder.zhankaiimage.setTag(groupPosition);
		parentHolder.expandView.setTag(groupPosition);
		parentHolder.imageView.setTag(groupPosition);
		/**
		 * 展开或收起
		 */
		parentHolder.expandView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// expandFlag starts true on every fresh row whatever isExpanded says, so the first
				// tap on a newly bound row always collapses the group.
				if (parentHolder.expandFlag == true) {
					// parent是显示这一组的ExpandableListView
					((ExpandableListView) parent).collapseGroup(groupPosition);
					parentHolder.expandFlag = false;
					parentHolder.zhankaiimage
							.setImageResource(R.drawable.shouqi);
					parentHolder.zhankaiandshouqitextview.setText("收起");
				} else {
					((ExpandableListView) parent).expandGroup(groupPosition);
					parentHolder.expandFlag = true;
					parentHolder.zhankaiimage
							.setImageResource(R.drawable.zhankai);
					parentHolder.zhankaiandshouqitextview.setText("展开");
				}
			}
		});
		/**
		 * 选中item
		 */
		parentHolder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only flips the group's select image and flag; no request is sent and the
				// children are left unchanged.
				if (parentHolder.imgFlag == true) {
					parentHolder.imageView
							.setImageResource(R.drawable.weixuanzhong);
					parentHolder.imgFlag = false;
				} else {
					parentHolder.imgFlag = true;
					parentHolder.imageView.setImageResource(R.drawable.xuanzhong);
				}
			}
		});
		parentHolder.showTime.setText("投放周期："+parentList.get(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	class ParentViewHolder {
		TextView showTime;
		boolean imgFlag = true;// 用来控制是否选中
		boolean expandFlag = true;// 用来控制展开或收起
		View expandView;
		ImageView zhankaiimage;
		TextView zhankaiandshouqitextview;
		ImageView imageView;// 选中
	}

	class ChildViewHolder {
		TextView projectName;
		TextView address;
		TextView accessNum;
		TextView jian;
		TextView add;
		TextView currentNum;
		int current = 0;
		ImageView imageView;// 选中
		boolean childImgFlag = true;
	}

	/** 按当前数量计算本列表中商品的总数 */
	public int getTotalNum() {
		// Adds "qty" across every child of every group, so it counts only quantities the server
		// accepted. Example: groups with quantities [2, 3] and [1] give 6, and an empty list gives
		// 0.
		int totalNum = 0;
		for (int i = 0; i < childList.size(); i++) {
			for (int j = 0; j < childList.get(i).size(); j++) {
				totalNum = totalNum + Integer.parseInt(childList.get(i).get(j).get("qty"));
			}
		}
		return totalNum;
	}

	/** 把这一行的新数量提交到这一行所在的投放周期 */
	private void commitInfo(final Map<String, String> line, final String num) {
		String url = "https://shop.example/index.php?s=/home/Ajaxioscart/addcart/";
		UtfRequest utfRequest = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				
				try {
					// Totals are recomputed whatever the status is. A reply without "status", or
					// without data.total.sale_price, throws JSONException, which skips the host
					// update and is only logged.
					JSONObject jsonObject=new JSONObject(arg0);
					if (jsonObject.getString("status").equals("1")) {
						line.put("qty", num);
					}
					// 合计只算当前显示的行业，每件商品单价158元
					hejiPrice=getTotalNum() * 158 + "";
					youhuiPrice=jsonObject.getJSONObject("data").getJSONObject("total").get("sale_price").toString();
					// An activity host reads the totals itself through changeTotalMoney; otherwise
					// the static ShoppingCarFragment.changeShoppingCarText receives both strings.
					if (context instanceof ShoppingCarActivity) {
						((ShoppingCarActivity) context).changeTotalMoney();
					} else {
						ShoppingCarFragment.changeShoppingCarText(hejiPrice, youhuiPrice);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("解析Json:"+e);
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// 提交失败时按原来的数量重画这一行
				Toast.makeText(context, "修改失败，请检查网络", 200).show();
				// Rebinding also returns every row's select and expand state to its defaults.
				notifyDataSetChanged();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				// All fields go into one JSON object, which Base64EncodeUtils encodes into the
				// single "json" form field. If building the object fails, the exception is printed
				// and the request is sent with no parameters.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid",application.getUser_id());
					jsonObject.put("industry_id", line.get("industry_id"));
					jsonObject.put("goods_id", line.get("goods_id"));
					jsonObject.put("region_id", "358");
					jsonObject.put("qty", num+"");
					jsonObject.put("week", line.get("week"));
					String jsonParams = Base64EncodeUtils.Base64Encode(jsonObject.toString());
					map.put("json", jsonParams);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return map;
			}
		};
		queue.add(utfRequest);
	
	}
	private void editCart() {
		
	}
	private void delcart() {
		
	}

}
