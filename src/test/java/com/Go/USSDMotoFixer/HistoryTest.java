/*
 * Checks History through a fresh instance each time, so only what was persisted counts: eleven
 * added replies leave nine, "reply 3" to "reply 11" oldest first, and clearing makes getAllItems
 * return null.
 */
package com.Go.USSDMotoFixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void keepsTheNewestNineAndClears() {
		Context context = RuntimeEnvironment.getApplication();
		History history = new History(context);
		// Eleven items against a limit of nine means replies 1 and 2 must be dropped.
		for (int n = 1; n <= 11; n++) history.addItem("reply " + n);

		History stored = new History(context);
		assertEquals(9, stored.getCount());
		assertArrayEquals(new String[] { "reply 3", "reply 4", "reply 5", "reply 6", "reply 7",
				"reply 8", "reply 9", "reply 10", "reply 11" }, stored.getAllItems());

		stored.clearHistory();
		assertNull(new History(context).getAllItems());
	}
}
