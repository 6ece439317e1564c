/*
 * Feeds a two-level list. Each group is a label from the parent list, and its children are maps
 * from the inner list at the same index of the child list, shown as address, project name and
 * quantity. Each group row also adds up its children's quantities and shows that sum and the sum
 * times 158. The two lists are matched only by index, so the child list needs one inner list for
 * every parent entry.
 */
package com.velrovo.obvidex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obvidex.R;

import java.util.ArrayList;
import java.util.Map;

public class PrepayExpandlistviewAdapter extends BaseExpandableListAdapter {

	private Context context;
	private ArrayList<String> parentArrayList;
	private ArrayList<ArrayList<Map<String, String>>> childArrayList;

	public PrepayExpandlistviewAdapter(Context context,
			ArrayList<String> parentArrayList,
			ArrayList<ArrayList<Map<String, String>>> childArrayList) {
		this.context = context;
		this.parentArrayList = parentArrayList;
		this.childArrayList = childArrayList;
	}

	/**
	 * Returns null for any position, as getGroup below does, so callers get no data object back;
	 * the views are built straight from the lists.
	 */
	@Override  
	public Object getChild(int parentPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int arg0, int arg1) {
		return 0;
	}

	@Override
	public View getChildView(int parentPosition, int childPosition, boolean arg2,
			View arg3, ViewGroup arg4) {
		// Each call inflates a new child row and fills it from the map keys "address",
		// "project_name" and "qty".
		View view = LayoutInflater
				.from(context)
				.inflate(R.layout.prepay_expandlistview_childitem, null);
		ChildViewHolder childViewHolder = new ChildViewHolder();
		childViewHolder.adress=(TextView) view.findViewById(R.id.prepay_expandlistview_childaddress);
		childViewHolder.name=(TextView) view.findViewById(R.id.prepay_expandlistview_childname);
		childViewHolder.num=(TextView) view.findViewById(R.id.prepay_expandlistview_childnum);
	
		childViewHolder.adress.setText(childArrayList.get(parentPosition).get(childPosition).get("address"));
		childViewHolder.name.setText(childArrayList.get(parentPosition).get(childPosition).get("project_name"));
		childViewHolder.num.setText(childArrayList.get(parentPosition).get(childPosition).get("qty"));
		return view;
	}

	@Override
	public int getChildrenCount(int parentPosition) {
		// Throws IndexOutOfBoundsException if the child list holds fewer inner lists than there
		// are parents.
		return childArrayList.get(parentPosition).size();
	}

	@Override
	public Object getGroup(int arg0) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return parentArrayList.size();
	}

	@Override
	public long getGroupId(int arg0) {
		return 0;
	}

	@Override
	public View getGroupView(int parentPosition, boolean arg1, View arg2,
			ViewGroup arg3) {
		View view = LayoutInflater
				.from(context)
				.inflate(R.layout.perpay_expandparentview_item, null);
		ParentViewHolder parentViewHolder = new ParentViewHolder();
		parentViewHolder.displayTime=(TextView) view.findViewById(R.id.prepay_actity_weektext);
		parentViewHolder.totalNumText=(TextView) view.findViewById(R.id.prepay_actity_weektotalnum);
		parentViewHolder.ParentTotalPriceText=(TextView) view.findViewById(R.id.prepay_actity_weektotalprice);
		parentViewHolder.displayTime.setText(parentArrayList.get(parentPosition));
		// Sums this group's "qty" values. Each one must parse as an int, or Integer.parseInt
		// throws NumberFormatException. Example: quantities "2" and "3" give 5, and the price text
		// becomes 5 * 158 = 790. A group with no children shows 0 and 0.
		int totalnum=0;
		for (int i = 0; i < childArrayList.get(parentPosition).size(); i++) {
			totalnum+=Integer.parseInt(childArrayList.get(parentPosition).get(i).get("qty"));
		}
		parentViewHolder.displayTime.setText(parentArrayList.get(parentPosition));
		parentViewHolder.totalNumText.setText(totalnum+"");
		parentViewHolder.ParentTotalPriceText.setText(totalnum*158+"");
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}
	
	private class ParentViewHolder{
		TextView displayTime;
		TextView totalNumText;
		TextView ParentTotalPriceText;
	}
	
	private class ChildViewHolder{
		TextView name;
		TextView adress;
		View childFooterView;
		View childHeaderView;
		TextView num;

	}

}
