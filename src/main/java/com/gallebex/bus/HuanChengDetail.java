/*
 * Shows one transfer route received as JSON in the "one" extra, building a vertical list inside
 * lly1: a start row, then a walk or board row and a ride row for each segment, then an end row.
 * Tapping a line name in a ride row looks up matching bus lines in the local SQLite database and
 * shows them in the listline ListView. Tapping one of those lines records it in tb_history and
 * opens Site_lineActivity. While listline is visible, both the back key and the title back button
 * only hide it; otherwise they return to BusMainActivity and finish. Both click handlers share the
 * one database handle, which onDestroy closes.
 */
package com.gallebex.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuanChengDetail extends Activity {

	/**
	 * Assigned in onCreate after the item listener is registered; the listener only reads it when
	 * an item is clicked, and by then it is set.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	/**
	 * Candidate-line overlay filled by the line-name click handler; whether it is visible decides
	 * what back does.
	 */
	private ListView listline = null;
	/**
	 * Parsed route; onCreate reads segments.segment plus the time, foot_dist and dist strings from
	 * it.
	 */
	private JSONObject one = null;
	private LinearLayout ly = null;
	private String TAG = "HuanChengDetail";
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handling does not also finish the
		// activity after the list is hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (listline.getVisibility() == View.VISIBLE) {
				listline.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(HuanChengDetail.this,
						BusMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy(){
		mSQLiteDatabase.close();
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanchendetail);

		
		listline = this.findViewById(R.id.listline);
		// 为ListView设置Item点击监听器
		listline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings({ "unchecked", "unused" })
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast assumes the adapter hands back the maps built in the line lookup below,
				// which carry id, busw, sitename_x and kind.
				HashMap<String, String> msp = (HashMap<String, String>) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(HuanChengDetail.this,
						Site_lineActivity.class);
				intent.setAction("HuanChengDetail");
				intent.putExtra("id", msp.get("id"));
				intent.putExtra("busw", msp.get("busw"));
				// The direction is stored under "kind" in the map but passed on as "updown".
				intent.putExtra("updown", msp.get("kind"));

				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				// The row is inserted first. If the insert throws, the code instead updates the
				// time of rows with the same id. If that update also fails, the error is only
				// logged and navigation still happens.
				try {
					String str_sql = "insert into tb_history(id,busw,time) values("
							+ msp.get("id")
							+ ",'"
							+ msp.get("busw")
							+ "','"
							+ date + "')";
					mSQLiteDatabase.execSQL(str_sql);
				} catch (Exception ee) {
					try {
						String str_sql = "update tb_history set time= '" + date
								+ "' where id=" + msp.get("id");
						mSQLiteDatabase.execSQL(str_sql);
					} catch (Exception eee) {
						Log.e(TAG, eee.getMessage());
					}
				}
				HuanChengDetail.this.startActivity(intent);
				HuanChengDetail.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		
		// The database file lives in the app's private files directory and is created if absent.
		mSQLiteDatabase = this.openOrCreateDatabase(getFilesDir()
				+ "/mywuxidb.db", // 文件目录中
				Context.MODE_PRIVATE, null);
		// 设置返回按钮
		ImageButton back = this.findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listline.getVisibility() == View.VISIBLE) {
					listline.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent(HuanChengDetail.this,
							BusMainActivity.class);
					HuanChengDetail.this.startActivity(intent);
					HuanChengDetail.this.overridePendingTransition(
							R.anim.push_right_out, R.anim.push_right_in);
					HuanChengDetail.this.finish();
				}
			}
		});

		
		final Intent intent = this.getIntent();
		
		try {
			ly = findViewById(R.id.lly1);
			one = new JSONObject(intent.getStringExtra("one"));

			// The number of segments is also shown in the header as the transfer count.
			JSONArray arr = one.getJSONObject("segments").getJSONArray(
					"segment");
			
			((TextView) findViewById(R.id.start)).setText(intent
					.getStringExtra("start"));
			((TextView) findViewById(R.id.end)).setText(intent
					.getStringExtra("end"));
			((TextView) findViewById(R.id.detail)).setText("   换成" + arr.length()
					+ "次，大约需要" + one.getString("time") + "分钟,大约步行"
					+ one.getString("foot_dist") + "米,大约"
					+ one.getString("dist") + "米");
			{
				// Start row: the from icon and the "start" extra, placed before any segment rows.
				LinearLayout l1 = new LinearLayout(HuanChengDetail.this);
				l1.setVerticalGravity(Gravity.CENTER_VERTICAL);
				l1.setPadding(10, 10, 10, 10);
				l1.setOrientation(LinearLayout.HORIZONTAL);
				ImageView img = new ImageView(HuanChengDetail.this);
				img.setImageResource(R.drawable.icon_from);
				l1.addView(img,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tx = new TextView(HuanChengDetail.this);
				tx.setTextColor(Color.BLACK);
				tx.setText(intent.getStringExtra("start"));
				tx.setPadding(20, 0, 0, 0);
				l1.addView(tx,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				ly.addView(l1,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// Each segment adds two rows: one for walking to or waiting at the boarding stop, then
			// one for the ride, line name and alighting stop.
			for (int i = 0; i < arr.length(); i++) {
				LinearLayout l2 = new LinearLayout(HuanChengDetail.this);
				l2.setVerticalGravity(Gravity.CENTER_VERTICAL);
				l2.setPadding(10, 10, 10, 10);
				l2.setOrientation(LinearLayout.HORIZONTAL);
				TextView tx2 = new TextView(HuanChengDetail.this);
				tx2.setTextColor(Color.BLACK);
				tx2.setPadding(20, 0, 0, 0);
				tx2.setTextColor(0XFF004545);

				JSONObject obj = arr.getJSONObject(i);
				ImageView img2 = new ImageView(HuanChengDetail.this);
				// An empty foot_dist means there is no walk before boarding, so only the boarding
				// stop is shown, with the stop icon instead of the walk icon.
				if (!obj.getString("foot_dist").equals("")) {
					img2.setImageResource(R.drawable.icon_walk_pressed);
					tx2.setText("步行约" + obj.getString("foot_dist") + "米至  "
							+ obj.getString("start_stat") + "  站");
				} else {
					tx2.setText("在   " + obj.getString("start_stat") + "  站");
					img2.setImageResource(R.drawable.around_d);
				}

				l2.addView(img2,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				l2.addView(tx2,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				ly.addView(l2,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

				// 这里是坐车
				ImageView img3 = new ImageView(HuanChengDetail.this);
				img3.setImageResource(R.drawable.around_d);
				LinearLayout l3 = new LinearLayout(HuanChengDetail.this);
				l3.setVerticalGravity(Gravity.CENTER_VERTICAL);
				l3.setPadding(10, 10, 10, 10);
				l3.setOrientation(LinearLayout.HORIZONTAL);
				l3.addView(img3,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tx4 = new TextView(HuanChengDetail.this);
				tx4.setTextColor(Color.BLACK);
				tx4.setText("  坐    ");
				l3.addView(tx4,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

				final TextView tx3 = new TextView(HuanChengDetail.this);
				tx3.setTextColor(Color.BLACK);
				// Any text from the first '(' onward is dropped, e.g. "12路(A-B)" becomes "12路".
				// The shortened name is what the click handler below matches against.
				String str = obj.getString("line_name");
				int index = str.indexOf('(');
				if (index != -1) {
					str = str.substring(0, index);
				}
				tx3.setText(str);
				tx3.setTextColor(Color.BLUE);
				tx3.setTextSize(20);
				l3.addView(tx3,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				tx3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The lookup key is the first run of digits in the shown name, e.g. "12路"
						// gives "12". A name with no digits is used whole.
						String st = tx3.getText().toString();
						String strbuff = GetNumber(st);
						if (strbuff.equals("")) {
							strbuff = st;
						}
						// The LIKE pattern wraps the key in %, so "12" also matches "112路". Rows
						// come grouped per line and direction and ordered by kind, so the
						// filtering loop below must narrow them.
						String str_sql = "select TB.id,TB.busw,TA.sitename_x,TA.kind from tb_cnbus TA,tb_cnbusw TB  where xid = TB.id and TB.busw like ?"
								+ " group by TA.xid,TA.kind order by TA.kind,TA.pm desc";
						Cursor cur = null;
						try {
							cur = mSQLiteDatabase.rawQuery(str_sql,
									new String[] { "%" + strbuff + "%" });
							// No rows at all: the cursor is closed, the no-real-time-query toast
							// is shown, and listline stays as it was.
							if (cur == null || cur.moveToFirst() == false) {
								if (cur != null) {
									cur.close();
								}
								Toast.makeText(
										HuanChengDetail.this,
										"对不起，这班车尚未开通实时站点查询!",
										Toast.LENGTH_SHORT).show();
								return;
							}
							ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
							// isfind turns true at the first row whose busw equals the shown name
							// exactly. That row clears any digit-only matches collected so far,
							// and after it only exact matches are kept. Example: shown "12路", rows
							// "12路快", "12路", "112路". "12路快" is kept first (its digits are "12"),
							// then cleared when "12路" arrives. "112路" has digits "112" and is
							// never kept.
							boolean isfind = false;
							do {
								if (st.equals(cur.getString(1))) {
									HashMap<String, String> line = new HashMap<String, String>();
									line.put("id", cur.getString(0));
									line.put("busw", cur.getString(1));
									line.put("sitename_x", cur.getString(2));
									line.put("kind", cur.getString(3));
									if (!isfind) {
										tmp.clear();
									}
									tmp.add(line);
									isfind = true;
								} else {
									if (GetNumber(cur.getString(1)).equals(
											strbuff)) {
										if (isfind) {

										} else {
											HashMap<String, String> line = new HashMap<String, String>();
											line.put("id", cur.getString(0));
											line.put("busw", cur.getString(1));
											line.put("sitename_x", cur
													.getString(2));
											line.put("kind", cur.getString(3));
											tmp.add(line);
										}
									}
								}
							} while (cur.moveToNext());

							cur.close();
							// An empty result happens when the LIKE matched only lines whose
							// leading digit run differs, such as "112" for key "12".
							if (tmp.size() != 0) {
								ListViewMoreLineAdapter myAdapter = new ListViewMoreLineAdapter(
										tmp, HuanChengDetail.this);
								listline.setAdapter(myAdapter);// 设置数据
								listline.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(HuanChengDetail.this,
										"对不起，这班车尚未开通实时站点查询!", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception ee) {
							// The cursor is closed here as well because an exception may skip the
							// close in the try block.
							if (cur != null) {
								cur.close();
							}
							ee.printStackTrace();
							Toast.makeText(HuanChengDetail.this, "查询出错啦",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				TextView tx5 = new TextView(HuanChengDetail.this);
				tx5.setTextColor(Color.BLACK);
				tx5.setText("  至    ");
				l3.addView(tx5,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tx6 = new TextView(HuanChengDetail.this);
				tx6.setTextColor(0XFF004545);
				tx6.setText(obj.getString("end_stat"));
				l3.addView(tx6,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tx7 = new TextView(HuanChengDetail.this);
				tx7.setTextColor(Color.BLACK);
				tx7.setText("  下");
				l3.addView(tx7,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				ly.addView(l3,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			{
				// End row: the to icon and the "end" extra, added after all segment rows.
				LinearLayout l3 = new LinearLayout(HuanChengDetail.this);
				l3.setVerticalGravity(Gravity.CENTER_VERTICAL);
				l3.setPadding(10, 10, 10, 10);
				l3.setOrientation(LinearLayout.HORIZONTAL);
				ImageView img = new ImageView(HuanChengDetail.this);
				img.setImageResource(R.drawable.icon_to);
				l3.addView(img,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				TextView tx = new TextView(HuanChengDetail.this);
				tx.setTextColor(Color.BLACK);
				tx.setText(intent.getStringExtra("end"));
				tx.setPadding(20, 0, 0, 0);
				l3.addView(tx,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				ly.addView(l3,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} catch (JSONException e2) {
			// Rows already added to lly1 before the failing JSON field stay on screen next to the
			// error toast.
			e2.printStackTrace();
			Toast.makeText(HuanChengDetail.this, "查询出错啦", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the first run of consecutive ASCII digits and stops at the first non-digit after it.
	 * Examples: "K12路" gives "12", "A3B45" gives "3", and a string with no digits gives "".
	 */
	private String GetNumber(String st) {
		String strbuff = "";
		boolean find = false;
		for (int i = 0; i < st.length(); i++) {
			if (st.charAt(i) >= '0' && st.charAt(i) <= '9') {
				strbuff = strbuff + st.charAt(i);
				find = true;
			} else {
				if (find) {
					break;
				}
			}
		}
		return strbuff;
	}

}
