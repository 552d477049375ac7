/*
 * Pulls a USSD reply text out of the device's radio log. The constructor does all the work and
 * blocks: it runs logcat on the radio buffer filtered to the "RIL-MX" tag and reads lines until it
 * finds one containing "CUSD=0," whose timestamp is no earlier than creation time minus before, or
 * until after milliseconds have passed. The matched text and its time are stored in fields, which
 * isFound, getMsg and getTimeStamp then return.
 */
package com.Go.USSDMotoFixer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class UssdReadMoto {

	/**
	 * Sample lines in the format this class parses: a date and time prefix, then the RIL-MX tag
	 * and the raw CUSD payload.
	 */
	String[] test = {"07-04 11:21:08.157  1447  1495 I RIL-MX  : Read Ch0 << 0460+COPSM=0",
			"07-04 11:21:10.777  1447  1495 I RIL-MX  : Read Ch0 << 0385~+RSSI=0,8,7,99,0,0,0",
			"07-04 11:21:11.307  1447  1495 I RIL-MX  : Read Ch0 << 0386~+CUSD=0,-0.65 UAH, dejtvitelen do 25.02.2014, tarifnyj paket 'Super MTC + SMS Novorichnij'.* 3 grn za GOOD'OK! A-Dessa '3G': SMS 00129436 na 700.,15",
			"07-04 11:21:11.327  1447  1495 I RIL-MX  : Read Ch0 << 0387~+CUSD=2,-0.65 UAH, dejstvitelen do 25.02.2014, tarifnyj paket 'Super MTC + SMS Novorichnij'.* 3 grnza GOOD'OK! A-Dessa '3G': SMS 00129436 na 700.,15",
			"07-04 11:21:11.327  1447  1495 I RIL-MX  : Read Ch0 << 0388~+CUSD=6,,0"};
	private final String pattern = "CUSD=0,";
	private final String endMsg = ",15";
	private final String command = "logcat -v time -b radio -s RIL-MX";
	/**
	 * Both windows are in milliseconds.
	 */
	private long before = 3000; 
	private long after = 3000; 
	/**
	 * Returned by getMsg whenever no matching line was found.
	 */
	private String msg = "Dont decode..";
	private String date = "";
	private boolean found = false;
	private long foundTime = -1;
	
	public UssdReadMoto(long before_creation, long after_creation){
		before = before_creation; 
		after = after_creation;
		
		long creationTime =  System.currentTimeMillis();
		Log.d("UssdReadMoto", "Class creation - timestamp: "+creationTime );
		Process mProc;
		try {
			mProc = Runtime.getRuntime().exec(command);
			// logcat keeps streaming, so it is ended at the deadline to release a waiting readLine.
			Timer deadline = new Timer(true);
			deadline.schedule(new TimerTask() { public void run() { mProc.destroy(); } }, after);
			BufferedReader mReader = new BufferedReader(new InputStreamReader(
					mProc.getInputStream()), 1024);
			String line = null;
			boolean tostop = false;
			// The deadline is creation time plus after. It is tested when readLine returns a line;
			// on a quiet log the timer above ends the stream at the deadline.
			long stopTime = creationTime + after;
			while (((line = mReader.readLine()) != null) && (System.currentTimeMillis() < stopTime) && (!tostop)) {
				// Lines of 19 characters or fewer are skipped; a timestamp prefix such as "07-04
				// 11:21:08.157" alone is 18 characters.
				if (line.length() > 19){
					if (line.contains(pattern)){
						
						foundTime = extracttimestamp(line);
						Log.d("UssdReadMoto", "Found line at timestamp : "+foundTime) ;
						// Older replies still in the log buffer fail this test and are skipped. A
						// timestamp that fails to parse gives -1, which passes only when before is
						// at least the creation time.
						if ( foundTime >= creationTime - before )found = true;
					}
					if (found){
						Log.d("UssdReadMoto", "Line content : "+line) ;
						String[] v = line.split(pattern);
						// The text after "CUSD=0," is kept with the trailing ",15" removed. For example,
						// "CUSD=0,Balance 5,15" gives "Balance 5".
						if (v.length > 1) msg = v[1].replace(pattern, "").trim().replaceAll(endMsg + "$", "");
						// The first accepted line ends the loop, so later CUSD lines are not read.
						tostop = true;
					}
				}
				
			}
			// The timer is cancelled first so it cannot fire after the reader is closed and the
			// process is destroyed here.
			deadline.cancel();
			mReader.close();
			mProc.destroy();
			
			
		} catch (IOException e) {
			Log.d("UssdReadMoto", "IOException:" + e.toString());
		}
		
	}
	
	public UssdReadMoto(){
		this(3000, 3000);
	}
	
	public boolean isFound(){
		return found;
	}
	
	public String getTimeStamp(){
		return date;
	}
	
	public String getMsg(){
		return msg;
	}
	
	//Example : 04-07 16:38:43.957  4315
	private long extracttimestamp(String line) {
		// The log carries no year, so the current year is added. For "07-04 11:21:08.157", txt is
		// "07-04-Y 11:21:08.157", and the format reads up to the seconds while parse ignores the
		// trailing ".157". The 157 is then added as milliseconds. date becomes "11:21:08 07-04-Y".
		long timestamp = -1;
		String[] v = line.split(" ");
		if (v.length > 1){
			int y = Calendar.getInstance().get(Calendar.YEAR);
			//TODO: учесть пересечение годов )))
			date = v[1].replaceAll("\\.\\d+", "")+ " " + v[0] + "-"+ y;
			String txt = v[0]+ "-"+ y+ " "+ v[1];
			SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
			try {
				timestamp = formatter.parse(txt).getTime();
				String[] ms = v[1].split("\\.");
				// The fraction digits are added as a plain number, which equals milliseconds only
				// when there are exactly three of them.
				if (ms.length > 1 && ms[1].matches("\\d{1,9}")) timestamp += Integer.parseInt(ms[1]);
			} catch (ParseException e) {
				Log.d("UssdReadMoto", "USDD.extractimestamp exception:" + e.toString());
			}
		}
		return timestamp;
	}
}
