package com.velrovo.obvidex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvidex.R;
import com.velrovo.obvidex.adapter.ShoppingcarEditProfessionAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 购物车编辑行业时的popup选择窗口
 */
public class ShoppingcarEditPopupwindow extends PopupWindow {
	private TextView textView;
	private GridView gridView;
	private Context context;
	private ShoppingcarEditPopupwindow editPopupwindow;
	private ArrayList<Map<String, String>> list;
	private ImageView shouqiPop;
	/**
	 * Passed to every adapter built here; it starts false and flips on each tap of textView.
	 */
	private boolean flag = false;

	public ShoppingcarEditPopupwindow(final Context context,
			final ArrayList<Map<String, String>> list) {
		this.context = context;
		this.list = list;
		View view = LayoutInflater.from(context).inflate(
				R.layout.shopping_selectprofession_popupwindow, null);
		textView = (TextView) view
				.findViewById(R.id.shoppingcar_selectprofession_edittext);
		gridView = (GridView) view.findViewById(R.id.select_ontherlistview);
		gridView.setAdapter(new ShoppingcarEditProfessionAdapter(context, list, flag));
		shouqiPop = (ImageView) view
				.findViewById(R.id.select_professioncompele_img);
		shouqiPop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShoppingcarEditPopupwindow.this.dismiss();

			}
		});
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// false becomes true and true becomes false; setting a new adapter then makes the
				// grid redraw with the new flag.
				if (flag == false) {
					flag = true;
				}else {
					flag=false;
				}
				gridView.setAdapter(new ShoppingcarEditProfessionAdapter(
						context, list,flag));
			}
		});
		this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		// 0xffffffff is ARGB opaque white, the same background the time popup uses.
		ColorDrawable dw = new ColorDrawable(0xffffffff);
		this.setBackgroundDrawable(dw);
		this.setContentView(view);
	}

}
