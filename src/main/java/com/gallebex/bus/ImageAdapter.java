/*
 * Supplies three pages, each a full inflated image_item whose ll1 background is one of the
 * drawables in ids. The item and its id are simply the position. Only the last page shows the
 * startfell button, which sends message 0 to the Handler given at construction.
 */
package com.gallebex.bus;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Handler mHandler = null;

	public ImageAdapter(Context context, Handler h) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mHandler = h;
	}

	private static final int[] ids = { R.drawable.p11, R.drawable.p22,
			R.drawable.p33 };

	public int getCount() {
		return ids.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.image_item, null);

		}
		convertView.findViewById(R.id.ll1).setBackgroundResource(ids[position]);
		// The button is shown or hidden on every call, because a recycled convertView from the
		// last page would otherwise keep it visible on other pages.
		if (position == ids.length - 1) {
			ImageButton img = convertView.findViewById(R.id.startfell);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.obtainMessage(0).sendToTarget();
				}
			});
		} else {
			convertView.findViewById(R.id.startfell).setVisibility(View.GONE);
		}

		return convertView;
	}
}
