/*
 * Calls doStop on the activity when the phone starts ringing or a call goes off-hook; any other
 * state, such as idle, changes nothing before the base class is called.
 */
package com.torvonix.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
	
	final MainActivity activity;
	
	CallStateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			activity.doStop();
		} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			activity.doStop();
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
