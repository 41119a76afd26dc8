package com.lorvoro.sdk.entry;

/**
 * The Class VoiceButtonResetTask.
 */
class VoiceButtonResetTask implements Runnable {

	/** The button. */
	final VoiceButton button;

	/**
	 * Instantiates a new voice button reset task.
	 * 
	 * @param button
	 *            the button
	 */
	VoiceButtonResetTask(VoiceButton button) {
		this.button = button;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Undoes the pressed drawable. Visibility is left unchanged.
		button.setBackgroundResource(R.drawable.mmiqplus_btn_voice);
		button.invalidate();
	}

}
