package com.beltelio.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The first received broadcast registers the CallStateListener, which serves every later call
 * state. The listener logs the call state name under the DEBUG tag; states other than ringing,
 * idle and off-hook are not logged.
 */
public class LlamadaEntrante extends BroadcastReceiver
{
	Context context;
	// Shared by the receiver objects that Android creates for each broadcast
	private static CallStateListener listener;
	
	private class CallStateListener extends PhoneStateListener {
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			String msg = "";
			
			switch (state) {
			
			case TelephonyManager.CALL_STATE_RINGING:
				msg = "RINGING";
				break;			
			case TelephonyManager.CALL_STATE_IDLE:
				msg = "IDLE";
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				msg = "OFFHOOK";
				break;
			default:
				return;
			}
			Log.d("DEBUG", msg);
		}		
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			this.context = context;
			if (listener == null) {
				listener = new CallStateListener();
				telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		} catch (Exception e)
		{
			Log.e("Phone Receive Error", " " + e);
		}
	}
}
