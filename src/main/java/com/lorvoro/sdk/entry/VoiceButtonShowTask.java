/*
 * Runnable that restores the button's normal background, makes it visible, and requests a redraw.
 */
package com.lorvoro.sdk.entry;

import android.view.View;

class VoiceButtonShowTask implements Runnable {

	final VoiceButton button;

	VoiceButtonShowTask(VoiceButton button) {
		this.button = button;
	}

	public void run() {
		button.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
		button.setVisibility(View.VISIBLE);
		button.invalidate();
	}

}
