/*
 * Profile-tab fragment that shows the signed-in user's name and id and routes taps by login and
 * network state. onCreateView takes the shared application object, inflates the layout, looks up
 * the views and fills the header in init, then wires the clicks. Every later decision reads the
 * login status from that application object. Profile taps need a network connection and lead to
 * the profile or login screen. Customer-service taps lead to a dialog or to login, and the
 * header-icon dialog opens only for a logged-in user.
 */
package com.velrovo.obvidex.Fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvidex.R;
import com.velrovo.obvidex.UI.AboutObvidex;
import com.velrovo.obvidex.UI.LoginByPwdActivity;
import com.velrovo.obvidex.UI.PersonInfoActivity;
import com.velrovo.obvidex.UI.SettingActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.utils.NetConnectionStateUtil;
import com.velrovo.obvidex.view.ConnectKefuDialog;
import com.velrovo.obvidex.view.SetHeaderIconDialog;

public class MyInfoFragment extends Fragment implements OnClickListener {

	private View fragmentView, personView, aboutObvidex;
	private TextView connectKeFu, user_name,emailtext;
	private ImageView toSetMyHead, myInfoSetting;
	private MyObviDexApplication application;
	private ImageView headImage;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the application class to be MyObviDexApplication; any other class
		// throws ClassCastException.
		application = (MyObviDexApplication) getActivity().getApplication();
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		fragmentView = inflater.inflate(R.layout.my_info_fragment,
				container, false);
		init();
		setClickListener();
		return fragmentView;
	}

	/**
	 * 初始化
	 */
	private void init() {
		connectKeFu = (TextView) fragmentView
				.findViewById(R.id.myinfo_connect_kefu);
		personView = fragmentView.findViewById(R.id.person_info_view);
		toSetMyHead = (ImageView) fragmentView.findViewById(R.id.to_set_head);
		myInfoSetting = (ImageView) fragmentView
				.findViewById(R.id.myinfo_setting);
		aboutObvidex = fragmentView.findViewById(R.id.about_obvidex);
		user_name = (TextView) fragmentView
				.findViewById(R.id.myinfo_to_login_or_reg);
		emailtext = (TextView) fragmentView
				.findViewById(R.id.email_text);
		// Both values must be present; otherwise the two text views keep whatever text the layout
		// defines. Note that the email view is given the user id.
		if (application.getNick_name() != null
				&& application.getUser_id() != null) {
			user_name.setText(application.getNick_name());
			emailtext.setText(application.getUser_id());
		}
	}

	/**
	 * 设置点击监听
	 */
	private void setClickListener() {
		connectKeFu.setOnClickListener(this);
		personView.setOnClickListener(this);
		toSetMyHead.setOnClickListener(this);
		myInfoSetting.setOnClickListener(this);
		// The customer-service view goes through isLoginedOrNot; the other four views are handled
		// directly in onClick.
		aboutObvidex.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.myinfo_connect_kefu:
			isLoginedOrNot();
			break;
		case R.id.person_info_view:
			// The network check comes first, so without a connection neither screen opens,
			// whatever the login state.
			if(NetConnectionStateUtil.NetConnection(getActivity())){
				if (application.isLoginStatus()) {
					startActivity(new Intent(getActivity(),
							PersonInfoActivity.class));
				} else {
					startActivity(new Intent(getActivity(),
							LoginByPwdActivity.class));
				}
			}else {
				Toast.makeText(application, "无可用网络，请检查网络链接", 200).show();
			}
			
			break;
		case R.id.to_set_head:
			// When the user is not logged in, this tap does nothing.
			if (application.isLoginStatus()) {
				SetHeaderIconDialog dialog = new SetHeaderIconDialog(
						getActivity());
				dialog.show();
				dialog.takePicFromAlbum.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {	
					}
				});
				dialog.takePicFromCamera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				
			}
			break;
		case R.id.myinfo_setting:
			// The settings and about screens open without any login or network check.
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.about_obvidex:
			startActivity(new Intent(getActivity(), AboutObvidex.class));
			break;
		default:
			break;
		}

	}

	/**
	 * 判断用户是否已经登录
	 */
	private void isLoginedOrNot() {
		// Logged-in users get the customer service dialog; otherwise the login screen is started.
		if (application.isLoginStatus()) {
			Toast.makeText(getActivity(), "已经登录，即将跳转登录界面...", 200).show();
			ConnectKefuDialog dialog = new ConnectKefuDialog(getActivity());
			dialog.show();
		} else {
			Toast.makeText(getActivity(), "还未登录，即将跳转登录界面...", 200).show();
			startActivity(new Intent(getActivity(), LoginByPwdActivity.class));
		}
	}
}
