/*
 * Shows one category's feed as a list, reusing the loader and adapter of ListViewActivity.
 * onCreate takes the feed link from the LINK extra, turns category loading off and starts the
 * load. onResume wires the header controls: the title scrolls to the top, the home button finishes
 * the activity, and refresh reloads. onPostResume reports a page view built from the parent and
 * own titles.
 */
package no.tv2.android.nyheter.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;

public class CategoryListActivity extends ListViewActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String sContentFeed = this.getIntent().getStringExtra(Constants.INTENT_EXTRA_LINK);
		if (sContentFeed != null) {
			// Without a LINK extra the inherited default feed stays. This must be set before
			// loadData, because doInBackground reads CONTENT_FEED when it runs.
			this.CONTENT_FEED = sContentFeed;
		}
		
		// load the basic layout
		this.setContentView(R.layout.main_subcategory);

		// we are not interested in the sub-categories of subcategories ;-)
		this.LOAD_CATEGORIES = false;
		
		// start the async task - update the UI
		this.loadData();
	}

	/**
	 * Override onResume to be able to call onClick events on the header (like refresh and go top)
	 */
	@Override
	protected void onResume() {

		super.onResume();

		TextView title = (TextView) this.findViewById(R.id.title);
		// The layout may lack a header title, so the wiring is skipped rather than failing.
		if (title != null) {
			title.setText(this.getIntent().getStringExtra(Constants.INTENT_EXTRA_TITLE));
			title.setOnClickListener(new View.OnClickListener()  {
				public void onClick(final View arg0) {	
					// setSelection runs only once items exist, so a tap during a load or after an
					// empty result does nothing.
					if (CategoryListActivity.this.items != null && !CategoryListActivity.this.items.isEmpty()) {
						CategoryListActivity.this.setSelection(0);
					}
				}
			});
			title.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(final View v, final MotionEvent event) {
					if (CategoryListActivity.this.items != null && !CategoryListActivity.this.items.isEmpty()) {
						CategoryListActivity.this.setSelection(0);
					}
					// Returning false leaves the touch unconsumed, so the click listener above
					// still gets it.
					return false;
				}
			});
		}

		Button homeButton = (Button) this.findViewById(R.id.homeButton);
		if (homeButton != null) {
			
			homeButton.setClickable(true);
			homeButton.setOnClickListener(new View.OnClickListener()  {
				public void onClick(final View arg0) {	
					CategoryListActivity.this.finish();
				}
			});
			
			homeButton.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(final View v, final MotionEvent event) {	
					CategoryListActivity.this.finish();
					return true;
				}
			});
		}

		final Button refreshButton = (Button) this.findViewById(R.id.refreshButton);
		if (refreshButton != null) {
			refreshButton.setOnClickListener(new View.OnClickListener()  {
				public void onClick(final View arg0) {	
					// Clickable works as a busy flag: AsyncDataLoaderTask clears it in
					// onPreExecute and sets it again in onPostExecute, so a second load can't
					// start mid-load.
					if (refreshButton.isClickable()) {
						CategoryListActivity.this.loadData();
					}
				}
			});
			refreshButton.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(final View v, final MotionEvent event) {
					if (refreshButton.isClickable()) {
						CategoryListActivity.this.loadData();
					}
					return true;
				}
			});
			refreshButton.setClickable(true);
		}
		
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// With parent "listview" and title "Sport" this tracks the prefix plus "listview/sport". A
		// missing extra joins in as "null".
		String s = Constants.GOOGLE_ANALYTICS_PREFIX + this.getIntent().getStringExtra(Constants.INTENT_EXTRA_PARENT_TITLE) + "/" + this.getIntent().getStringExtra(Constants.INTENT_EXTRA_TITLE);
		App.getInstance().trackPageView(s.toLowerCase());
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// The push menu entry is dropped below API level 8 (Froyo).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			menu.removeItem(R.id.menu_push);
		}
		return true;
	}
}
