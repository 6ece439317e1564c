/*
 * Builds a full-screen, focusable popup window that holds a list, and prepares three string
 * adapters of choices for distances, building scopes and time slots, putting the distance choices
 * in the list. The popup accepts touches outside itself, and dismissing it shows a toast. Only
 * onCreate is defined, so all of this state is created there.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obvidex.R;

public class EditableSurroudBuildingActivity extends Activity {
	ArrayAdapter<String> distanceAdapter;
	ArrayAdapter<String> buildingScopeAdapter;
	ArrayAdapter<String> timeSlotAdapter;
	private String[] distances;
	private String[] buildingScopes;
	private String[] timeSlots;
	private PopupWindow popupWindow;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全面屏
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflated with a null parent, so the returned root is not attached anywhere and the popup
		// supplies its size.
		ViewGroup menuView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.popindow, null, true);
		// 1.构造一个PopupWindow，参数依次是加载的View，宽高
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(menuView);
		listView = (ListView) menuView.findViewById(R.id.popwindow_listview);
		distances = new String[] { "500米内", "1000米内", "2000米内", "5000米内" };
		buildingScopes = new String[] { "可投放楼宇", "所有楼宇" };
		timeSlots = new String[] { "时间段1", "时间段2", "时间段3", "时间段4" };

		// Each adapter renders one string per row with the platform's simple_list_item_1 layout;
		// only distanceAdapter is attached below, so showing another set means calling
		// listView.setAdapter with that adapter.
		distanceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				distances);
		buildingScopeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				buildingScopes);
		timeSlotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				timeSlots);

		listView.setAdapter(distanceAdapter);
		// 2.默认的情况下PopupWindow是不能对点击外部区域进行捕获的，
		// 但是一旦调用了此方法，外部的区域视图就会得到点击捕获
		popupWindow.setOutsideTouchable(true);

		// 3.setOnDismissListener可以监听PopupWindow的消失
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Toast.makeText(EditableSurroudBuildingActivity.this, "pop关闭",
						200).show();
			}
		});
	}

}
