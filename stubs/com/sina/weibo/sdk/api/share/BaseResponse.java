package com.sina.weibo.sdk.api.share;

/** Stand-in for Weibo's SDK (see WeiboShareSDK): 0 shared, 1 cancelled, 2 failed. */
public class BaseResponse {

	public int errCode;
	public String errMsg;
}
