/*
 * A settings screen with five checkboxes, each loaded from the "settings" preferences file
 * (default false) and written back the moment it changes. Turning on either USSD emulation option
 * also starts MonitorUssdService. Because every change is committed at once, closing the screen
 * through the OK button or menu item 30 has nothing left to save.
 */
package com.Go.USSDMotoFixer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class SettingsActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Keys into the "settings" file; UssdMonitorService reads "dont_standart_dialogs_usage"
	 * through its own copy of the string, so the two spellings must stay identical.
	 */
	final static String BACK_TO_HOME_SCREEN = "back_to_home_screen";
	final static String DONT_STANDART_DIALOGS_USAGE = "dont_standart_dialogs_usage";
	final static String EMUL_NOTIFI_ALL_USSD = "emul_notifi_all_ussd";
	final static String EMUL_USSD_REPLIES_FOR_ALL_APP = "emul_ussd_replies_for_all_app";
	final static String HISTORY_ENABLED = "history_enabled";

	/**
	 * UssdMonitorService opens a file with this same name, which is how it sees the flags set
	 * here.
	 */
	private final String SHARED_SETTINGS = "settings";

	private CheckBox mEmulNotifiAllUssd_chBox;
	private CheckBox mDontStandartDialogs_chBox;
	private CheckBox mEmulRepliesAllApp_chBox;
	private CheckBox mBackToHomeScreen_chBox;
	private CheckBox mHistoryEnabled_chBox;
	private SharedPreferences mPrefer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		((TextView) findViewById(R.id.left_text)).setText(R.string.settings);

		mPrefer = getSharedPreferences(SHARED_SETTINGS, Context.MODE_APPEND);
		mDontStandartDialogs_chBox = (CheckBox) findViewById(R.id.dont_standart_dialogs_checkBox);
		mEmulNotifiAllUssd_chBox = (CheckBox) findViewById(R.id.emul_notifi_checkBox);
		mEmulRepliesAllApp_chBox = (CheckBox) findViewById(R.id.emul_ussd_replies_checkBox);
		mBackToHomeScreen_chBox = (CheckBox) findViewById(R.id.back_to_home_screen);
		mHistoryEnabled_chBox = (CheckBox) findViewById(R.id.history_checkBox);

		// The stored values are applied before the listeners are attached below, so this initial
		// setChecked does not fire onCheckedChanged and rewrite the file.
		mDontStandartDialogs_chBox.setChecked(mPrefer.getBoolean(
				DONT_STANDART_DIALOGS_USAGE, false));
		mEmulNotifiAllUssd_chBox.setChecked(mPrefer.getBoolean(
				EMUL_NOTIFI_ALL_USSD, false));
		mEmulRepliesAllApp_chBox.setChecked(mPrefer.getBoolean(
				EMUL_USSD_REPLIES_FOR_ALL_APP, false));
		mBackToHomeScreen_chBox.setChecked(mPrefer.getBoolean(
				BACK_TO_HOME_SCREEN, false));
		mHistoryEnabled_chBox.setChecked(mPrefer.getBoolean(
				HISTORY_ENABLED, false));

		mDontStandartDialogs_chBox.setOnCheckedChangeListener(this);
		mEmulNotifiAllUssd_chBox.setOnCheckedChangeListener(this);
		mEmulRepliesAllApp_chBox.setOnCheckedChangeListener(this);
		mBackToHomeScreen_chBox.setOnCheckedChangeListener(this);
		mHistoryEnabled_chBox.setOnCheckedChangeListener(this);
		// OK only closes the screen.
		findViewById(R.id.button_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The item id is compared as the literal 30. True is returned for every item, so any
		// selection counts as handled even when nothing happens.
		if (id == 30) {
			finish();
		}
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The ifs are independent and the sender is matched against each field, so only the branch
		// for the toggled box runs. commit writes synchronously, so the service sees the new value
		// on its next read.
		if (buttonView.equals(mDontStandartDialogs_chBox)) {
			mPrefer.edit().putBoolean(DONT_STANDART_DIALOGS_USAGE, isChecked)
					.commit();
		}
		if (buttonView.equals(mEmulNotifiAllUssd_chBox)) {
			mPrefer.edit().putBoolean(EMUL_NOTIFI_ALL_USSD, isChecked)
					.commit();
			// The service is started only when the box is checked; unchecking it just stores false
			// and leaves any running service alone.
			if (isChecked) {
				startService(new Intent(SettingsActivity.this, MonitorUssdService.class));
			}
		}
		if (buttonView.equals(mEmulRepliesAllApp_chBox)) {
			mPrefer.edit().putBoolean(EMUL_USSD_REPLIES_FOR_ALL_APP,
					isChecked).commit();
			if (isChecked) {
				startService(new Intent(SettingsActivity.this, MonitorUssdService.class));
			}
		}
		if (buttonView.equals(mBackToHomeScreen_chBox)) {
			mPrefer.edit().putBoolean(BACK_TO_HOME_SCREEN, isChecked)
					.commit();
		}
		// Only the flag is stored here; this screen does nothing else with the history setting.
		if (buttonView.equals(mHistoryEnabled_chBox)) {
			mPrefer.edit().putBoolean(HISTORY_ENABLED, isChecked).commit();
		}
	}

}
