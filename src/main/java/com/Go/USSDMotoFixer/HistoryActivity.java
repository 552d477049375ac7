/*
 * Shows the stored USSD history newest first and lets the user wipe it. A fresh History is built
 * on each resume so replies added by the service meanwhile appear; the clear button is enabled
 * only once text is shown.
 */
package com.Go.USSDMotoFixer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class HistoryActivity extends Activity implements View.OnClickListener
{
	History mHistory;
	TextView mHistoryTextView;
	Button mClear_Button;
	
	@Override
	public void onClick(View v)
	{
		mHistory.clearHistory();
		
		mHistoryTextView.setText(R.string.history_empty);
		// After clearing there is nothing left to clear, so the button is turned off until the
		// next resume finds items.
		mClear_Button.setEnabled(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.history);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		
		((TextView) findViewById(R.id.left_text))
			.setText(R.string.history);
		
		mHistoryTextView = (TextView) findViewById(R.id.history_text);
		mClear_Button = (Button) findViewById(R.id.button_clear);
		mClear_Button.setOnClickListener(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Rebuilt here, not in onCreate, because History caches its count when constructed.
		mHistory = new History(this);
		String text = getHistory();
		
		// With no items the text view and button keep whatever state the layout or an earlier
		// clear left them in.
		if( text != null )
		{
			mHistoryTextView.setText(text);
			mClear_Button.setEnabled(true);
		}
	}
	
	private String getHistory()
	{
		String history = "";
		String[] items = mHistory.getAllItems();
		
		if( items == null )
		{
			return null;
		} 
		else 
		{
			// Walks the array backwards so the newest reply, stored last, is printed first.
			for (int n = items.length-1; n >= 0; n--)
			{
				history += items[n] + "\n\n";
			}
		}
		
		return history;
	}
}
