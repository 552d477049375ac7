/*
 * Shows a USSD reply passed in the "message" extra, falling back to the demo text, in a window
 * with a custom title. The OK button, Back and the Exit menu item all leave through exitTo, which
 * first opens the home screen when the back_to_home_screen preference in "settings" is true. The
 * menu also opens the About, Settings and History screens.
 */
package com.Go.USSDMotoFixer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ResponseActivity  extends Activity implements View.OnClickListener
{
	private TextView mText;
	private SharedPreferences mPrefer;
    private final String SHARED_SETTINGS = "settings";
    private final String BACK_TO_HOME = "back_to_home_screen";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//иллюзия активити без тайтла
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// хитрость
		// The custom title feature must be requested before setContentView and the title layout
		// set after it.
		setContentView(R.layout.response_window);
		// обозначаем свой кастомный тайтл 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		//подключаемся к ресурсам тайтла
		((TextView)findViewById(R.id.left_text)).setText(R.string.app_name); // задаем текст тайтла слева
		findViewById(R.id.button_ok).setOnClickListener(this);
		
		mText = (TextView) findViewById(R.id.response_text);
		// Same preferences file that ActivityMain and MonitorUssdService use.
		mPrefer = getSharedPreferences( SHARED_SETTINGS, MODE_APPEND );
		Intent intent = getIntent();
		// MonitorUssdService.sendResultToResponseWindow always supplies this extra; the demo text
		// appears only when the activity is opened another way.
		if(intent.hasExtra("message")){
			mText.setText(intent.getStringExtra("message"));
		}else{
			mText.setText(R.string.demo);
		}
	}
	
    @Override
	public void onBackPressed(){
		// Default back handling finishes the activity; exitTo then adds the jump to the home
		// screen when enabled.
		super.onBackPressed();// чтобы по дефолту Activity закрось
		exitTo();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Keeps the soft keyboard hidden on every resume.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    public void onClick(View v)
    {	
    	exitTo();
    }
    
    private void exitTo(){
		// Defaults to false, so without the preference the activity just closes.
		if ( mPrefer.getBoolean(BACK_TO_HOME, false) )
			startActivity( new Intent( Intent.ACTION_MAIN )
							.addCategory(Intent.CATEGORY_HOME) );
		finish();
    }
    
	//------------MENU-----------------
	//создаём пункт/пункты меню телефона
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 10 to 40 are what onOptionsItemSelected matches on.
		menu.add(0,10,0, getString(R.string.about));
		menu.add(0,20,0, getString(R.string.settings));
		menu.add(0,30,0, getString(R.string.history));
		menu.add(0,40,0, getString(R.string.exit));
		return super.onCreateOptionsMenu(menu);
	}

	// обрабатываем нажатие на пункты меню телефона
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==10)
			startActivity(new Intent( getApplicationContext(),AboutActivity.class));
		if(id==20)
			startActivity(new Intent( getApplicationContext(),SettingsActivity.class));
		if(id==30)
			startActivity(new Intent( getApplicationContext(),HistoryActivity.class));
		// Выход
		if(id==40)
			exitTo();
		// Returns true for any item, including unknown ids.
		return true;
	}
    
}
