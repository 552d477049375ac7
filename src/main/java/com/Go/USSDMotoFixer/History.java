/*
 * Keeps a capped list of USSD replies in the "History" preferences file under keys item_0, item_1
 * and so on, oldest first. The count is read once from the file's size when the object is built
 * and then kept in step by addItem, so each caller builds a fresh History to see current data.
 */
package com.Go.USSDMotoFixer;

import android.content.Context;
import android.content.SharedPreferences;

public class History
{
	static final String HISTORY = "History";
	static final String HISTORY_ITEMS_NAME = "item_";
	static final int MAX_HISTORY_COUNT = 10;
	
	private int historyCount = 0;
	private SharedPreferences mHistoryStor;
	
	History(Context context)
	{
		mHistoryStor = context.getSharedPreferences( HISTORY, Context.MODE_APPEND );
		// The count is the number of all keys in the file, so any key other than item_N would skew
		// indexes.
		historyCount = mHistoryStor.getAll().size();
	}
	
	public int getCount()
	{
		return historyCount;
	}
	
	public String[] getAllItems()
	{
		String[] items;
		
		// An empty history gives null rather than an empty array; HistoryActivity relies on this.
		if( historyCount == 0 )
		{
			items = null;
		} 
		else
		{
			items = new String[historyCount];
			for ( int n = 0; n < historyCount; n++ )
			{
				items[n] = mHistoryStor.getString( HISTORY_ITEMS_NAME+n, "" );
			}
		}
		return items;
	}	
	
	public void addItem(String item)
	{
		// Trimming starts once 9 items are stored: 9 become 8 by dropping item_0, then the new
		// item goes to item_8, so at most 9 are kept.
		if (historyCount >= (MAX_HISTORY_COUNT-1))
		{
			refreshItems();
		}
		
		mHistoryStor.edit().putString(
				HISTORY_ITEMS_NAME+historyCount, item).commit();
		historyCount++;
	}
	
	// удаляем самую старую запись, остальные сдвигаем к началу
	private void refreshItems()
	{
		String[] allItems = getAllItems();
		historyCount--;
		String[] items = new String[historyCount];
		// Copies from index 1, dropping the oldest entry; the file is then cleared and rewritten
		// with the shifted keys.
		System.arraycopy(allItems, 1, items, 0, historyCount);
		
		clearHistory();
		
		SharedPreferences.Editor editor = mHistoryStor.edit();
		for( int n = 0; n < historyCount; n++ )
		{
			editor.putString(HISTORY_ITEMS_NAME+n, items[n]);
		}		
		
		editor.commit();
	}
	
	public void clearHistory()
	{
		mHistoryStor.edit().clear().commit();
	}
}
