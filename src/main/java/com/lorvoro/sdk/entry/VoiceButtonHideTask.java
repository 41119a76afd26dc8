/*
 * Runnable that restores the button's normal background, removes it from layout with GONE, and
 * requests a redraw.
 */
package com.lorvoro.sdk.entry;

import android.view.View;

class VoiceButtonHideTask implements Runnable {

	final VoiceButton button;

	VoiceButtonHideTask(VoiceButton button) {
		this.button = button;
	}

	public void run() {
		button.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
		button.setVisibility(View.GONE);
		button.invalidate();
	}

}
