/*
 * Shows the empty-cart page as one TextView built in code with a fixed message, so no layout
 * resource is used and the text has default styling.
 */
package com.velrovo.obvidex.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 购物车为空时显示的页面
 */
public class NoSomethingInShopingcarFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setText("购物车还是空的，快去选购吧");
		return textView;
	}
}
