package no.tv2.android.nyheter.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.xml.FeedParser;
import no.tv2.android.lib.xml.FeedParserSaxImpl;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

/**
 * Base list screen: one list holds feed items, then a header row, then categories. Subclasses set
 * CONTENT_FEED and LOAD_CATEGORIES before calling loadData.
 */
public abstract class ListViewActivity extends ListActivity {
	
	protected static final int ELEMENT_TYPE_ITEM = 0;
	protected static final int ELEMENT_TYPE_HEADER = 1;
	protected static final int ELEMENT_TYPE_CATEGORY = 2;

	protected IconicAdapter listAdapter;
	protected String activityName = "listview";

	protected String CONTENT_FEED = "http://feeds.example/dyn/do/iphone?item=n&type=a";
	protected boolean LOAD_CATEGORIES = true;
	
	
	/**
	 * Cleared in onPause. getView and ItemBitmapLoadTask check it to skip image work while hidden.
	 */
	protected boolean screenIsActive = true;
	
	/**
	 * Items with a bitmap load pending, so the same item is not queued twice. Synchronized, as the
	 * loader, the image tasks and getView use it from their own threads.
	 */
	protected final List<Item> asynchQueue = Collections.synchronizedList(new ArrayList<Item>());
	
	protected List<Item> items;
	protected List<Item> categories;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// I build a new adapter once
		this.listAdapter = new IconicAdapter(this);
		this.setListAdapter(this.listAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.initVariables();
		this.screenIsActive = true;
		// Images skipped while the screen was hidden are queued again
		if (this.items != null) this.queueImageLoad(this.items.toArray(new Item[0]));
		if (this.categories != null) this.queueImageLoad(this.categories.toArray(new Item[0]));
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.screenIsActive = false;
	}
	
	/**
	 * Clean up to avoid memory leak
	 */
	@Override
	protected void onDestroy() {

		// Bitmap references are dropped so the rows no longer hold images after destroy.
		if (this.listAdapter != null) this.listAdapter.notifyDataSetInvalidated();
		this.listAdapter = null;

		if (this.items != null) {
			for (Item i : this.items) {
				i.bm = null;
			}
		}
		if (this.categories != null) {
			for (Item i : this.categories) {
				i.bm = null;
			}
		}
		this.items = null;

		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean selected = Utils.selectMenu(item);				
		// True when Utils handled the item, otherwise the platform decides.
		return !selected ? super.onOptionsItemSelected(item) : true;
	}

	/**
	 * Sets a load's lists on the UI thread, where the adapters' counts read them, and tells the
	 * given adapter there at once, so no count changes behind a list's back. A null list is kept.
	 */
	protected void setLoaded(final List<Item> newItems, final List<Item> newCategories, final BaseAdapter adapter) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (newItems != null) ListViewActivity.this.items = newItems;
				if (newCategories != null) ListViewActivity.this.categories = newCategories;
				if (adapter != null) adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Start the AsyncTask to load items and categories from network
	 */
	protected void loadData() {

		if (this.listAdapter != null) {
			this.listAdapter.notifyDataSetInvalidated();
		}
		try {
			new AsyncDataLoaderTask().execute();
		} catch (Exception e) {
		}
	}

	/**
	 * At this point I am sure even the parent has been loaded and I can init the variables
	 */
	protected void initVariables() {

		this.getListView().setCacheColorHint(Color.WHITE);

		// Only when hosted in a parent. The refresh button and title are then taken from the
		// parent layout, which must contain both.
		if (this.getParent() != null) {
			final Button refreshButton = (Button) this.getParent().findViewById(R.id.refreshButton);
			refreshButton.setOnClickListener(new View.OnClickListener()  {
				public void onClick(final View arg0) {	
					if (refreshButton.isClickable()) {
						ListViewActivity.this.loadData();
					}
				}
			});
			
			refreshButton.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(final View v, final MotionEvent event) {
					if (refreshButton.isClickable()) {
						ListViewActivity.this.loadData();
					}
					return true;
				}
			});
			
			refreshButton.setClickable(true);

