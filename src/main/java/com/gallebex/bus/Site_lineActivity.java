/*
 * Reads the stop names of one line direction from tb_cnbus into a plain one-line list, titled with
 * busw.
 */
package com.gallebex.bus;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Stops of one line, opened with the extras id, busw and updown (the direction's kind), in pm
 * order.
 */
public class Site_lineActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(intent.getStringExtra("busw"));
		SQLiteDatabase db = openOrCreateDatabase(getFilesDir() + "/mywuxidb.db",
				Context.MODE_PRIVATE, null);
		// The string extras still match the integer columns because SQLite applies numeric
		// affinity, so id "1" finds xid 1; no match leaves the list empty.
		Cursor cur = db.rawQuery(
				"select sitename_x from tb_cnbus where xid = ? and kind = ? order by pm",
				new String[] { intent.getStringExtra("id"), intent.getStringExtra("updown") });
		ArrayList<String> sites = new ArrayList<String>();
		while (cur.moveToNext()) {
			sites.add(cur.getString(0));
		}
		// Every name is copied into sites first, so the cursor and database can close before the
		// adapter is set.
		cur.close();
		db.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sites));
	}
}
