package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's player view: the engine is not rebuilt here. It shows
 * nothing, and UnitySendMessage logs the message (tag "Unity") instead of
 * handing it to a game object's script.
 */
public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method,
			String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
