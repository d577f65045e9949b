package com.xd.utils;

/**
 * State shared between the Unity calls and the WeChat activity.
 */
public class Constants {
	// Unity's callback, handed in with UnityCall("SetCallBack", ...)
	public static IExternalCallBack externalCallBack;
	// The URI that launched the game, or "" when there was none
	public static String SchemeData;
}
