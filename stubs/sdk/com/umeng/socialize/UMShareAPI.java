/* Stand-in for the Umeng social SDK (com.umeng.socialize): third-party sign-in is not rebuilt and always fails. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Every sign-in answers onError; a call without a platform does nothing. */
public class UMShareAPI {
	public static final int ACTION_AUTHORIZE = 0;
	public static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		refuse(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		refuse(platform, ACTION_GET_PROFILE, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void refuse(SHARE_MEDIA platform, int action, UMAuthListener listener) {
		if (platform != null && listener != null) {
			listener.onError(platform, action, new IllegalStateException(platform + " sign-in is not available"));
		}
	}
}
