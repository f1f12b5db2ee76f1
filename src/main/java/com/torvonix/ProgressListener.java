package com.torvonix;

	/**
	* Handler interface that sends an int value for updating recording progress
	*/
	public interface ProgressListener {
	    /**
	     * WavRecorder only reports a value when it changes, always with max 54000.
	     */
	    void onProgress(int progressValue, int maxProgressValue);
	}
