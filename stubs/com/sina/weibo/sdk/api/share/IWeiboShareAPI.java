package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for Weibo's SDK (see WeiboShareSDK). */
public interface IWeiboShareAPI {

	boolean registerApp();

	boolean sendRequest(Activity activity, WeiboMultiMessage message);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
