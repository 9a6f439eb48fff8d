/*
 * Shows the saved articles held in the provider's RSS table in a swipe list, and lets the user
 * open them, dismiss them one at a time or clear them all. onCreate queries the rows once into
 * mCursor. The adapter, the swipe callbacks and the click listener all read that cursor by moving
 * it to a list position. Swiping a row away deletes it by _id. The back view and a plain click
 * both open DetailActivity with the article link. The delete icon asks for confirmation before
 * removing every row.
 */
package bkav.android.vnreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import bkav.android.vnreview.adapter.CareAdapter;
import bkav.android.vnreview.rss.model.RSSItem;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class CareActivity extends Activity {
	private SwipeListView lvCares;
	private List<RSSItem> rssItems = new ArrayList<RSSItem>();
	/**
	 * Every handler below moves this cursor to the clicked position before reading a column, so
	 * list positions must line up with cursor rows.
	 */
	public Cursor mCursor;
	private ImageView ivDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_care);
		lvCares = (SwipeListView) findViewById(R.id.lvCares);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);

		// The adapter maps these column names onto view ids. The projection also asks for _id,
		// which the dismiss handler uses to build its delete selection.
		String[] from = new String[] {"image", "title", "link", "date"};
		int[] to = new int[] {R.id.thumb, R.id.title, R.id.date};
		String[] projections = new String[] {"_id", "image", "title", "link", "date"};
		mCursor = getContentResolver().query(VnReviewProvider.URI_RSS, projections, null, null, null);
		// An empty result only makes the notice view visible; the list is set up the same way in
		// both cases.
		if( mCursor.getCount() < 1){
			TextView tvNotifi = (TextView) findViewById(R.id.tvNotifi);
			tvNotifi.setVisibility(View.VISIBLE);
		}
		
		final CareAdapter mDataAdapter = new CareAdapter(this, R.layout.rss_item, mCursor, from, to);
		lvCares.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
				mDataAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			// Tapping the front view animates that row open to show its back view.
			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				lvCares.openAnimate(position);
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
				// detail
				lvCares.closeAnimate(position);
				mCursor.moveToPosition(position);
				String url = mCursor.getString(mCursor.getColumnIndex("link")).replace("http://vnreview.vn", "http://m.vnreview.vn");
				Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
				intent.putExtra("urlDetail", url);
				intent.putExtra("html", url);

				startActivity(intent);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Only the first entry of reverseSortedPositions is used, which is the highest
				// position in the gesture.
				mCursor.moveToPosition(reverseSortedPositions[0]);
				Log.e("position: ",reverseSortedPositions[0]
				+ ": " + mCursor.getString(mCursor.getColumnIndex("title")));
				// The row is deleted through the provider with a selection built from the cursor,
				// such as "_id = 42".
				getContentResolver().delete(VnReviewProvider.URI_RSS,
			            "_id = " + mCursor.getInt(mCursor.getColumnIndex("_id")),
			            null);
				mDataAdapter.notifyDataSetChanged();
			}

		});
			

		// Swiping in either direction dismisses the row instead of opening it.
		lvCares.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_DISMISS);
		lvCares.setSwipeActionRight(SwipeListView.SWIPE_ACTION_DISMISS);
		// The ±1000 dp offsets go through convertDpToPixel, so at densityDpi 320 they are ±2000
		// px.
		lvCares.setOffsetLeft(convertDpToPixel(1000f));
		lvCares.setOffsetRight(-convertDpToPixel(1000f));
		lvCares.setAnimationTime(1000);

		lvCares.setSwipeOpenOnLongPress(true);
		lvCares.setAdapter(mDataAdapter);
		mDataAdapter.notifyDataSetChanged();
		
		lvCares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mCursor.moveToPosition(position);
				String url = mCursor.getString(mCursor.getColumnIndex("link"));
				Intent intent = new Intent(getApplicationContext(), DetailActivity.class);
				intent.putExtra("urlDetail", url);
				intent.putExtra("html", url);
				intent.putExtra("selectURL", url.split("/-/")[0].replace("http://m.vnreview.vn", "http://vnreview.vn"));
				startActivity(intent);
			}
		});
		
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(),R.style.AlertDialogCustom));
				// The dialog can't be dismissed by back or an outside touch. The positive button
				// only closes it, and the negative button runs the delete.
				builder.setMessage("Bạn có chắc chắn muốn xóa hết tất cả?")
				           .setTitle("VnReview cảnh báo!")
				           .setCancelable(false)
				           .setPositiveButton("Hủy", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				                   return;
				                }
				           })
				           .setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
				                     // A null selection deletes every row in the RSS table, and
				                     // then the adapter is told to refresh.
				                     public void onClick(DialogInterface dialog, int which) {
				                          // delete all saved items
				                 		getContentResolver().delete(VnReviewProvider.URI_RSS,
						                         null,
						                          null);
						                	mDataAdapter.notifyDataSetChanged();
				                 		
				                 		}
				                 });
				          // 3. Get the AlertDialog from create()
				         AlertDialog alert = builder.create();
				           alert.show();
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The list reads the cursor until the screen is gone.
		mCursor.close();
		super.onDestroy();
	}

	/**
	 * Scales dp by densityDpi/160 and truncates, so 1.5 dp at densityDpi 240 gives 2 px (2.25
	 * truncated).
	 */
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

}
