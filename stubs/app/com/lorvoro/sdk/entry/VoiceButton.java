/*
 * Stand-in for the Lorvoro chat-room SDK's floating voice button (the SDK is not served):
 * only the members its helper classes use.
 */
package com.lorvoro.sdk.entry;

import android.content.Context;
import android.widget.Button;

public class VoiceButton extends Button {
	boolean clickBlocked;
	private boolean minimized;

	public VoiceButton(Context context) {
		super(context);
	}

	public boolean isMinimized() {
		return minimized;
	}
}
