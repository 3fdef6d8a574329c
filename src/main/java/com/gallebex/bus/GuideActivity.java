/*
 * Makes sure the three app tables exist in mywuxidb.db under the files directory, then gives the
 * guide gallery an adapter that holds the handler, so the last page's button can post message 0,
 * which opens BusMainActivity and finishes the guide.
 */
package com.gallebex.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Gallery;

/**
 * Launcher: creates the tables of mywuxidb.db when they are missing and shows the guide pages.
 * The last page's start button sends message 0, which opens the main screen.
 */
public class GuideActivity extends Activity {
	/**
	 * Bound to the main looper, so messages run on the UI thread; any what other than 0 is
	 * ignored.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				startActivity(new Intent(GuideActivity.this, BusMainActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Site_lineActivity and the tests open this same path, so any change must be made in all
		// of them.
		SQLiteDatabase db = openOrCreateDatabase(getFilesDir() + "/mywuxidb.db",
				Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists tb_cnbusw(id integer, busw text)");
		db.execSQL("create table if not exists tb_cnbus(xid integer, sitename_x text, kind integer, pm integer)");
		db.execSQL("create table if not exists tb_history(id integer primary key, busw text, time text)");
		db.close();
		setContentView(R.layout.guide);
		((Gallery) findViewById(R.id.gallery)).setAdapter(new ImageAdapter(this, mHandler));
	}
}
