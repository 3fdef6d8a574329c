/*
 * Passes the list straight to SimpleAdapter with the platform's two-line item; a map lacking
 * either key shows that line empty.
 */
package com.gallebex.bus;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of the line list: each map shows its busw over its sitename_x. */
public class ListViewMoreLineAdapter extends SimpleAdapter {
	public ListViewMoreLineAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		super(context, list, android.R.layout.simple_list_item_2, new String[] { "busw",
				"sitename_x" }, new int[] { android.R.id.text1, android.R.id.text2 });
	}
}
