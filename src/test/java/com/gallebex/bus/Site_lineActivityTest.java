package com.gallebex.bus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Site_lineActivityTest {
	@Test
	public void listsStopsOfOneDirectionInOrder() {
		// Launching the guide is what creates the tables.
		Robolectric.setupActivity(GuideActivity.class);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getFilesDir() + "/mywuxidb.db", null);
		db.execSQL("insert into tb_cnbus(xid,sitename_x,kind,pm) values"
				+ "(1,'人民医院',0,2),(1,'火车站',0,1),(1,'梅园',0,3),(1,'三阳广场',1,1),(2,'崇安寺',0,1)");
		db.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Site_lineActivity.class)
				.putExtra("id", "1").putExtra("busw", "15").putExtra("updown", "0");
		Site_lineActivity line = Robolectric.buildActivity(Site_lineActivity.class, intent).setup().get();
		assertEquals("15", line.getTitle().toString());
		ListAdapter stops = line.getListAdapter();
		assertEquals(3, stops.getCount());
		assertEquals("火车站", stops.getItem(0));
		assertEquals("人民医院", stops.getItem(1));
		assertEquals("梅园", stops.getItem(2));
	}
}
