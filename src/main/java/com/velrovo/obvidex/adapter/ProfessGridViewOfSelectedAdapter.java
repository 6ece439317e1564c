/*
 * Binds each row map's industry_name value into text1 of the platform's one-line list item, so
 * every grid cell shows only that name.
 */
package com.velrovo.obvidex.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 购物车中已有行业的网格，每格显示industry_name
 */
public class ProfessGridViewOfSelectedAdapter extends SimpleAdapter {

	public ProfessGridViewOfSelectedAdapter(Context context,
			ArrayList<Map<String, String>> list) {
		super(context, list, android.R.layout.simple_list_item_1,
				new String[] { "industry_name" }, new int[] { android.R.id.text1 });
	}
}
