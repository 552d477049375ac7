/*
 * Drives each screen through Robolectric: it clicks views and menu items, then checks the intents
 * started, the toasts shown and the preferences written. The start helper builds the activity
 * through setup, so the layout exists before any view is looked up. Started intents wait in the
 * shadow's queue, and each check takes the next one. The checks therefore follow the order in
 * which the screen started things. Options that change a screen's behaviour are committed before
 * that screen is started.
 */
package com.Go.USSDMotoFixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The screens, started from the manifest as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * These are the preferences the app keeps its options in. Robolectric starts every test with
	 * them empty.
	 */
	private final SharedPreferences settings = context.getSharedPreferences(ActivityMain.APP_SETTINGS, 0);

	private <T extends Activity> T start(Class<T> screen, String message) {
		Intent intent = new Intent(context, screen);
		// A null message leaves the extra out entirely, which is the case where screens show their
		// default text.
		if (message != null) intent.putExtra("message", message);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		// The cast means the id must name a TextView or a subclass of it, such as a Button.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return context.getString(id);
	}

	private void assertStarted(Activity activity, Class<?> screen) {
		// If nothing was started, getNextStartedActivity returns null and this line fails with a
		// NullPointerException rather than an assertion error.
		assertEquals(screen.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertWentHome(Activity activity) {
		Intent home = shadowOf(activity).getNextStartedActivity();
		// Going home is recognised by ACTION_MAIN with CATEGORY_HOME, whatever component the
		// intent names.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void sendingACodeCallsItAndStartsTheMonitor() {
		ActivityMain main = start(ActivityMain.class, null);
		((TextView) main.findViewById(R.id.num_text)).setText("100");
		// With 100 typed, the call must dial *100# with the # escaped, giving tel:*100%23.
		main.findViewById(R.id.send_button).performClick();

		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:*100%23", call.getDataString());
		// The main-screen flag must be set, the same flag that makes the monitor send its reply
		// back to ActivityMain.
		assertTrue(settings.getBoolean(ActivityMain.THIS_IS_FROM_MAIN_ACTIVITY, false));
		assertEquals(string(R.string.please_wait), text(main, R.id.result_text));
		assertEquals(MonitorUssdService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		// After starting the call and the monitor, the screen finishes itself.
		assertTrue(main.isFinishing());

		// nothing on the phone can place the call: the failure stays on the screen
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves, so the call intent fails here.
		main = start(ActivityMain.class, null);
		((TextView) main.findViewById(R.id.num_text)).setText("100");
		main.findViewById(R.id.send_button).performClick();
		// The exception's text appears after three newlines in the result view. Neither the
		// monitor start nor finish is reached.
		assertTrue(text(main, R.id.result_text).contains("\n\n\nandroid.content.ActivityNotFoundException"));
		assertNull(shadowOf(main).getNextStartedService());
		assertFalse(main.isFinishing());
	}

	@Test
	public void anEmptyCodeOnlyShowsAToast() {
		ActivityMain main = start(ActivityMain.class, null);
		// With no code typed there must be only the num_incorrect toast: no call, and the
		// main-screen flag stays false.
		main.findViewById(R.id.send_button).performClick();

		assertEquals(string(R.string.num_incorrect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(settings.getBoolean(ActivityMain.THIS_IS_FROM_MAIN_ACTIVITY, false));
	}

	@Test
	public void theMainScreenShowsTheReplyOrAsksForACode() {
		ActivityMain main = start(ActivityMain.class, "Balance 5 UAH");
		assertEquals("Balance 5 UAH", text(main, R.id.result_text));
		assertEquals(string(R.string.demo), text(main, R.id.right_text));

		// started as the launcher starts it, from the manifest's MAIN/LAUNCHER entry
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ActivityMain.class.getName(), launch.getComponent().getClassName());
		main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
		// Without a message extra, the result view prompts for a code.
		assertEquals(string(R.string.enter_number), text(main, R.id.result_text));
	}

	@Test
	public void menusOpenTheScreensAndExit() {
		for (Class<? extends Activity> screen : new Class[] { ActivityMain.class, ResponseActivity.class }) {
			// The option is reset at the top of each pass because the previous screen's pass left
			// BACK_TO_HOME_SCREEN on.
			settings.edit().putBoolean(SettingsActivity.BACK_TO_HOME_SCREEN, false).commit();
			Activity activity = start(screen, null);
			RoboMenu menu = new RoboMenu(context);
			// Inflating into a RoboMenu lets items be picked by position: 0 is About, 1 Settings,
			// 2 History and 3 Exit.
			activity.onCreateOptionsMenu(menu);
			Class<?>[] opened = { AboutActivity.class, SettingsActivity.class, HistoryActivity.class };
			for (int n = 0; n < opened.length; n++) {
				activity.onOptionsItemSelected(menu.getItem(n));
				assertStarted(activity, opened[n]);
			}
			assertEquals(string(R.string.exit), menu.getItem(3).getTitle());
			// With BACK_TO_HOME_SCREEN off, Exit only finishes and starts nothing.
			activity.onOptionsItemSelected(menu.getItem(3));
			assertTrue(activity.isFinishing());
			assertNull(shadowOf(activity).getNextStartedActivity());

			settings.edit().putBoolean(SettingsActivity.BACK_TO_HOME_SCREEN, true).commit();
			activity = start(screen, null);
			// clickMenuItem selects by item id, not position. With the option on, this press must
			// go home and also finish.
			shadowOf(activity).clickMenuItem(40);
			assertWentHome(activity);
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void backClosesOrGoesHome() {
		for (Class<? extends Activity> screen : new Class[] { ActivityMain.class, ResponseActivity.class }) {
			settings.edit().putBoolean(SettingsActivity.BACK_TO_HOME_SCREEN, false).commit();
			Activity activity = start(screen, null);
			// With the option off, Back only finishes. With it on, Back must start the home
			// screen.
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
			assertNull(shadowOf(activity).getNextStartedActivity());

			settings.edit().putBoolean(SettingsActivity.BACK_TO_HOME_SCREEN, true).commit();
			activity = start(screen, null);
			activity.onBackPressed();
			assertWentHome(activity);
		}
	}

	@Test
	public void aboutShowsItsTextAndOkCloses() {
		AboutActivity about = start(AboutActivity.class, null);
		assertEquals(string(R.string.about), text(about, R.id.left_text));
		assertEquals(string(R.string.about_sum), text(about, R.id.about_text));
		// Pressing OK finishes the About screen.
		about.findViewById(R.id.button_ok).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void settingsStoreEachOptionAndEmulationStartsTheMonitor() {
		settings.edit().putBoolean(SettingsActivity.HISTORY_ENABLED, true).commit();
		SettingsActivity screen = start(SettingsActivity.class, null);
		// The boxes load their state from the settings: history was committed on, and back-to-home
		// was never set.
		assertTrue(((CheckBox) screen.findViewById(R.id.history_checkBox)).isChecked());
		assertFalse(((CheckBox) screen.findViewById(R.id.back_to_home_screen)).isChecked());

		// boxes and keys are parallel arrays, and indexes 3 and 4 are the two emulation options.
		int[] boxes = { R.id.back_to_home_screen, R.id.dont_standart_dialogs_checkBox,
				R.id.history_checkBox, R.id.emul_notifi_checkBox, R.id.emul_ussd_replies_checkBox };
		String[] keys = { SettingsActivity.BACK_TO_HOME_SCREEN,
				SettingsActivity.DONT_STANDART_DIALOGS_USAGE, SettingsActivity.HISTORY_ENABLED,
				SettingsActivity.EMUL_NOTIFI_ALL_USSD, SettingsActivity.EMUL_USSD_REPLIES_FOR_ALL_APP };
		for (int n = 0; n < boxes.length; n++) {
			View box = screen.findViewById(boxes[n]);
			// Each click must flip the stored value. At n = 2 history goes from on to off. At n =
			// 3 EMUL_NOTIFI_ALL_USSD goes from off to on and a service is queued.
			boolean wasOn = settings.getBoolean(keys[n], false);
			box.performClick();
			// The key is passed as the assertion message, so a failure names the option.
			assertEquals(keys[n], !wasOn, settings.getBoolean(keys[n], false));
			Intent service = shadowOf(screen).getNextStartedService();
			// only an emulation option switched on starts the monitor
			assertEquals(keys[n], n >= 3, service != null);
		}
		screen.findViewById(R.id.button_ok).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void historyShowsNewestFirstAndClears() {
		// With nothing stored, the text reads history_empty and Clear is disabled.
		HistoryActivity empty = start(HistoryActivity.class, null);
		assertEquals(string(R.string.history_empty), text(empty, R.id.history_text));
		assertFalse(empty.findViewById(R.id.button_clear).isEnabled());

		History history = new History(context);
		history.addItem("first");
		history.addItem("second");
		HistoryActivity screen = start(HistoryActivity.class, null);
		// Items come newest first, each followed by a blank line: adding "first" then "second"
		// gives "second", blank, "first", blank.
		assertEquals("second\n\nfirst\n\n", text(screen, R.id.history_text));
		View clear = screen.findViewById(R.id.button_clear);
		assertTrue(clear.isEnabled());

		// Clearing must update the open screen at once and also empty the stored history.
		clear.performClick();
		assertEquals(string(R.string.history_empty), text(screen, R.id.history_text));
		assertFalse(clear.isEnabled());
		assertEquals(0, new History(context).getCount());
	}

	@Test
	public void theResponseWindowShowsTheReplyAndOkCloses() {
		ResponseActivity response = start(ResponseActivity.class, "Balance 5 UAH");
		assertEquals("Balance 5 UAH", text(response, R.id.response_text));
		response.findViewById(R.id.button_ok).performClick();
		assertTrue(response.isFinishing());

		// Without a message, the response screen falls back to the demo string.
		assertEquals(string(R.string.demo),
				text(start(ResponseActivity.class, null), R.id.response_text));
	}
}
