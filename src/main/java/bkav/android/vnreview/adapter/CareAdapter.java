/*
 * Fills a row view from the rss cursor by looking its columns up by name, so the cursor must carry
 * image, title and date. The picture is decoded again from the stored bytes each time a row is
 * bound.
 */
package bkav.android.vnreview.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import bkav.android.vnreview.R;

/** The saved articles: each row shows the stored picture, the title and the date. */
public class CareAdapter extends SimpleCursorAdapter {

	/**
	 * This form requeries the cursor whenever the provider reports a change, so the list follows
	 * each delete.
	 */
	@SuppressWarnings("deprecation")
	public CareAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Decodes the whole blob on every bind; bytes that BitmapFactory can't read give a null
		// bitmap and so an empty picture.
		byte[] image = cursor.getBlob(cursor.getColumnIndex("image"));
		((ImageView) view.findViewById(R.id.thumb)).setImageBitmap(
				BitmapFactory.decodeByteArray(image, 0, image.length));
		((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("title")));
		((TextView) view.findViewById(R.id.date)).setText(cursor.getString(cursor.getColumnIndex("date")));
	}
}
