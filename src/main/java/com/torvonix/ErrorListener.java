package com.torvonix;

	/**
	* Handler interface that is triggered when recording reports an error
	*/
	public interface ErrorListener {
	    /**
	     * Called on the recording thread, always with a non-null message.
	     */
	    void onError(String error);
	}
