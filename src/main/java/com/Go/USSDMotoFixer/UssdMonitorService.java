package com.Go.USSDMotoFixer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.telephony.IExtendedNetworkService;

public class UssdMonitorService extends Service {

	static final public String TAG = "UssdMonitorService";

	static public final String MAGIC_ON = ":ON;)";
	static public final String MAGIC_OFF = ":OFF;(";
	static public final String MAGIC_RETVAL = ":RETVAL;(";

	/**
	 * Scheme, authority and path together form the only data URI the receiver in onBind accepts.
	 */
	static final public String URI_SCHEME = "ussd";
	static final public String URI_AUTHORITY = "ussd-gateway.example";
	static final public String URI_PATH = "/";
	static final public String URI_PAR = "return";
	static final public String URI_PARON = "on";
	static final public String URI_PAROFF = "off";

	static public final String LOG_STAMP = "*USSDTestExtendedNetworkService bind successfully*";

	private final String SHARED_SETTINGS = "settings";
	private final String IS_FROM_MAIN_ACTIVITY = "this_is_a_request_from_the_main_activity";
	private final String DONT_STANDART_DIALOGS_USAGE = "dont_standart_dialogs_usage";

	
	/**
	 * These fields are static, so they are shared by every instance of the service.
	 */
	private static boolean mActive = false;
	private static String numberUssd = "";
	/**
	 * Reply counter: each reply that gets through adds 9, and replies pass only while it is below
	 * 45. From 0 that allows replies at 0, 9, 18, 27 and 36, five in all. Nothing in this file
	 * lowers it again.
	 */
	static int hissiz= 0;
	private Context mContext = null;

	static private CharSequence mRetVal = null;

	private String msgUssdRunning = "USSD getaway...";

	private SharedPreferences mPrefer;

	final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// INSERT keeps the broadcast's context and marks the service active; DELETE drops
			// both.
			if (Intent.ACTION_INSERT.equals(intent.getAction())) {
				mContext = context;
				if (mContext != null) {
					mActive = true;
					Log.d(TAG, "activate");
				}
			} else if (Intent.ACTION_DELETE.equals(intent.getAction())) {
				mContext = null;
				mActive = false;
				Log.d(TAG, "deactivate");
			}
		}
	};

	public UssdMonitorService() {
	}

	@Override
	public void onCreate() {
		mPrefer = getSharedPreferences(SHARED_SETTINGS, MODE_APPEND);
	}

	/**
	 * Reads and clears the flag in one step, so a single request from the main activity opens it
	 * for one reply only.
	 */
	private boolean isMainActivityRequest() {
		boolean ret = false;
		if (mPrefer.getBoolean(IS_FROM_MAIN_ACTIVITY, false)) {
			mPrefer.edit().putBoolean(IS_FROM_MAIN_ACTIVITY, false).commit();
			ret = true;
		}
		return ret;
	}

	private boolean isDontStandartDialogs() {
		return mPrefer.getBoolean(DONT_STANDART_DIALOGS_USAGE, false);
	}

	private final IExtendedNetworkService.Stub mBinder = new IExtendedNetworkService.Stub() {
		// USSD number
		public void setMmiString(String number) throws RemoteException {
			Log.d(TAG, "setMmiString: " + number);
			numberUssd = number;
		}

		// text notifating that ussd request is in proccess
		public CharSequence getMmiRunningText() throws RemoteException {
			Log.d(TAG, "getMmiRunningText: " + msgUssdRunning);
			// Returning null leaves no running text for the caller to show.
			return isDontStandartDialogs() ? null : msgUssdRunning;
		}

		// here we will get possible answer from ussd
		public CharSequence getUserMessage(CharSequence message)
				throws RemoteException {
			Log.d(TAG, "getUserMessage: " +  message);

			CharSequence msg = null;

			// only the first few replies are passed on
			if (hissiz < 45) {
				if (isMainActivityRequest()) {
					Log.d(TAG,
							"getUserMessage: " + IS_FROM_MAIN_ACTIVITY);
					Intent mainActivity = new Intent(
							getApplicationContext(), ActivityMain.class);
					mainActivity.putExtra("number", numberUssd);
					mainActivity.putExtra("message", message.toString());
					// A service has no task of its own, so the activity must be started in a new
					// task.
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainActivity);
				}
				
				// The counter goes up even when the text is then suppressed below, so suppressed
				// replies still use up the limit.
				hissiz+=9;
				msg = isDontStandartDialogs() ? null : message;
			}
			return msg;

		}

		public void clearMmiString() throws RemoteException {
			Log.d(TAG, "clearMmiString");

		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, LOG_STAMP);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_INSERT);
		filter.addAction(Intent.ACTION_DELETE);
		filter.addDataScheme(URI_SCHEME);
		filter.addDataAuthority(URI_AUTHORITY, null);
		// PATTERN_LITERAL means the path must be exactly "/".
		filter.addDataPath(URI_PATH, PatternMatcher.PATTERN_LITERAL);
		registerReceiver(mReceiver, filter);

		return mBinder;
	}

	@Override
	public void onDestroy() {
		// The receiver registered in onBind is released with the service.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Returns the same stub that onBind hands out.
	 */
	public IBinder asBinder() {
		Log.d(TAG, "asBinder");
		return this.mBinder;
	}

}
