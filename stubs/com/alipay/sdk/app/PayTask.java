package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Billing stand-in for Alipay's SDK, which no registry here serves: no payment
 * is made, and pay answers unpaid (resultStatus 6001) unless a test's own call
 * to answerPaid(true) set it to answer paid (9000).
 */
public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={" + (paid ? "9000" : "6001") + "};memo={};result={"
				+ orderInfo + "}";
	}

	public static void answerPaid(boolean answer) {
		paid = answer;
	}
}
