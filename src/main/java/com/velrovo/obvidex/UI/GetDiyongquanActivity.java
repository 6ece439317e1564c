package com.velrovo.obvidex.UI;

import android.app.Activity;

/** 获取抵用券 */
public class GetDiyongquanActivity extends Activity {
}
