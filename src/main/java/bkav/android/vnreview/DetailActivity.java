/*
 * Shows articles in a swipeable pager of WebviewDetail pages, starting at the article the caller
 * asked for. onCreate reads the "urlDetail" and "html" extras and passes both to AsyncGetLinks.
 * That task parses the second extra as HTML on a worker thread and fills hashMapLinks with article
 * links keyed 0, 1, 2 in document order. onPostExecute then sets the pager adapter, which builds
 * one page per stored link, and jumps to the index found for urlDetail.
 */
package bkav.android.vnreview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;

import bkav.android.vnreview.adapter.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DetailActivity extends FragmentActivity {
	private static final String TAG = "DetailActivity";
	ViewPager viewpager;
	private String urlDetail = "";
	/**
	 * Keys run consecutively from 0 because a key is used only when a new link is stored. The map
	 * is written on the worker thread and read by the pager from onPostExecute onward.
	 */
	public HashMap<Integer, String> hashMapLinks = new HashMap<Integer, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are built again from the intent: they take their URL in the constructor, so
		// the system can't re-create them from the saved state.
		super.onCreate(null);
		setContentView(R.layout.activity_detail);
		viewpager = (ViewPager) findViewById(R.id.pager);
		Intent intent = getIntent();
		Log.e(TAG, intent.getStringExtra("urlDetail"));

		ArrayList<String> listUrl = new ArrayList<String>();
		urlDetail = intent.getStringExtra("urlDetail");
		listUrl.add(urlDetail);
		listUrl.add(intent.getStringExtra("html"));
		AsyncGetLinks aGetLinks = new AsyncGetLinks(this);
		aGetLinks.execute(listUrl);
	}
	
	// Collects the article links found in the given HTML and returns the index of the current article
	private class AsyncGetLinks extends AsyncTask<ArrayList<String>, Void, Integer>{
	    private ProgressDialog dialog;
	    
	    public AsyncGetLinks(DetailActivity activity) {
	        dialog = new ProgressDialog(activity);
	    }
		@Override
	    protected void onPreExecute() {
			dialog.setMessage("Loading...");
			dialog.setProgressStyle(R.style.ProgressBar);
	        dialog.show();
	        dialog.setContentView(R.layout.custom_progressdialog);
	    }
		@Override
		protected Integer doInBackground(ArrayList<String>... params) {
			// index stays 0 if urlDetail never matches, so the pager then opens on the first link.
			// i counts only the links that are stored.
			int index= 0;
			int i = 0;
            Document doc = Jsoup.parse(params[0].get(1));
            Elements links = doc.select("a");
            for (Element link : links) {
            	String urlPost = link.attr("href");
            	// Hrefs that don't start with "http" are treated as site-relative and get the
            	// mobile host prepended.
            	if(!urlPost.startsWith("http")){
            		urlPost = "http://m.vnreview.vn" + urlPost ;
            	}
                if(urlPost.contains("/-/view_content/content/")){
                	// Cutting "#appComment" and everything after it makes
                	// ".../content/9#appComment" and ".../content/9" collapse into one entry at
                	// the containsValue check.
                	if(urlPost.contains("#appComment")){
                		urlPost = urlPost.substring(0, urlPost.indexOf("#appComment"));
                	}
                	if(!hashMapLinks.containsValue(urlPost)){
                		if(urlPost.equals(urlDetail)){
                			index = i;
                		}
                		hashMapLinks.put(i++, urlPost);
                	}
                }
            }
            
			return index;
		}

		@Override
	    protected void onPostExecute(Integer result) {
	    	Log.e(TAG, hashMapLinks.toString());
	    	PagerDetailAdapter adapter = new PagerDetailAdapter(getSupportFragmentManager());
	 	    viewpager.setAdapter(adapter);
	 	   viewpager.setCurrentItem(result);
	        if (dialog != null && dialog.isShowing()) {
	            dialog.cancel();
	        }
	    }
	}
	
	class PagerDetailAdapter extends PagerAdapter {
	    public PagerDetailAdapter(FragmentManager fm) {
	      super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	      Log.e(TAG, "index: " + hashMapLinks.get(position));
	      // With no links found, the pager still has one page, which shows urlDetail.
	      if(hashMapLinks.isEmpty()){
	    	  return new WebviewDetail(urlDetail);
	      }
	      return new WebviewDetail(hashMapLinks.get(position));
	    }

	    @Override
	    public int getCount() {
	    	if(hashMapLinks.isEmpty()){
	    		return 1;
	    	}
	      return hashMapLinks.size();
	    }

	  }
}
