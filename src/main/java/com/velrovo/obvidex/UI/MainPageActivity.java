/*
 * Hosts the main screen: one fragment container switched by three footer tabs. onCreate begins a
 * fragment transaction and builds a Volley queue, then init creates the three tab fragments once,
 * commits the media fragment into the container and attaches the click listener to each footer
 * icon. Each tab click replaces the container with that tab's fragment and restyles all three
 * footer icons and labels so only the chosen one is highlighted.
 */
package com.velrovo.obvidex.UI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.Fragment.MainMediaFragment;
import com.velrovo.obvidex.Fragment.MyInfoFragment;
import com.velrovo.obvidex.Fragment.ShoppingCarFragment;
import com.velrovo.obvidex.app.MyObviDexApplication;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 主页界面
 */
@SuppressLint("ResourceAsColor")
public class MainPageActivity extends Activity implements View.OnClickListener {
    private Dialog professionDialog;
    private FragmentManager manager;
    /**
     * Holds the most recent transaction; a committed transaction cannot be committed again, so
     * each tab click begins a fresh one.
     */
    private FragmentTransaction transaction;
    private ImageView footer_media;
    private ImageView footer_gouwuche;
    private ImageView footer_me;
    private ImageView bannerImage;
    // 底部fragment
    private ShoppingCarFragment shoppingCarFragment;
    private MyInfoFragment infoFragment;
    private MainMediaFragment mediaFragment;
    private TextView mediaText;
    private TextView gouwucheText;
    private TextView meText;
    /**
     * A separate static Apache client from the login screen's, replaced with a new one each time
     * this activity is created.
     */
    private static AbstractHttpClient mHttpClient;
    private RequestQueue queue;
    private MyObviDexApplication application;
    private ImageView toSearchByCondition;
    private ImageView toSearchNearby;
    /**
     * Copied once from the application in init, so a later change to the application's user id is
     * not seen here.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_page);
        manager = getFragmentManager();
        // Begun here but committed in init, which places the media fragment as the first visible
        // tab.
        transaction = manager.beginTransaction();
        mHttpClient = new DefaultHttpClient();
        queue = Volley.newRequestQueue(this, new HttpClientStack(mHttpClient));
        init();
    }

    /**
     * 初始化
     */
    @SuppressLint("ResourceAsColor")
    private void init() {
        application = (MyObviDexApplication) getApplication();
        user_id = application.getUser_id();
        // Each tab fragment is created once and reused, so switching back to a tab puts the same
        // instance into the container rather than a new one.
        mediaFragment = new MainMediaFragment();
        shoppingCarFragment = new ShoppingCarFragment(this);
        infoFragment = new MyInfoFragment();
        footer_media = (ImageView) findViewById(R.id.main_footer_media);
        footer_gouwuche = (ImageView) findViewById(R.id.main_footer_gouwuche);
        footer_me = (ImageView) findViewById(R.id.main_footer_me);
        bannerImage = (ImageView) findViewById(R.id.main_page_ad);
        mediaText = (TextView) findViewById(R.id.mian_page_mediatext);
        gouwucheText = (TextView) findViewById(R.id.mian_page_gouwuchetext);
        meText = (TextView) findViewById(R.id.mian_page_metext);
        // Only the media label is colored here; the footer icons keep whatever the layout sets
        // until a tab is clicked.
        mediaText.setTextColor(getResources().getColor(R.color.orange_textcolor));
        transaction.replace(R.id.main_page_fragment, mediaFragment).commit();
        footer_gouwuche.setOnClickListener(this);
        footer_me.setOnClickListener(this);
        footer_media.setOnClickListener(this);
    }


    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_see_nearby:// 显示附近商家
                professionDialog.show();
                break;
            case R.id.main_footer_media:
                manager = getFragmentManager();
                transaction = manager.beginTransaction();
                // replace removes whatever fragment is in the container and adds the media one;
                // the icon ending in 1 and orange text mark the selected tab, while the icons
                // ending in 2 and gray text mark the others, the same scheme the two cases below
                // use.
                transaction.replace(R.id.main_page_fragment, mediaFragment)
                        .commit();
                footer_media.setImageResource(R.drawable.main_media_icon1);
                footer_me.setImageResource(R.drawable.main_me_icon2);
                footer_gouwuche.setImageResource(R.drawable.gouwuche_2);
                mediaText.setTextColor(getResources().getColor(R.color.orange_textcolor));
                meText.setTextColor(getResources().getColor(R.color.gray_color2));
                gouwucheText.setTextColor(getResources().getColor(R.color.gray_color2));
                break;
            case R.id.main_footer_gouwuche:
                manager = getFragmentManager();
                transaction = manager.beginTransaction();
                transaction.replace(R.id.main_page_fragment,
                        shoppingCarFragment).commit();
                footer_media.setImageResource(R.drawable.main_media_icon2);
                footer_me.setImageResource(R.drawable.main_me_icon2);
                footer_gouwuche.setImageResource(R.drawable.gouwuche_1);
                mediaText.setTextColor(getResources().getColor(R.color.gray_color2));
                meText.setTextColor(getResources().getColor(R.color.gray_color2));
                gouwucheText.setTextColor(getResources().getColor(R.color.orange_textcolor));
                break;
            case R.id.main_footer_me:
                manager = getFragmentManager();
                transaction = manager.beginTransaction();
                transaction.replace(R.id.main_page_fragment, infoFragment)
                        .commit();
                footer_media.setImageResource(R.drawable.main_media_icon2);
                footer_me.setImageResource(R.drawable.main_me_icon1);
                footer_gouwuche.setImageResource(R.drawable.gouwuche_2);
                mediaText.setTextColor(getResources().getColor(R.color.gray_color2));
                meText.setTextColor(getResources().getColor(R.color.orange_textcolor));
                gouwucheText.setTextColor(getResources().getColor(R.color.gray_color2));
                break;

            default:
                break;
        }
    }

    /**
     * Returning false without calling super skips Activity's default key handling, so keys such as
     * back are not acted on by this method.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
