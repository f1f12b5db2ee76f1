package com.torvonix;

	/**
	* Handler interface that is triggered after Wav-write completed
	*/
	public interface FinishListener {
	    /**
	     * Called on the recording thread once the file header sizes are written.
	     */
	    void onFinished();
	}
