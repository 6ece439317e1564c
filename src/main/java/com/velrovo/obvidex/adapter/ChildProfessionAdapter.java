/*
 * Reuses ListAdapter unchanged for the second-level industry list; the constructor only passes the
 * context and rows up.
 */
package com.velrovo.obvidex.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/**
 * 二级行业列表的适配器，显示方式与一级列表相同
 */
public class ChildProfessionAdapter extends ListAdapter {

	public ChildProfessionAdapter(Context context,
			ArrayList<Map<String, String>> arrayList) {
		super(context, arrayList);
	}
}
