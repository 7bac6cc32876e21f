package com.tencent.tauth;

/** Stand-in for QQ's SDK listener (see Tencent): how a share ended. */
public interface IUiListener {

	void onComplete(Object result);

	void onError(UiError error);

	void onCancel();
}
