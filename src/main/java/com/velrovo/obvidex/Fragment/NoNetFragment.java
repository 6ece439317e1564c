/*
 * Shows the no-network page by inflating the nonet_fragment layout with attachToRoot false, so the
 * fragment manager attaches it to the container.
 */
package com.velrovo.obvidex.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvidex.R;

/**
 * 没有网络时显示的页面
 */
public class NoNetFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nonet_fragment, container, false);
	}
}
