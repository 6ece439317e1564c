/*
 * Inherits all its behaviour from the social library's WXCallbackActivity, adding nothing.
 */
package com.velrovo.obvidex.UI;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
