/*
 * Stand-in for the Lorvoro chat-room SDK, which is not served anywhere: only the members the app
 * calls. The app never offers the chat room (LeftFragment skips its menu item), so nothing runs here.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LorvoroSDK {
	private static final LorvoroSDK instance = new LorvoroSDK();

	public static LorvoroSDK getInstance() {
		return instance;
	}

	public void Init(Context context, Bundle bundle) {
	}

	public void startLorvoro(Context context) {
	}

	public static List<BasicNameValuePair> loadAdProperties(Context context) {
		return new ArrayList<BasicNameValuePair>();
	}
}
