/* Stand-in for the Alipay SDK (com.alipay.sdk): billing is not rebuilt; every payment answers unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Answers in the SDK's result format; always 6001, the payment was not made. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
