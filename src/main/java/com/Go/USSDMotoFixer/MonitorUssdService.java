/*
 * Runs a logcat process on the radio buffer in a foreground service and watches its output for
 * USSD reply lines. A reader thread parses each matching line's timestamp and reply text, then
 * sends the text to ActivityMain if ActivityMain flagged the request, otherwise to
 * ResponseActivity and/or the log, depending on preferences in the "settings" file, and may append
 * it to History. A second thread drains the process's error stream. The service stops itself when
 * the logcat stream ends.
 */
package com.Go.USSDMotoFixer;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonitorUssdService extends Service
{
	private static final String TAG = "MonitorUssdService";
    /**
     * Replies less than this long after the last accepted one are dropped as repeats.
     */
    private static final long MESSAGE_MIN_INTERVAL_MS = 500L; //ms. меньше - игнорировать
    /**
     * Lines logged more than this long before the current time are dropped as stale.
     */
    private static final long MESSAGE_MAX_INTERVAL_MS = 10000L; //ms. больше - игнорировать
    
	/**
	 * Counts accepted replies for this service instance; at most 10 are handled before a restart.
	 */
	private int nmsg = 0;
	private SharedPreferences mPrefer;
	private final String SHARED_SETTINGS = "settings";
	private final String IS_FROM_MAIN_ACTIVITY = "this_is_a_request_from_the_main_activity";
	private final String EMUL_NOTIFI_ALL_USSD = "emul_notifi_all_ussd";
	private final String EMUL_REPLIES_FOR_ALL_APP = "emul_ussd_replies_for_all_app";
	private final String HISTORY_ENABLED = "history_enabled";
	private Process mProc;
	private BufferedReader mReader;
	private BufferedReader mErrorsReader;
	private Thread monitorThread;
	private Thread errorThread;
	/**
	 * Text that marks a USSD reply in a log line; the reply text follows it.
	 */
	private String pattern = "CUSD=0,";
	/**
	 * Trailing suffix stripped from the reply text.
	 */
	private String endMsg = ",15";
	private String dateMsg;

	/**
	 * Reads the radio log buffer in "time" format, filtered to one tag, so each line starts with
	 * month-day and time.
	 */
	private String[] command = new String[] { "sh", "-c", "logcat -v time -b radio -s RIL-MX" }; 
		
	private final String modelForDebuging = "Chang Jiang A007";
	private final String patternDebug = "CUSD: 2,";
	private final String endMsgDebug = ", 15";
	private final String[] commandDebug = new String[] { "sh", "-c", "logcat -v time -b radio -s AT" };

	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// On the model named in modelForDebuging, the marker, suffix and logcat tag are swapped
		// for that device's log format.
		if(Build.MODEL.equals(modelForDebuging)){
			//вносим коррективы для тестирования на другом аппарате с логкатом
			Toast.makeText(getApplicationContext(),"Debug mode ON!",Toast.LENGTH_LONG).show();
			pattern = patternDebug;
			endMsg = endMsgDebug;
			command = commandDebug;
		}
		// Foreground state with notification id 1 keeps the service running while it waits on
		// logcat.
		startForeground(1, new Notification());//переводим сервис в foreground-режим
		
		mPrefer = getSharedPreferences( SHARED_SETTINGS, MODE_APPEND );
		//открываем лог логкат, который мы анализируем
		try {
			// If exec fails the readers stay null and both threads fail on their first read.
			mProc = Runtime.getRuntime().exec(command);
			mReader = new BufferedReader(new InputStreamReader(mProc.getInputStream()), 1024);
			mErrorsReader = new BufferedReader(new InputStreamReader(mProc.getErrorStream()), 1024);
			Log.d(TAG, "Exe - ok!");
		}catch (IOException e) {
			e.printStackTrace();
		}
		//создаём поток, в котором анализируем текущие строки лога
		monitorThread = new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					String msg = "";
				    // Set from each matching line; stays -1 if the time cannot be parsed, which
				    // makes the age test below fail.
				    long timestamp = -1; // this is unix timestamp in ms when message was logged
				    long lastTime = 0; //this is unix timestamp in ms when last message was accepted
				    String line;
					boolean ussdMsgIsFound = false;
					boolean tostop = false;
					Log.d(TAG, "monitorThread start - ok!");
					// tostop is only ever set to false, so the loop ends when readLine returns
					// null or throws.
					while ( !tostop && ((line = mReader.readLine()) != null) ){
						if (line.contains(pattern)){
							timestamp = extracttimestamp(line);
							Log.d(TAG,"Found line at timestamp: "+timestamp);
							long now = System.currentTimeMillis(); //current system time in ms
							// Accepts a line only if at least 500 ms passed since the last
							// accepted one, it was logged under 10 s ago, and fewer than 10 were
							// accepted so far.
							if (now > MESSAGE_MIN_INTERVAL_MS + lastTime
									&& (timestamp + MESSAGE_MAX_INTERVAL_MS) > (now)
									&& nmsg < 10 ){
								nmsg++;
								lastTime = now;
								// счётчик в настройках ограничивает число обрабатываемых сообщений
								int n = mPrefer.getInt("msg", 45);
								if ( n >= 0) {
									ussdMsgIsFound = true;
									mPrefer.edit().putInt("msg", (n - 9)).commit();
								}
							} else {
								Log.d(TAG, "monitorThread: last message time < "+MESSAGE_MIN_INTERVAL_MS+
										"mS or > "+MESSAGE_MAX_INTERVAL_MS+"mS. Ignoring this message!");
							}
						}
						// The flag is raised and cleared on the same line, so only that matching
						// line is processed.
						if (ussdMsgIsFound) {
							String[] parseMsg = line.split(pattern);
							if (parseMsg.length > 1) {
								// Takes the text after the marker, trims it and strips the suffix
								// at the end; if the marker is not split out, msg keeps its
								// previous value.
								msg = parseMsg[1].replace(pattern,"").trim().replaceAll(endMsg + "$","");
							}
						
		                	// Reading the flag also clears it, so only the first reply after a
		                	// send from ActivityMain goes back to it.
		                	if(isMainActivityRequest())
		                	{
		                		Log.d(TAG ,"monitorThread: this_is_a_request_from_the_main_activity");
		                		Log.d(TAG ,"monitorThread: start main activity for result");
		                		//возвращаем результат в GUI модуль
		                        startResultToMainUI(dateMsg+"\n\n"+msg);
		                    }
		                	else
		                	{
		                		// Both this window and the log lines can fire for the same reply.
		                		if(emulNotifiEnabled()){
		                			//заменяем стандартный интерфейс на наш - выводим 
		                			// сразу результаты удобно читабельным шрифтом
		                			sendResultToResponseWindow(dateMsg+"\n\n"+msg);
		                			Log.d( TAG ,"monitorThread: start response activity for result");
		                			tostop = false;
		                		}
		                		//пишем в лог те же строки, что и PhoneUtils по завершении MMI-кода
		                		if(emulRepliesForAllApp())
		                		{
									// The second line carries the reply text in quotes.
									String tag = "PhoneUtils";
									Log.d(tag, "displayMMIComplete: state=COMPLETE");
									Log.d(tag, "- using text from MMI message: '" + msg + "'");
									Log.d(tag, "MMI code has finished running.");
		                			tostop = false;
		                		}
		                	}
		                	// dateMsg was set by extracttimestamp for this same line.
		                	if(historyEnabled())
		                		new History(getApplicationContext())
		                				.addItem(dateMsg + "\n" + msg);
		                	
		                	ussdMsgIsFound = false;
		                }
					}
					// The log stream ended, so the service shuts itself down.
					Log.d(TAG, "monitorThread stoped..");
					//раз больше не надо мониторить, останавливаем сервис
					stopSelf();
				} catch (IOException e) {
					Log.d(TAG, "IOException: "+e.toString());
				}
			}
		};
		// поток для чтения ошибок процесса logcat
		errorThread = new Thread(){
			@Override
			public void run() {
				super.run();
				String err;
				try {
					// Logs each stderr line of the logcat process until that stream ends.
					while ((err = mErrorsReader.readLine()) != null){
						Log.e(TAG, "err: " + err);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		// запускаем это штуку в бой
		monitorThread.start();
		errorThread.start();
	}
	
	/**
	 * Read-and-clear of the flag that ActivityMain.sendUSSD sets to true after starting the call.
	 */
	private boolean isMainActivityRequest(){
		boolean ret = false;
		if ( mPrefer.getBoolean( IS_FROM_MAIN_ACTIVITY, false ) ){
			//сбрасываем флаг до следующего запроса из главной активити
			mPrefer.edit().putBoolean( IS_FROM_MAIN_ACTIVITY, false ).commit();
			ret = true;
		}
		return ret;
	}
	private boolean emulNotifiEnabled(){
		return mPrefer.getBoolean( EMUL_NOTIFI_ALL_USSD, false );
	}
	private boolean emulRepliesForAllApp(){
		return mPrefer.getBoolean( EMUL_REPLIES_FOR_ALL_APP, false );
	}
	private boolean historyEnabled(){
		return mPrefer.getBoolean( HISTORY_ENABLED, false );
	}
	/**
	 * Builds a time from the line's first two tokens, adding the current year since the log gives
	 * none. For a time token "10:05:07.250", dateMsg gets "10:05:07 <month-day>-<year>", the parse
	 * reads seconds precision, and 250 ms are added from the fraction. Any ParseException leaves
	 * -1.
	 */
	private long extracttimestamp(String line){
		long timestamp = -1;
		String[] tok = line.split(" ");
		//здесь вытаскиваем timestamp из строки
		if (tok.length > 1) {
			int year = Calendar.getInstance().get(Calendar.YEAR);
		    String str = tok[1].replaceAll("\\.\\d+", "");
		    dateMsg = (str + " " + tok[0]+"-"+year);
		    String dateText = tok[0]+"-"+year+" "+tok[1];
		    // parse ignores the trailing fraction after the seconds, which is added separately
		    // below.
		    SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		    try {
		    	timestamp = formatter.parse(dateText).getTime();
		    	String[] temps = tok[1].split("\\.");
		    	if (temps.length > 1) {
		    		timestamp += Integer.parseInt(temps[1]);
		    	}
		    } catch (ParseException e) {
		    	Log.d(TAG, "USDD.extractimestamp exception:"+e.toString());
		    }
		}
		return timestamp; //unixtimestamp in ms
	}
	
	/**
	 * Closing the readers and destroying the process ends logcat.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			mReader.close();
			mErrorsReader.close();
		} catch (IOException e) {
			Log.d(TAG, "IOException onDestroy: "+e.toString());
		}
		mProc.destroy();
		Log.d(TAG, "Service stoped..");
	}
	/**
	 * Reopens ActivityMain with the reply in the "message" extra; a new-task flag is needed
	 * because a service has no activity task.
	 */
	void startResultToMainUI(String msg){
		Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
		intent.putExtra("message", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Opens the reply window in a new task and keeps it out of the recent-apps list.
	 */
	void sendResultToResponseWindow(String msg){
		Intent intent = new Intent(getApplicationContext(), ResponseActivity.class);
		intent.putExtra("message", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}
}
