/*
 * Shows the saved articles from the provider's RSS table in a list whose rows reveal one delete
 * button when swiped. onCreate queries the rows once into mCursor. The item click and the menu
 * click move that cursor to the list position before reading from it. A click opens DetailActivity
 * with the stored link, the swipe-menu button deletes that row by _id, and the delete icon clears
 * the table after the user confirms. onDestroy closes the cursor.
 */
package bkav.android.vnreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import bkav.android.vnreview.adapter.CareAdapter;
import bkav.android.vnreview.rss.model.RSSItem;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class CareActivityDisable extends Activity {
	private SwipeMenuListView lvCares;
	private List<RSSItem> rssItems = new ArrayList<RSSItem>();
	/**
	 * Each handler uses the position the list reports directly as the cursor row.
	 */
	public Cursor mCursor;
	private ImageView ivDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_care);
		lvCares = (SwipeMenuListView) findViewById(R.id.lvCares);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);

		String[] from = new String[] {"image", "title", "link", "date"};
		int[] to = new int[] {R.id.thumb, R.id.title, R.id.date};
		String[] projections = new String[] {"_id", "image", "title", "link", "date"};
		mCursor = getContentResolver().query(VnReviewProvider.URI_RSS, projections, null, null, null);
				
		// The delete handlers capture this same adapter instance so they can call
		// notifyDataSetChanged on it.
		final CareAdapter mDataAdapter = new CareAdapter(this, R.layout.rss_item, mCursor, from, to);
		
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
		
		  SwipeMenuCreator creator = new SwipeMenuCreator() {
		    	
		        // Builds each row's menu with one delete item, 70 dp wide and with an icon, which
		        // becomes index 0 in the click listener below.
		        @Override
		        public void create(SwipeMenu menu) {
		            // create "delete" item
		            SwipeMenuItem deleteItem = new SwipeMenuItem(
		                    getApplicationContext());
		            // set item background
		            deleteItem.setBackground(R.color.counter_text_color);
		            // set item width
		            deleteItem.setWidth(dp2px(70));
		            // set a icon
		            deleteItem.setIcon(R.drawable.delete);
		            // add to menu
		            menu.addMenuItem(deleteItem);
		           
		        }
		    };
	        // Every row gets the menu that creator builds.
	        lvCares.setMenuCreator(creator);    
			// Multiple-choice mode lets the list keep more than one row checked at once.
			lvCares.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		    // set menu item click listener
	        lvCares.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
		        	
		            @Override
		            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		                // Only index 0, the delete item, has an action. Any other index skips the
		                // switch and returns false.
		                switch (index) {
		                case 0:
		                    // delete
		                	mCursor.moveToPosition(position);
		        			Log.e("position: ",position
		        					+ ": " + mCursor.getString(mCursor.getColumnIndex("title")));
		        					// Deletes the row whose _id the cursor holds at that position,
		        					// using a selection such as "_id = 42".
		        					getContentResolver().delete(VnReviewProvider.URI_RSS,
		        					        "_id = " + mCursor.getInt(mCursor.getColumnIndex("_id")),
		        					         null);
		        					mDataAdapter.notifyDataSetChanged();
		                    break;
		                }
		                // false : close the menu; true : not close the menu
		                return false;
		            }
		        });
	        
	        // Returning true marks the long press as handled, so the list does not also treat it
	        // as a click.
	        lvCares.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int index, long id) {
					Log.d("teset", "in onLongClick");
					// getItemAtPosition returns the adapter's item for that index, and its
					// toString is what gets logged.
					String clickItem = lvCares.getItemAtPosition(index).toString();
					Log.d("teset", "long click : " + clickItem);
					// The pressed row's own view is coloured black.
					view.setBackgroundColor(Color.BLACK);
					return true;
				}
			});
			
			ivDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				    // 1. Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(),R.style.AlertDialogCustom));
					// The dialog can't be cancelled. The positive button only closes it, and the
					// negative button deletes every row with a null selection.
					builder.setMessage("Bạn có chắc chắn muốn xóa hết tất cả?")
					           .setTitle("VnReview cảnh báo!")
					           .setCancelable(false)
					           .setPositiveButton("Hủy", new DialogInterface.OnClickListener() {
					                public void onClick(DialogInterface dialog, int id) {
					                   return;
					                }
					           })
					           .setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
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
	 * TypedValue scales by display density, so dp2px(70) is 140 px at density 2.0, truncated to an
	 * int.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


}
