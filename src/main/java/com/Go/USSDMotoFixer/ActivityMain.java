package com.Go.USSDMotoFixer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityMain extends Activity implements View.OnClickListener
{
	private TextView mText;
	private AutoCompleteTextView mNumber;
    private SharedPreferences mPrefer;
    /**
     * Same preference keys are read by ResponseActivity, MonitorUssdService and BootReceiver, so
     * values must stay in sync.
     */
    private final String BACK_TO_HOME = "back_to_home_screen";
    static final String THIS_IS_FROM_MAIN_ACTIVITY = "this_is_a_request_from_the_main_activity";
    static final String APP_SETTINGS = "settings";
    //настройки для ссылки, которая включает режим эмуляции экрана ответов на всех приложения
    private static final String EMUL_NOTIFI_ALL_USSD = "emul_notifi_all_ussd";
    //настройки для ссылки, которая включает эмуляции отображения результата выполнения USSD запроса
    //(как на стандартном экране), на всех приложения
    private static final String EMUL_USSD_REPLIES_FOR_ALL_APP = "emul_ussd_replies_for_all_app";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   
        super.onCreate(savedInstanceState);
        //иллюзия активити без тайтла
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// хитрость
        setContentView(R.layout.main);
    	// обозначаем свой кастомный тайтл 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
    	((TextView)findViewById(R.id.right_text)).setText(R.string.demo);
    	
		findViewById(R.id.send_button).setOnClickListener(this);
		
		mText = (TextView) findViewById(R.id.result_text);
		mNumber = (AutoCompleteTextView) findViewById(R.id.num_text);
		
		// Every class opens "settings" the same way.
		mPrefer = getSharedPreferences( APP_SETTINGS, MODE_APPEND );
        
		// Monitoring starts at launch only when an emulation setting is on; a sent request always
		// starts it.
		if ( servicesShouldWork() )
		{
			startService( new Intent(this, MonitorUssdService.class) );
		}
    }
    
	@Override
	protected void onResume(){
		super.onResume();
		Intent intent = getIntent();
		// A "message" extra arrives when MonitorUssdService relaunches this activity with the USSD
		// reply; otherwise prompt for a number.
		if(intent.hasExtra("message")){
			mText.setText(intent.getStringExtra("message"));
		}else{
			mText.setText(R.string.enter_number);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		    
		}
			
	}
	
    public void onClick(View v){
    	if ( mNumber.getText().length() >0 ){
    		String MIN_10_Hist_Size = "history_size";
    		int someSize = mPrefer.getInt(MIN_10_Hist_Size, 0);
    		if ( someSize < 5 ){
    			// The user types only the code body. "#" is encoded because a raw "#" in a tel:
    			// URI starts a fragment and would be cut off. Example: 100 becomes *100%23.
    			String str = "*"+mNumber.getText()+ Uri.encode( "#" );
    			if (!sendUSSD(str)) return;
    			mText.setText(getString(R.string.please_wait));
    			mPrefer.edit().putInt(MIN_10_Hist_Size, someSize-1).commit();
    			startService( new Intent(this, MonitorUssdService.class) );
    			// Closing here means the service's relaunch creates a fresh instance whose intent
    			// carries the reply.
    			finish(); //и всё-таки выходим, сворачиваем модуль GUI
    		}
    	}else{
    		msg(getString(R.string.num_incorrect));
    	} 
    }
    
    private boolean sendUSSD(String numb){
		try {
			startActivity( new Intent( Intent.ACTION_CALL, Uri.parse("tel:" + numb) ) );
			// Set only after the call starts; the service consumes this flag once to route the
			// next reply back here instead of to ResponseActivity.
			mPrefer.edit().putBoolean(THIS_IS_FROM_MAIN_ACTIVITY, true).commit();
			return true;
		} catch (Exception e) {
			// A failed call start is shown in the result text and the screen stays open; the
			// routing flag stays unset.
			mText.append("\n\n\n"+e.toString());
			return false;
		}
    }
    
	private boolean servicesShouldWork(){
		return 	( mPrefer.getBoolean(EMUL_NOTIFI_ALL_USSD,false) ||
				mPrefer.getBoolean(EMUL_USSD_REPLIES_FOR_ALL_APP,false) );
	}
	
    // КНОПКА НАЗАД - выход
	public void onBackPressed(){
		// Default handling finishes the activity first; exitTo may then also open the home screen.
		super.onBackPressed();// чтобы по дефолту Activity закрось
		exitTo();
	}
	
	private void exitTo(){
		if ( mPrefer.getBoolean(BACK_TO_HOME, false) ){
			startActivity( new Intent( Intent.ACTION_MAIN )
							.addCategory(Intent.CATEGORY_HOME) );
		}
		finish();
	}
    
    
	private void msg(String message)
	{
		Toast.makeText(ActivityMain.this, message , Toast.LENGTH_LONG).show();
	}
	
	//------------MENU-----------------
	//создаём пункт/пункты меню телефона
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 10–40 are matched in onOptionsItemSelected and repeated in ResponseActivity.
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
		return true;
	}	  

	
}
