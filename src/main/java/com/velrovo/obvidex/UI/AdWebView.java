/*
 * Full-screen activity that opens a link passed in the launching intent inside a web view, but
 * only when that link's scheme is http or https. Tapping the back image closes the activity.
 */
package com.velrovo.obvidex.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obvidex.R;

public class AdWebView extends Activity {

	private WebView adWebView;
	private ImageView imageViewBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_web_view);
		adWebView=(WebView) findViewById(R.id.ad_web_view);
		imageViewBack=(ImageView) findViewById(R.id.ad_web_view_back);
		Intent intent=getIntent();
		String imageLink = intent.getStringExtra("imageLink");
		if (isWebLink(imageLink)) {
			adWebView.loadUrl(imageLink);
		}
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}

	private static boolean isWebLink(String link) {
		if (link == null) {
			return false;
		}
		String scheme = Uri.parse(link).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

}
