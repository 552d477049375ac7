/*
 * Starts MonitorUssdService on any broadcast this receiver gets, but only when either emulation
 * option in the shared "settings" preferences is on, the same test ActivityMain runs in onCreate.
 */
package com.Go.USSDMotoFixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ( servicesShouldWork(context) ){
			context.startService( new Intent(context, MonitorUssdService.class) );
		}
	}
	private boolean servicesShouldWork(Context context){
	    SharedPreferences mPrefer = context.getSharedPreferences( ActivityMain.APP_SETTINGS, Context.MODE_APPEND );
		// These literals must match ActivityMain's private keys; both default to false, so the
		// service stays off until one is set.
		return 	( mPrefer.getBoolean("emul_notifi_all_ussd",false) ||
					mPrefer.getBoolean("emul_ussd_replies_for_all_app",false) );
	}	
}
