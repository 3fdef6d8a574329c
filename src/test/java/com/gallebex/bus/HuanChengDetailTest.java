/*
 * Drives HuanChengDetail with a plan given as JSON in the "one" extra: summary and row layout, the
 * error toast on a segment without end_stat, both back paths, matching a segment's line name
 * against tb_cnbusw, and history rows written when a match is opened.
 */
package com.gallebex.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuanChengDetailTest {
	/**
	 * Toast text expected when a tapped line name matches no tb_cnbusw row.
	 */
	private static final String NOT_AVAILABLE = "对不起，这班车尚未开通实时站点查询!";

	/**
	 * Values are pasted in unescaped, so they must hold no quotes or backslashes; a null end
	 * leaves out the end_stat key entirely.
	 */
	private static String segment(String footDist, String start, String line, String end) {
		return "{\"foot_dist\":\"" + footDist + "\",\"start_stat\":\"" + start
				+ "\",\"line_name\":\"" + line + "\"" + (end == null ? "" : ",\"end_stat\":\"" + end + "\"") + "}";
	}

	/**
	 * Wraps the segments in a plan with fixed time 35, foot_dist 420 and dist 8600; setup() runs
	 * the activity through resume so its views are filled.
	 */
	private static HuanChengDetail open(String... segments) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuanChengDetail.class)
				.putExtra("start", "火车站").putExtra("end", "三阳广场")
				.putExtra("one", "{\"time\":\"35\",\"foot_dist\":\"420\",\"dist\":\"8600\","
						+ "\"segments\":{\"segment\":[" + String.join(",", segments) + "]}}");
		return Robolectric.buildActivity(HuanChengDetail.class, intent).setup().get();
	}

	private static ViewGroup rows(HuanChengDetail plan) {
		return plan.findViewById(R.id.lly1);
	}

	/**
	 * Reads one TextView inside one row of lly1; both indexes follow the row layout traced below.
	 */
	private static String text(ViewGroup rows, int row, int child) {
		return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(child)).getText().toString();
	}

	@Test
	public void planShowsSummaryAndRows() {
		HuanChengDetail plan = open(segment("200", "火车站", "15(火车站-梅园)", "人民医院"),
				segment("", "人民医院", "2路", "三阳广场"));
		// Two segments show as 2, while 35, 420 and 8600 come from the plan's top-level fields.
		assertEquals("   换成2次，大约需要35分钟,大约步行420米,大约8600米",
				((TextView) plan.findViewById(R.id.detail)).getText().toString());
		ViewGroup rows = rows(plan);
		// One start row, two rows per segment and one end row: 1 + 2*2 + 1 = 6. A walk of 200
		// gives a walking row, an empty foot_dist gives an at-stop row, and "15(火车站-梅园)" shows as
		// "15".
		assertEquals(6, rows.getChildCount());
		assertEquals("火车站", text(rows, 0, 1));
		assertEquals("步行约200米至  火车站  站", text(rows, 1, 1));
		assertEquals("15", text(rows, 2, 2));
		assertEquals("人民医院", text(rows, 2, 4));
		assertEquals("在   人民医院  站", text(rows, 3, 1));
		assertEquals("2路", text(rows, 4, 2));
		assertEquals("三阳广场", text(rows, 5, 1));
	}

	@Test
	public void planMissingKeyShowsErrorAndKeepsRows() {
		HuanChengDetail plan = open(segment("200", "火车站", "15", null));
		// The only segment lacks end_stat; the start row and its walking row were already added
		// and stay, giving 2.
		assertEquals("查询出错啦", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(plan).getChildCount());
	}

	private static void pressBack(HuanChengDetail plan) {
		plan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		plan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The first back only hides the visible line list, starting and finishing nothing; the second
	 * starts BusMainActivity and finishes the plan.
	 */
	private static void assertBackClosesListFirst(HuanChengDetail plan, Runnable back) {
		View list = plan.findViewById(R.id.listline);
		list.setVisibility(View.VISIBLE);
		back.run();
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(plan.isFinishing());
		assertNull(shadowOf(plan).getNextStartedActivity());

		back.run();
		assertEquals(BusMainActivity.class.getName(), shadowOf(plan).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(plan.isFinishing());
	}

	@Test
	public void backKeyClosesListThenPlan() {
		HuanChengDetail plan = open(segment("", "火车站", "15", "人民医院"));
		assertBackClosesListFirst(plan, () -> pressBack(plan));
	}

	@Test
	public void backButtonClosesListThenPlan() {
		HuanChengDetail plan = open(segment("", "火车站", "15", "人民医院"));
		assertBackClosesListFirst(plan, () -> plan.findViewById(R.id.title_back).performClick());
	}

	/** The launcher makes the tables; the line rows are put in as input. */
	private static SQLiteDatabase lines() {
		// Running the launcher creates the tables in the mywuxidb.db the plan reads.
		Robolectric.setupActivity(GuideActivity.class);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getFilesDir() + "/mywuxidb.db", null);
		String[][] lines = { { "1", "15" }, { "2", "15A" }, { "3", "115" }, { "4", "快线" },
				{ "5", "快线2" } };
		for (String[] line : lines) {
			db.execSQL("insert into tb_cnbusw(id,busw) values(?,?)", line);
			db.execSQL("insert into tb_cnbus(xid,sitename_x,kind,pm) values(?,?,0,1)",
					new String[] { line[0], "站" + line[1] });
		}
		db.execSQL("insert into tb_cnbus(xid,sitename_x,kind,pm) values(1,'梅园',1,1)");
		return db;
	}

	/**
	 * Line rows sit at 2, 4, 6 of lly1, so segment n's name is child 2 of row 2 + 2n; clicking it
	 * fills listline. Names are sorted since the order is not fixed.
	 */
	private static List<String> tapLine(HuanChengDetail plan, int segment) {
		((ViewGroup) rows(plan).getChildAt(2 + 2 * segment)).getChildAt(2).performClick();
		ListView list = plan.findViewById(R.id.listline);
		List<String> busw = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			busw.add(((HashMap<?, ?>) list.getAdapter().getItem(i)).get("busw").toString());
		}
		Collections.sort(busw);
		return busw;
	}

	@Test
	public void lineLookupKeepsExactOrSameNumberMatches() {
		lines().close();
		HuanChengDetail plan = open(segment("", "A", "15(上行)", "B"), segment("", "B", "15路", "C"),
				segment("", "C", "快线", "D"), segment("", "D", "99", "E"), segment("", "E", "旅游", "F"));
		assertEquals(List.of("15", "15"), tapLine(plan, 0));
		assertEquals(View.VISIBLE, plan.findViewById(R.id.listline).getVisibility());
		assertEquals(List.of("15", "15", "15A"), tapLine(plan, 1));
		assertEquals(List.of("快线"), tapLine(plan, 2));

		ShadowToast.reset();
		// "99" and "旅游" match nothing: the toast shows and the list keeps the previous "快线"
		// result.
		assertEquals(List.of("快线"), tapLine(plan, 3));
		assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertEquals(List.of("快线"), tapLine(plan, 4));
		assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openLineRecordsHistoryAndStartsStops() {
		SQLiteDatabase db = lines();
		HuanChengDetail plan = open(segment("", "A", "15", "B"));
		tapLine(plan, 0);
		ListView list = plan.findViewById(R.id.listline);
		// Opening the first match passes the line's id, busw and direction kind to
		// Site_lineActivity as strings.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(plan).getNextStartedActivity();
		assertEquals(Site_lineActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("id"));
		assertEquals("15", started.getStringExtra("busw"));
		assertEquals("0", started.getStringExtra("updown"));

		// Backdating, then opening again, shows that a repeat open refreshes the single history
		// row for id 1 instead of adding one.
		db.execSQL("update tb_history set time='2000-01-01 00:00:00'");
		list.performItemClick(null, 0, 0);
		Cursor cur = db.rawQuery("select busw,time from tb_history where id=1", null);
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals("15", cur.getString(0));
		assertFalse(cur.getString(1).startsWith("2000"));
		cur.close();
		db.close();
	}
}
