package com.Go.USSDMotoFixer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Shows a fixed About screen under the shared custom title bar. The OK button only closes it.
 */
public class AboutActivity  extends Activity implements View.OnClickListener
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//иллюзия активити без тайтла
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// хитрость
		setContentView(R.layout.about);
		// обозначаем свой кастомный тайтл 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		//подключаемся к ресурсам тайтла
		((TextView) findViewById(R.id.left_text)).setText(R.string.about); // задаем текст тайтла слева
		findViewById(R.id.button_ok).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
    public void onClick(View v)
    {	
    	finish();
    }
}
