package com.sina.weibo.sdk.api.share;

/** Stand-in for Weibo's SDK (see WeiboShareSDK): what a share sends. */
public class WeiboMultiMessage {

	public String text;
	public String imagePath;
	public String webpageUrl;
}
