package com.sina.weibo.sdk.api.share;

/** Stand-in for Weibo's SDK (see WeiboShareSDK): who hears Weibo's answer. */
public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
