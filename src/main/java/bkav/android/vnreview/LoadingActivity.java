/*
 * Splash screen that records first-run timestamps and then opens MainActivity. onCreate writes the
 * timestamps through ConfigManager and checks connectivity. When online, it posts a start of
 * MainActivity on handler, delayed by one second. When offline, it asks whether to read offline:
 * one button finishes the app and the other opens MainActivity. Every route to MainActivity goes
 * through the no-argument startActivity, which also finishes the splash.
 */
package bkav.android.vnreview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;

import bkav.android.vnreview.rss.model.CategoryModel;

import java.util.ArrayList;

public class LoadingActivity extends Activity{
	private static final String TAG = "LoadingActivity";
	/**
	 * Holds the delayed start posted in onCreate so that onDestroy can remove it.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		saveDataNotification();

		if (isOnline()) {
			try {
				// The Runnable runs on the main thread after 1000 ms.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						startActivity();
					}
				}, 1000);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else {
			// The dialog can't be cancelled, so the user has to pick one of its two buttons.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.AlertDialogCustom));
			builder.setMessage("Hiện tại không có kết nối mạng. Bạn có muốn đọc tin offline không?")
			           .setTitle("VnReview!")
			           .setCancelable(false)
			           .setPositiveButton("Không", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
			                	LoadingActivity.this.finish();
			                }
			           })
			           .setNegativeButton("Có", new DialogInterface.OnClickListener() {
			                     public void onClick(DialogInterface dialog, int which) {
			                          // read offline
			                        	startActivity();
			                 		}
			                 });
			          // 3. Get the AlertDialog from create()
			         AlertDialog alert = builder.create();
			           alert.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closing the splash before the delay ends cancels the opening of MainActivity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * Finishing right after the launch takes the splash off the back stack, so pressing back in
	 * MainActivity does not return here.
	 */
	private void startActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Returns true only when there is an active network and it reports connected; no active
	 * network gives false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Inserts six category rows, each pairing a key with its feed URL, one provider insert per
	 * row. The keys are the same ones saveDataNotification stores timestamps under.
	 */
	private void insertTableCategory(){
		ArrayList<CategoryModel> listCategory = new ArrayList<CategoryModel>();
		
		listCategory.add(new CategoryModel( "home","http://vnreview.vn/feed/-/rss/home" ));
		listCategory.add(new CategoryModel( "danh-gia","http://vnreview.vn/feed/-/rss/13612" ));
		listCategory.add(new CategoryModel( "tin-tuc","http://vnreview.vn/feed/-/rss/13414" ));
		listCategory.add(new CategoryModel("tu-van" , "http://vnreview.vn/feed/-/rss/13626" ));
		listCategory.add(new CategoryModel( "goc-nhin-vnreview","http://vnreview.vn/feed/-/rss/487801" ));
		listCategory.add(new CategoryModel("hoi-dap" , "http://vnreview.vn/feed/-/rss/186935" ));

		ContentValues values;
		
		for(CategoryModel cate : listCategory){
			values = new ContentValues();
			values.put("category_link", cate.categoryLink);
			values.put("category_rss", cate.categoryRss);
			getContentResolver().insert(VnReviewProvider.URI_CATEGORY,values);
		}
	}
	
	// Stores first-run timestamps for each category and for the rating prompt
	private void saveDataNotification(){
		// The "home" key stands for the whole set. A zero value means first run, and then all six
		// category keys get the current time; a nonzero value leaves all six unchanged.
		long checkExists = ConfigManager.getLong(getApplicationContext(), "home", 0);
		if(checkExists == 0){
			ConfigManager.putLong(getApplicationContext(), "home" ,System.currentTimeMillis());
			ConfigManager.putLong(getApplicationContext(), "danh-gia" ,System.currentTimeMillis());
			ConfigManager.putLong(getApplicationContext(), "tin-tuc",System.currentTimeMillis());
			ConfigManager.putLong(getApplicationContext(), "tu-van" ,System.currentTimeMillis());
			ConfigManager.putLong(getApplicationContext(), "goc-nhin-vnreview" ,System.currentTimeMillis());
			ConfigManager.putLong(getApplicationContext(), "hoi-dap" ,System.currentTimeMillis());	
		}
		// rateTime is checked on its own, so it is set once even when the category keys already
		// exist.
		long checkTimeRate = ConfigManager.getLong(getApplicationContext(), "rateTime", 0);
		if(checkTimeRate == 0){
			ConfigManager.putLong(getApplicationContext(), "rateTime" ,System.currentTimeMillis());		
		}
		
	}
	
	/**
	 * Queries every column of the category table and reports whether it has at least one row.
	 */
	private boolean checkDatabaseExisted(){
		Cursor cursor = getContentResolver().query(VnReviewProvider.URI_CATEGORY, null, null, null, null);
		if(cursor.getCount() > 0){
			return true;
		}
		return false;
	}
}
