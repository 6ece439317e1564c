/*
 * Supplies rows for a single-choice list. Each row shows the "rootText" value of one map. The row
 * whose position equals the stored selection gets orange_textcolor text on a gray_color2
 * background, and every other row is black on white.
 */
package com.velrovo.obvidex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvidex.R;

import java.util.ArrayList;
import java.util.Map;

public class ListAdapter extends BaseAdapter {

	private ViewHolder holder;
	private Context context;
	private ArrayList<Map<String, String>> arrayList;
	private View view;
	private int selectedPosition;
	private TextView textView;

	public ListAdapter(Context context,
			ArrayList<Map<String, String>> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index, and rows recolor the next time getView runs, so the caller must
	 * trigger a redraw. Until this is called the index is 0, so the first row starts highlighted.
	 */
	public void setSelectedPositon(int position) {
		selectedPosition = position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int postion, View arg1, ViewGroup arg2) {
		// Every call inflates a fresh row, and the recycled view argument is not reused.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				R.layout.root_list_item, null, false);
		holder.textView = (TextView) view.findViewById(R.id.root_list_view_item);
		
		if (selectedPosition == postion) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.orange_textcolor));
			view.setBackgroundColor(context.getResources().getColor(R.color.gray_color2));
		} else {
			view.setBackgroundColor(Color.WHITE);
			holder.textView.setTextColor(Color.BLACK);
		}
		holder.textView.setText(arrayList.get(postion).get("rootText"));
		return view;
	}

	class ViewHolder {
		TextView textView;
	}

}
