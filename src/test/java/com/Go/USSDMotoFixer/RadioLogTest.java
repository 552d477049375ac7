/*
 * Drives the USSD monitor, the extended network service, the boot broadcast and the one-shot
 * reader from a radio log that the test writes itself. Each test then checks which screen is
 * started, with what extras, and what ends up in History and the settings. Each test that reads
 * the log writes it through logReplies before the code under test runs. Robolectric gives every
 * test fresh settings, so only the keys a test commits are on.
 */
package com.Go.USSDMotoFixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.internal.telephony.IExtendedNetworkService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

/** The services and the receiver, reading the radio log that stubs/logcat plays back. */
@RunWith(RobolectricTestRunner.class)
public class RadioLogTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * These are the preferences the app reads its options from. Tests use commit, which is
	 * synchronous, so the values are in place before a service or screen starts.
	 */
	private final SharedPreferences settings = app.getSharedPreferences(ActivityMain.APP_SETTINGS, 0);

	/** Plays the phone: writes the radio log with a USSD reply for each stamp (ms ago). */
	private static String logReplies(String text, long... agoMs) throws IOException {
		// The log goes under the directory named by LOGCAT_DIR, which must be set for the run. The
		// FileWriter overwrites the file, so only the replies from the latest call are present.
		File dir = new File(System.getenv("LOGCAT_DIR"));
		dir.mkdirs();
		SimpleDateFormat stamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
		String date = "";
		try (FileWriter log = new FileWriter(new File(dir, "radio"))) {
			for (long ago : agoMs) {
				Date at = new Date(System.currentTimeMillis() - ago);
				// Each stamp yields two lines with the same text, stamped in MM-dd HH:mm:ss.SSS
				// form with no year.
				log.write(stamp.format(at) + "  1447  1495 I RIL-MX  : Read Ch0 << 0386~+CUSD=0,"
						+ text + ",15\n");
				log.write(stamp.format(at) + "  1447  1495 I RIL-MX  : Read Ch0 << 0387~+CUSD=2,"
						+ text + ",15\n");
				// The return value is the last stamp in the HH:mm:ss MM-dd-yyyy form the tests
				// expect before a reply. With stamps 20000 and 0 it is the time of the 0 ms reply,
				// the fresh one.
				date = new SimpleDateFormat("HH:mm:ss MM-dd-yyyy").format(at);
			}
		}
		return date;
	}

	/** Starts the monitor and waits until it has read the whole log and stopped itself. */
	private void monitor() throws InterruptedException {
		MonitorUssdService service = Robolectric.buildService(MonitorUssdService.class).create().get();
		// Polls at most 200 times at 50 ms, about 10 seconds, because the service stopping itself
		// is the only sign the test waits for.
		for (int n = 0; n < 200 && !shadowOf(service).isStoppedBySelf(); n++) Thread.sleep(50);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theMonitorSendsAFreshReplyOnceToTheMainScreenAndTheHistory() throws Exception {
		// One reply 20 s old and one written just now: only the fresh one may reach the screen,
		// and the returned date is its time.
		String date = logReplies("Balance 5 UAH", 20000, 0);
		settings.edit().putBoolean(ActivityMain.THIS_IS_FROM_MAIN_ACTIVITY, true)
				.putBoolean(SettingsActivity.EMUL_NOTIFI_ALL_USSD, true)
				.putBoolean(SettingsActivity.HISTORY_ENABLED, true).commit();
		monitor();

		Intent main = shadowApp.getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals(date + "\n\nBalance 5 UAH", main.getStringExtra("message"));
		// A second started activity would mean the stale reply or the duplicate line was also
		// sent.
		assertNull(shadowApp.getNextStartedActivity());
		// The main-screen flag must be cleared once the reply is delivered.
		assertFalse(settings.getBoolean(ActivityMain.THIS_IS_FROM_MAIN_ACTIVITY, true));
		// History keeps the same date and text joined by one newline, while the screen's extra
		// uses two.
		assertEquals(date + "\nBalance 5 UAH", new History(app).getAllItems()[0]);
	}

	@Test
	public void withoutAMainScreenRequestTheSettingsChooseWhereTheReplyGoes() throws Exception {
		String date = logReplies("Balance 5 UAH", 0);
		settings.edit().putBoolean(SettingsActivity.EMUL_NOTIFI_ALL_USSD, true)
				.putBoolean(SettingsActivity.EMUL_USSD_REPLIES_FOR_ALL_APP, true).commit();
		monitor();

		Intent response = shadowApp.getNextStartedActivity();
		assertEquals(ResponseActivity.class.getName(), response.getComponent().getClassName());
		assertEquals(date + "\n\nBalance 5 UAH", response.getStringExtra("message"));
		// The second PhoneUtils log entry is the one that quotes the reply text.
		assertEquals("- using text from MMI message: 'Balance 5 UAH'",
				ShadowLog.getLogsForTag("PhoneUtils").get(1).msg);
		// HISTORY_ENABLED is never committed in this test, so nothing may be stored.
		assertEquals(0, new History(app).getCount());
	}

	@Test
	public void theExtendedNetworkServiceGivesTheDialogTexts() throws Exception {
		Intent bind = new Intent("com.android.ussd.IExtendedNetworkService");
		// Binds with the IExtendedNetworkService action and wraps the returned binder with
		// Stub.asInterface, so the calls go through the AIDL interface.
		IExtendedNetworkService phoneApp = IExtendedNetworkService.Stub.asInterface(
				Robolectric.buildService(UssdMonitorService.class, bind).create().get().onBind(bind));
		settings.edit().putBoolean(ActivityMain.THIS_IS_FROM_MAIN_ACTIVITY, true).commit();
		phoneApp.setMmiString("*100#");
		// With the main-screen flag set, the running text is the app's own and the reply passes
		// through unchanged. It is also sent to ActivityMain together with the dialled code.
		assertEquals("USSD getaway...", phoneApp.getMmiRunningText());
		assertEquals("Balance 5 UAH", phoneApp.getUserMessage("Balance 5 UAH"));

		Intent main = shadowApp.getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
		assertEquals("*100#", main.getStringExtra("number"));
		assertEquals("Balance 5 UAH", main.getStringExtra("message"));

		// Once DONT_STANDART_DIALOGS_USAGE is on, both texts come back null and no screen is
		// started.
		settings.edit().putBoolean(SettingsActivity.DONT_STANDART_DIALOGS_USAGE, true).commit();
		assertNull(phoneApp.getMmiRunningText());
		assertNull(phoneApp.getUserMessage("Balance 5 UAH"));
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void bootStartsTheMonitorOnlyForAnEmulationOption() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered only when the main looper runs, so the looper is idled before
		// the started service is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowApp.getNextStartedService());

		// EMUL_USSD_REPLIES_FOR_ALL_APP alone is enough to start MonitorUssdService on boot.
		settings.edit().putBoolean(SettingsActivity.EMUL_USSD_REPLIES_FOR_ALL_APP, true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MonitorUssdService.class.getName(),
				shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void theOneShotReaderFindsOnlyAFreshReply() throws Exception {
		String date = logReplies("Balance 5 UAH", 0);
		UssdReadMoto read = new UssdReadMoto();
		// The no-argument reader must find the reply just written and give its text and a stamp in
		// the same format that logReplies returns.
		assertTrue(read.isFound());
		assertEquals("Balance 5 UAH", read.getMsg());
		assertEquals(date, read.getTimeStamp());

		logReplies("Balance 5 UAH", 20000);
		// A reply 20 s old must not be found by a reader built with 3000 and 3000.
		assertFalse(new UssdReadMoto(3000, 3000).isFound());

		// the radio log stays open with no further lines: the window still ends the read
		File radio = new File(System.getenv("LOGCAT_DIR"), "radio");
		radio.delete();
		// A named pipe in place of the file keeps the log open with nothing written. This needs
		// the mkfifo command on the host.
		new ProcessBuilder("mkfifo", radio.getPath()).start().waitFor();
		FutureTask<Boolean> quietRead = new FutureTask<>(() -> new UssdReadMoto(3000, 500).isFound());
		Thread reader = new Thread(quietRead);
		// The read runs on a daemon thread so a hung read cannot keep the JVM alive. The 10 s
		// limit on get turns a hang into a TimeoutException failure.
		reader.setDaemon(true);
		reader.start();
		try {
			assertFalse(quietRead.get(10, TimeUnit.SECONDS));
		} finally {
			// The pipe is removed even when the assertion fails, so no later test finds a pipe
			// where the log file should be.
			radio.delete();
		}
	}
}