			TextView title = (TextView) this.getParent().findViewById(R.id.title);
			title.setOnClickListener(new View.OnClickListener()  {
				public void onClick(final View arg0) {	
					if (ListViewActivity.this.items != null && ListViewActivity.this.items.size() > 0) {
						ListViewActivity.this.setSelection(0);
					}
				}
			});
			
			title.setOnTouchListener(new View.OnTouchListener()  {
				public boolean onTouch(final View v, final MotionEvent event) {	
					if (ListViewActivity.this.items != null && ListViewActivity.this.items.size() > 0) {
						ListViewActivity.this.setSelection(0);
					}
					return true;
				}
			});
		}		
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {

		super.onListItemClick(l, v, position, id);

		try {
			// Time to act, depending on item type
			if (this.listAdapter.getItemViewType(position) == ELEMENT_TYPE_ITEM && this.items.get(position).progId != null && this.items.get(position).progId.length() > 0) {
				Intent intent = new Intent(App.getInstance(), VideoViewActivity.class);
				intent.putExtra(Constants.INTENT_EXTRA_PROGID, this.items.get(position).progId);
				this.startActivity(intent);
			}
			else if (this.listAdapter.getItemViewType(position) == ELEMENT_TYPE_ITEM) {
				Intent intent = new Intent(App.getInstance(), WebViewActivity.class);
				intent.putExtra(Constants.INTENT_EXTRA_LINK, this.items.get(position).link);
				this.startActivity(intent);
			}
			else if (this.listAdapter.getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {

				// Skips all items and the header row. Example: 5 items put the header at 5, so
				// position 6 is category 0.
				int nPos = position - this.items.size() - 1;

				final Intent i = new Intent().setClass(App.getInstance(), CategoryListActivity.class);
				i.putExtra(Constants.INTENT_EXTRA_LINK, this.categories.get(nPos).link);
				i.putExtra(Constants.INTENT_EXTRA_TITLE, this.categories.get(nPos).title);
				i.putExtra(Constants.INTENT_EXTRA_PARENT_TITLE, this.activityName);
				this.startActivity(i);
			}
			else if (this.listAdapter.getItemViewType(position) == ELEMENT_TYPE_HEADER) {
			}

		} catch (Exception e) {
			Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN,  e);
		}		
	}	

	protected class AsyncDataLoaderTask extends AsyncTask<String, Item, Void> {

		final Button refreshButton;

		public AsyncDataLoaderTask() {

			// find the refresh button now, when we are sure it's available

			if (ListViewActivity.this.getParent() != null) {
				this.refreshButton = (Button) ListViewActivity.this.getParent().findViewById(R.id.refreshButton);
			}
			else {
				this.refreshButton = (Button) ListViewActivity.this.findViewById(R.id.refreshButton);
			}
		}

		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before the background work. The button stays unclickable until
			// onPostExecute.
			Toast.makeText(App.getInstance(), ListViewActivity.this.getText(R.string.toast_data_loading), Toast.LENGTH_SHORT).show();
			if (this.refreshButton != null) {
				this.refreshButton.setClickable(false);
				this.refreshButton.startAnimation(AnimationUtils.loadAnimation(App.getInstance(), R.anim.rotate));
			}		
		}

		@Override
		protected Void doInBackground(final String... args) {
			
			String source;
			// loadData passes no argument, so CONTENT_FEED is parsed.
			if (args != null && args.length > 0) source = args[0];
			else source = ListViewActivity.this.CONTENT_FEED;
			
			try {
				final FeedParser parser = new FeedParserSaxImpl();
				
				List<Item> itemList  = null;

				// Parsing has started: a null item clears the list
				this.publishProgress(new Item[]{null});

				try {
					itemList = parser.parseItems(source);
				} catch (Exception e) {
					Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN,  e);
				}

				// A failed parse yields an empty list, so the old rows stay cleared instead of
				// reappearing.
				if (itemList == null) itemList = new ArrayList<Item>();
				
				// Set before the per-item updates, on the UI thread where getCount reads it, so the
				// adapter adds only trigger redraws.
				ListViewActivity.this.setLoaded(itemList, null, ListViewActivity.this.listAdapter);

				for (Item i : itemList) {
					this.publishProgress(i);
				}

				ListViewActivity.this.queueImageLoad(itemList);
				
				// Categories are published after all items, keeping the item, header, category
				// order.
				if (ListViewActivity.this.LOAD_CATEGORIES) {

					List<Item> categoryList  = null;

					try {
						categoryList = parser.parseCategories(source);
					} catch (Exception e) {
						Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN,  e);
					}

					if (categoryList == null) categoryList = new ArrayList<Item>();
					
					ListViewActivity.this.setLoaded(null, categoryList, ListViewActivity.this.listAdapter);

					for (Item i : categoryList) {
						this.publishProgress(i);
					}

					ListViewActivity.this.queueImageLoad(categoryList);				
				}
			} catch (Exception e) {
				Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN,  e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// Always reached, because doInBackground catches every exception, so the button never
			// stays disabled.
			if (this.refreshButton != null) {
				this.refreshButton.clearAnimation();
				this.refreshButton.setClickable(true);
			}
		}


		@Override
		protected void onProgressUpdate(final Item... items) {

			try {
				// Example: publishProgress(new Item[]{null}) clears the list; any array whose
				// first element is non-null is added.
				if (items != null && (items.length <= 0 || items[0] != null)){
					for (Item item : items) {	
						ListViewActivity.this.listAdapter.add(item);
					}
				}else{
					ListViewActivity.this.listAdapter.clear();
					ListViewActivity.this.listAdapter.notifyDataSetInvalidated();
				}
			} catch (Exception e) {
				Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN,  e);
			}
		}

	}

	/**
	 * Its own backing list only drives change notifications. getCount and getView read items and
	 * categories, not getItem.
	 */
	protected class IconicAdapter extends ArrayAdapter<Item> {

		IconicAdapter(final Context context) {

			// Tell the underlying implementation what to use/do
			super(context, R.layout.listrow);
		}

		@Override
		public int getViewTypeCount() {
			// Item, header and category. The three type constants must stay below this count. The
			// -1 returned by getItemViewType means the row is not recycled.
			return 3;
		}

		@Override
		public int getCount() {
			
			int count = 0;
			// Example: 10 items and 4 categories give 15 rows. 10 items with no categories give
			// 10. Null or no items with 4 categories give 5.
			if (ListViewActivity.this.items != null || ListViewActivity.this.categories != null) {
				
				/*	All fields - header, items and categories
				 *  Categories only - I need a header
				 *  Items only - no header
				 */
				if (ListViewActivity.this.items != null && ListViewActivity.this.categories != null &&
						!ListViewActivity.this.items.isEmpty() && !ListViewActivity.this.categories.isEmpty()) {
					count += ListViewActivity.this.items.size() + ListViewActivity.this.categories.size() + 1;
				}
				else if (ListViewActivity.this.items != null && !ListViewActivity.this.items.isEmpty()) {
					count += ListViewActivity.this.items.size();
				}
				else if (ListViewActivity.this.categories != null && !ListViewActivity.this.categories.isEmpty()) {
					count += ListViewActivity.this.categories.size() + 1;
				}
			}
			return count;
		}

		@Override
		public int getItemViewType(final int position) {
			
			int type = -1;
			if (ListViewActivity.this.items != null) {
				if (position < ListViewActivity.this.items.size()) {
					type = ELEMENT_TYPE_ITEM;
				}
				else if (position == ListViewActivity.this.items.size()) {
					// I have gone one step too far - this is representing the category header
					type = ELEMENT_TYPE_HEADER;
				}
				else if (ListViewActivity.this.categories != null && !ListViewActivity.this.categories.isEmpty()){
					type = ELEMENT_TYPE_CATEGORY;
				}
			}
			return type;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			try {
				/**	As long as the screen is visible or the view isn't cached in convertView 
				 *  this method will update the image of the content of an item. We don't
				 *  update the images if the screen isn't visible. That's because the
				 *	OS may swapp off the app during the time when the screen isn't visible
				 *	which again will result in a force close error. The getView method will
				 *	still be called to ensure we always have a valid view
				 */
				if (ListViewActivity.this.screenIsActive || convertView == null) {

					// Screen not active and no view to reuse - just inflate an empty row
					if (!ListViewActivity.this.screenIsActive && convertView == null) {
						
						LayoutInflater inflater = ListViewActivity.this.getLayoutInflater();

						if (this.getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
							convertView = inflater.inflate(R.layout.listrow_category, parent, false);
						}
						else if (this.getItemViewType(position) == ELEMENT_TYPE_HEADER) {
							convertView = inflater.inflate(R.layout.listrow_header, parent, false);
						}
						else if (this.getItemViewType(position) == ELEMENT_TYPE_ITEM) {
							convertView = inflater.inflate(R.layout.listrow, parent, false);
						}
					}

					else if (this.getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
						
						ViewHolder holder;
						
						// If I need a new view - set one up!
						if (convertView == null) {
							convertView = ListViewActivity.this.getLayoutInflater().inflate(R.layout.listrow_category, parent, false);
							holder = new ViewHolder();
							holder.label = (TextView)convertView.findViewById(R.id.label);
							holder.icon = (ImageView)convertView.findViewById(R.id.icon);
							convertView.setTag(holder);
						}
						else holder = (ViewHolder) convertView.getTag();

						// Same offset as in onListItemClick: items plus the header row.
						final int nPos = position - ListViewActivity.this.items.size() - 1;
						holder.label.setText(ListViewActivity.this.categories.get(nPos).title);

						// A cleared soft reference means the bitmap was collected. It is queued
						// again and the icon hidden until it returns.
						if (ListViewActivity.this.categories.get(nPos).bm != null && ListViewActivity.this.categories.get(nPos).bm.get() == null){
							queueImageLoad(ListViewActivity.this.categories.get(nPos));
							holder.icon.setVisibility(View.INVISIBLE);
						}
						else if (ListViewActivity.this.categories.get(nPos).bm != null) {
							holder.icon.setImageBitmap(ListViewActivity.this.categories.get(nPos).bm.get());
							holder.icon.setVisibility(View.VISIBLE);
						}
						else if (ListViewActivity.this.categories.get(nPos).image != null){
							holder.icon.setVisibility(View.INVISIBLE);
						}
					}
					else if (this.getItemViewType(position) == ELEMENT_TYPE_HEADER) {
						
						ViewHolder holder;
						
						// If I need a new View - set one up and store references for next up
						if (convertView == null) {
							
							convertView = ListViewActivity.this.getLayoutInflater().inflate(R.layout.listrow_header, parent, false);
							holder = new ViewHolder();

							holder.label = (TextView)convertView.findViewById(R.id.label);
							convertView.setTag(holder);
						}
						else holder = (ViewHolder) convertView.getTag();
						
						holder.label.setText(ListViewActivity.this.getText(R.string.list_header_category));
					}
					else if (this.getItemViewType(position) == ELEMENT_TYPE_ITEM) {

						ViewHolder holder;

						// If I need a new view - set one up!
						if (convertView == null) {
							
							convertView = ListViewActivity.this.getLayoutInflater().inflate(R.layout.listrow, parent, false);

							holder = new ViewHolder();

							holder.label  = (TextView)convertView.findViewById(R.id.label);
							holder.time  = (TextView)convertView.findViewById(R.id.time);
							holder.icon = (ImageView)convertView.findViewById(R.id.icon);
							holder.iconVideo = (ImageView)convertView.findViewById(R.id.icon_video);
							
							convertView.setTag(holder);
						}
						else {
							holder = (ViewHolder) convertView.getTag();
						}

						// Item rows also set time and video icon, which category and header
						// holders leave null.
						holder.time.setText(Utils.getDateFormated(ListViewActivity.this.items.get(position).date));
						holder.label.setText(Html.fromHtml(ListViewActivity.this.items.get(position).title));

						if (ListViewActivity.this.items.get(position).bm != null && ListViewActivity.this.items.get(position).bm.get() == null){
							queueImageLoad(ListViewActivity.this.items.get(position));
							holder.icon.setVisibility(View.INVISIBLE);
						}
						else if (ListViewActivity.this.items.get(position).bm != null) {
							holder.icon.setImageBitmap(ListViewActivity.this.items.get(position).bm.get());
							holder.icon.setVisibility(View.VISIBLE);
						}else{
							holder.icon.setVisibility(View.INVISIBLE);
						}
						
						if (ListViewActivity.this.items.get(position).progId != null && ListViewActivity.this.items.get(position).progId.length() > 0) {
							holder.iconVideo.setVisibility(View.VISIBLE);
						}
						else{
							holder.iconVideo.setVisibility(View.INVISIBLE);
						}

					}
				}
			} catch (Exception e) {
				Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN,  e);

				// Something messed up - a fallback method: Inflate new views for all views to ensure everything get set up correctly one more time
				if (convertView == null) {
					LayoutInflater inflater = ListViewActivity.this.getLayoutInflater();

					if (this.getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
						convertView = inflater.inflate(R.layout.listrow_category, parent, false);
					}
					else if (this.getItemViewType(position) == ELEMENT_TYPE_HEADER) {
						convertView = inflater.inflate(R.layout.listrow_header, parent, false);
					}
					else {
						convertView = inflater.inflate(R.layout.listrow, parent, false);
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of one row in its tag, so recycled rows skip findViewById.
	 */
	protected static class ViewHolder {
		TextView label;
		TextView time;
		ImageView icon;
		ImageView iconVideo;
	}

	/**
	 * Items already pending are skipped. The task starts even when nothing new was added.
	 */
	private void queueImageLoad(List<Item> items) {
		
		try {
			List<Item> asynchNewJobs = new ArrayList<Item>();

			for (Item i : items) {
				if (!this.asynchQueue.contains(i)) {
					this.asynchQueue.add(i);
					asynchNewJobs.add(i);
				}
			}
			new ItemBitmapLoadTask().execute(asynchNewJobs);
		} catch (Exception e) {
		}
	}
	
	protected void queueImageLoad(Item... items) {
		
		try {
			List<Item> asynchNewJobs = new ArrayList<Item>();

			for (Item i : items) {
				if (!this.asynchQueue.contains(i)) {
					this.asynchQueue.add(i);
					asynchNewJobs.add(i);
				}
			}
			new ItemBitmapLoadTask().execute(asynchNewJobs);
		} catch (Exception e) {
		}
	}
	
	private class ItemBitmapLoadTask extends AsyncTask<List<Item>, Void, Void> {
		
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(List<Item>... args) {

			/** Only do this if the screen is active. When the screen isn't active anymore, it's a big
			 *  chance this thread will end up in the background and a literal slow death. When the data
			 *	are manipulated directly, as in this kind of context, sometimes this results in a force close
			 */
			if (ListViewActivity.this.screenIsActive) {
				// One decoded placeholder is shared by every item without an image in this batch.
				final SoftReference<Bitmap> placeholder = new SoftReference<Bitmap>(BitmapFactory.decodeResource(ListViewActivity.this.getResources(), R.drawable.placeholder));

				for (Item i : args[0]) {
					// Load image from URL
					if (i.image != null && i.image.trim().length() != 0) {
						// The network fetch happens only when no bitmap is held.
						if (i.bm == null || i.bm.get() == null) {
							i.bm = new SoftReference<Bitmap>(Utils.getBitmapFromUrl(i.image));
						}
					}
					// Use a placehold because image is not avaliable.
					else {
						i.bm = placeholder;
					}

					// Removed after each item, so a row whose bitmap is later collected can be
					// queued again.
					ListViewActivity.this.asynchQueue.remove(i);
					// Each finished image triggers notifyDataSetChanged, so rows fill in one by
					// one.
					publishProgress();
				}
			}
			else {
				// Skipped while hidden: out of the queue, so that onResume can queue them again
				ListViewActivity.this.asynchQueue.removeAll(args[0]);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
			// Null after onDestroy, when a late update has nothing to redraw.
			if (ListViewActivity.this.listAdapter != null) {
				ListViewActivity.this.listAdapter.notifyDataSetChanged();
			}
		}
	}
}
