package com.lorvoro.sdk.entry;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Click listener that shows a toast when the voice button is not minimized.
 */
class VoiceButtonToastClickListener implements View.OnClickListener {

	/** The context. */
	private final Context context;

	/** The button. */
	final VoiceButton button;

	/**
	 * Instantiates a new voice button toast click listener.
	 * 
	 * @param button
	 *            the button
	 * @param context
	 *            the context
	 */
	VoiceButtonToastClickListener(VoiceButton button, Context context) {
		this.button = button;
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		// Blocked clicks are dropped first. Unlike VoiceButtonClickHandler, a minimized button
		// does nothing here.
		if(button.clickBlocked) return;
		// 当前是最小化状态
		if (button.isMinimized()) {
		} else {
			// Only the non-minimized case gives feedback, as a short toast.
			Toast.makeText(this.context, "当前不在最小化状态", Toast.LENGTH_SHORT).show();
		}
	}
}
