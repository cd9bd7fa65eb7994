package no.tv2.android.nyheter.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.xml.FeedParser;
import no.tv2.android.lib.xml.FeedParserSaxImpl;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.view.Coverflow;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

/**
 * Shows programs in a coverflow and program categories in a list.
 */
public class ProgramActivity extends ListViewActivity {	
	/**
	 * Drives the coverflow. It is backed by items, while listAdapter shows the categories.
	 */
	CoverflowAdapter mCoverflowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list adapter is created before loadData() so the loader's progress updates have an
        // adapter to fill.
        listAdapter = new CategoryAdapter(this);
        setListAdapter(listAdapter);

        CONTENT_FEED = "http://pub.newsapp.example/dyn-news/do/iphone?item=n&type=o";
        activityName = "program";
        
        setContentView(R.layout.programs);
        final Coverflow coverflow = (Coverflow) findViewById(R.id.coverflow);
        coverflow.setSpacing(0);
        mCoverflowAdapter = new CoverflowAdapter(this);
        coverflow.setAdapter(mCoverflowAdapter);
        // listener for clicks on programs items (coverflow)
        coverflow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	// Coverflow positions index items directly, because CoverflowAdapter's count is
            	// items.size().
            	Item i = items.get(position);
            	if(i != null){
            		// open content details
            		Intent myIntent = new Intent().setClass(App.getInstance(), VideoViewActivity.class);
            		myIntent.putExtra(Constants.INTENT_EXTRA_PROGID, i.progId);
    	            startActivity(myIntent);
            	}
            } 
        }); 
        
        // Set up a listener for program selections that redraws the pips,
        // one per program, with the selected one highlighted.
        final LinearLayout coverflowPips = (LinearLayout) findViewById(R.id.coverflowPips);
        final LayoutInflater inflater = LayoutInflater.from(this);
        coverflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Draws one pip per program. The old pips are removed first, because otherwise every
            // selection would append another full set.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clear the pips before adding the new ones to avoid
                // adding too many pips to the view.
                coverflowPips.removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    if (i == position) {
                        inflater.inflate(R.layout.coverflow_pip_on, coverflowPips);
                    } else {
                        inflater.inflate(R.layout.coverflow_pip_off, coverflowPips);
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });       
                
        loadData();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		
		TextView tvTitle = (TextView) getParent().findViewById(R.id.title);
		tvTitle.setText(this.getText(R.string.title_programs));
    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	
    	// tell the app we entered this view
    	App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + activityName);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	
    	super.onListItemClick(l, v, position, id);
    	
    	try {
			// Category rows are shifted by one because row 0 is the header. For example, position
			// 3 opens categories.get(2).
			if (listAdapter.getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
				int nPos = position - 1;
			
				Intent myIntent = new Intent().setClass(App.getInstance(), CategoryListActivity.class);
				myIntent.putExtra(Constants.INTENT_EXTRA_LINK, categories.get(nPos).link);
				myIntent.putExtra(Constants.INTENT_EXTRA_TITLE, categories.get(nPos).title);
				myIntent.putExtra(Constants.INTENT_EXTRA_PARENT_TITLE, activityName);
		        startActivity(myIntent);
			} else if (listAdapter.getItemViewType(position) == ELEMENT_TYPE_HEADER) {
				// do nothing
			}
	        
    	} catch (Exception e) {
    		// Any exception is logged and the click is dropped.
    		Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN, e);
    	}    	
    }    

    /**
     * Invalidates the adapters and reloads the feed.
     * @see no.tv2.android.nyheter.activity.ListViewActivity#loadData()
     */
    protected void loadData() {
    	// The adapters are invalidated before the reload starts.
    	if(listAdapter != null){
    		// signal to OS that the object is invalid (deleted)
    		listAdapter.notifyDataSetInvalidated();
    	}
    	if (mCoverflowAdapter != null) {
    		mCoverflowAdapter.notifyDataSetInvalidated();
    	}
	    
    	// Exceptions from starting the task are swallowed.
    	try{
    		// Uses own AsyncTasks, see below
        	new AsyncDataLoaderTask().execute();
    	}catch (Exception e){
    	}
	}


    /**
     * Handles bitmap loading asynchronously. Works in the background.
     * 
     * @param items List of category item objects
     */
    private void queueImageLoad(List<Item> items) {
        // asynchQueue prevents duplicate loads: items already queued are skipped.
        // ItemBitmapLoadTask removes each item once it is processed, so it can be queued again
        // later. A task is started even when there are no new jobs.
        try{
	        List<Item> asynchNewJobs = new ArrayList<Item>();
	        // no duplicate asynch jobs
	        for (Item i:items) {
	        	if (!asynchQueue.contains(i)) {
	        		asynchQueue.add(i);
	        		asynchNewJobs.add(i);
	        	}
	        }
	    	new ItemBitmapLoadTask().execute(asynchNewJobs);
        }catch (Exception e){
        	// handle exceptions from incorrect response data, do nothing and leave
        	// image area empty
        }
    }
    
    /**
     * Handles bitmap loading asynchronously. Works in the background.
     * Overloaded method for single items.
     * @param items List of one or more category item objects
     */
    protected void queueImageLoad(Item...items) {
        // Same deduplication as the list version, for one or a few items, as called from
        // getView().
        try{
	        List<Item> asynchNewJobs = new ArrayList<Item>();
	        // no duplicate asynch jobs
	        for (Item i:items) {
	        	if (!asynchQueue.contains(i)) {
	        		asynchQueue.add(i);
	        		asynchNewJobs.add(i);
	        	}
	        }
	    	new ItemBitmapLoadTask().execute(asynchNewJobs);
        }catch (Exception e){
        	// handle exceptions from incorrect response data, do nothing and leave
        	// image area empty
        }
    }
	
	/**
	 * Downloads the data required to display the view, in an asynchronous task.
	 * Lazy loads buckets of item objects from the feed, and then posts them up 
	 * to be shown as they are ready.
	 *
	 */
	protected class AsyncDataLoaderTask extends AsyncTask<String, Item, Void> {
				
		final Button refreshButton;
		
		/**
		 * When hosted inside a parent activity, the refresh button belongs to the parent's layout.
		 * Otherwise it is looked up here. It may be null either way, so each use checks for it.
		 */
		public AsyncDataLoaderTask(){
			// get a reference to the UI button
			if (ProgramActivity.this.getParent() != null) {
				refreshButton = (Button) ProgramActivity.this.getParent().findViewById(R.id.refreshButton);
			} else {
				refreshButton = (Button) ProgramActivity.this.findViewById(R.id.refreshButton);
			}
		}
		
		@Override
		protected void onPreExecute() {
			Toast.makeText(App.getInstance(), 
					ProgramActivity.this.getText(R.string.toast_data_loading), 
					Toast.LENGTH_SHORT).show();
			
			// starting data download here 
			// disable refresh button while loading data
			if (refreshButton != null) {
				// The refresh button stays unclickable and spinning until onPostExecute.
				refreshButton.setClickable(false);
				refreshButton.startAnimation(AnimationUtils.loadAnimation(App.getInstance(), R.anim.rotate));
			}
		}
			    
		@Override
		protected Void doInBackground(String... args) {
			String source;
			// An explicit URL argument overrides CONTENT_FEED. loadData() passes none, so it reads
			// CONTENT_FEED.
			if(args != null && args.length > 0){
				source = args[0]; // IMPORTANT: we are using args[0] as source for parseItems() below
			}else{
				source = ProgramActivity.this.CONTENT_FEED;
			}
			
			try{
				FeedParser parser = new FeedParserSaxImpl();
				List<Item> itemList = null;
				// A null progress value signals onProgressUpdate to clear the list before new
				// items arrive.
				publishProgress((Item[]) null);
				// XML feed support
				try {
					itemList = parser.parseItems(source);
				}catch (Exception e){
					Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN, e);
				}
				
				// if no feed is found, pretend that we have no items
				if (itemList == null) {
					itemList = new ArrayList<Item>();
				}
				
				// Request the 680x383 version of each image
				for (Item i : itemList) {
					// Only the first "_122x90.jpg" is replaced. For example, "a_122x90.jpg"
					// becomes "a_680x383.jpg". URLs without that suffix, and items without an
					// image, are unchanged.
					if (i.image != null)
						i.image = i.image.replaceFirst("_122x90.jpg", "_680x383.jpg");
				}
				
				ProgramActivity.this.setLoaded(itemList, null, ProgramActivity.this.mCoverflowAdapter);
				for(Item i : itemList){
					// Each item goes to onProgressUpdate, which adds it to listAdapter and
					// refreshes the coverflow.
					publishProgress(i);
				}
				
				//queue up a thread for fetching images asynchronously
				ProgramActivity.this.queueImageLoad(itemList);
			
				// Categories are parsed from the same source, in a second pass over it.
				if(LOAD_CATEGORIES){
					List<Item> categoryList = null;
					// XML feed support
					try {
						categoryList = parser.parseCategories(source);
					}catch (Exception e){
						Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN, e);
					}
					
					// if no feed is found, pretend that we have no items
					if (categoryList == null) {
						categoryList = new ArrayList<Item>();
					}
					ProgramActivity.this.setLoaded(null, categoryList, ProgramActivity.this.listAdapter);
					for(Item i : categoryList){
						publishProgress(i);
					}
					//queue up a thread for fetching images asynchronously
					ProgramActivity.this.queueImageLoad(categoryList);
				}
			}catch (Exception e){
				Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN, e);
			}
			
			return null;
		}
	    
	    protected void onProgressUpdate(Item... progress) {
	        // this code will be executed on the main thread
	    	try{
	    		// A null array or a null first element means reset. Anything else is a batch of
	    		// items to add.
	    		if (progress == null || (progress.length > 0 && progress[0] == null)) {
	    			ProgramActivity.this.listAdapter.clear();
					ProgramActivity.this.listAdapter.notifyDataSetInvalidated();
					ProgramActivity.this.mCoverflowAdapter.notifyDataSetChanged();
	    		} else {
			    	for (Item item : progress) {
			    		ProgramActivity.this.listAdapter.add(item);
			    		ProgramActivity.this.mCoverflowAdapter.notifyDataSetChanged();
			    	}
	    		}
	    	}catch(Exception e){
	            Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN, e);
	    	}
	    }
	    
	    /**
	     * Restores the refresh button, whether or not the load succeeded.
	     */
	    @Override
	    protected void onPostExecute(Void v) {
	        // this code will be executed after the thread finishes
	    	// reset refresh button state
	    	if (refreshButton != null) {
	    		refreshButton.clearAnimation();
	    		refreshButton.setClickable(true);
	    	}
	    }
	}
	
    protected class CategoryAdapter extends IconicAdapter {
    	
    	CategoryAdapter(Context context){
    		super(context);
    	}
    	
    	@Override
    	public int getCount() {
    		// Adds one row for the header. For example, 5 categories give 6 rows. While categories
    		// is null the count is 0, and no header is shown.
    		return ProgramActivity.this.categories != null ? ProgramActivity.this.categories.size() + 1 : 0;
		}
    	
        @Override
        public int getItemViewType(int position) {
        	// Position 0 is the header. Other positions are categories only while categories is
        	// non-empty; otherwise the type is -1.
        	int type = -1;
        	
        	if (position == 0) {
        		type = ELEMENT_TYPE_HEADER;
        	}
        	else if(ProgramActivity.this.categories != null && !ProgramActivity.this.categories.isEmpty()){
        		type = ELEMENT_TYPE_CATEGORY;
        	}
        	
            return type;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	try{
	        	// While the screen is inactive, a row is only inflated when there is nothing to
	        	// recycle, and it is left unbound. An existing view is returned as it is.
	        	if(screenIsActive || convertView == null){
		        	// only redraw item view when screen is active (prevents a very common problem with asynchronous code after a view has been unloaded or is out of focus)
		            if(!screenIsActive && convertView == null){		            	
		            	LayoutInflater inflater = ProgramActivity.this.getLayoutInflater();
		        		if (getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
		        			convertView = inflater.inflate(R.layout.listrow_category, parent, false);
		        		} else if (getItemViewType(position) == ELEMENT_TYPE_HEADER) {
		        			convertView = inflater.inflate(R.layout.listrow_header, parent, false);
		        		}
		            }else{
			        	if (getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
				            ViewHolder holder;
				            
				            int nPos = position - 1; // position 0 is the list header, so category item 0 is at position 1
				        	
			        		if (convertView == null) {
				                convertView = ProgramActivity.this.getLayoutInflater().inflate(R.layout.listrow_category, parent, false);
				                holder = new ViewHolder();
				                holder.label = ((TextView) convertView.findViewById(R.id.label));
				                holder.icon = ((ImageView) convertView.findViewById(R.id.icon));
				                
				                convertView.setTag(holder);
				            } 
				            else {
				                holder = (ViewHolder) convertView.getTag();
				            }
			                
			        		holder.label.setText(ProgramActivity.this.categories.get(nPos).title);
			        		// bm is set but its bitmap was reclaimed, so the load is queued again
			        		// and the icon stays hidden until it arrives.
			        		if(ProgramActivity.this.categories.get(nPos).bm != null 
			        				&& ProgramActivity.this.categories.get(nPos).bm.get() == null){
			            		// load images asynchronously with placeholder image
			            		ProgramActivity.this.queueImageLoad(ProgramActivity.this.categories.get(nPos));
			            		holder.icon.setVisibility(View.INVISIBLE);
			            	}
			            	else if (ProgramActivity.this.categories.get(nPos).bm != null) {
			            		holder.icon.setImageBitmap(ProgramActivity.this.categories.get(nPos).bm.get());
			            		holder.icon.setVisibility(View.VISIBLE);
			            	}
			            	else if(ProgramActivity.this.categories.get(nPos).image != null){
			            		// Use the default placeholder
			            		holder.icon.setVisibility(View.INVISIBLE);
			            	}
			        	}
			        	else if (getItemViewType(position) == ELEMENT_TYPE_HEADER) {
				            ViewHolder holder;
				            
			        		if (convertView == null) {
			                    convertView = ProgramActivity.this.getLayoutInflater().inflate(R.layout.listrow_header, parent, false);
			                    holder = new ViewHolder();
			                    holder.label = ((TextView) convertView.findViewById(R.id.label));
			                    
			                    convertView.setTag(holder);
			                } 
			                else {
			                    holder = (ViewHolder) convertView.getTag();
			                }
		                
			            	holder.label.setText(ProgramActivity.this.getText(R.string.list_header_category));
			        	}
		            }
	            }
        	}catch (Exception e){
        		// A view must still be returned. Type -1 rows fall back to the generic listrow
        		// layout.
        		Utils.log(ListViewActivity.class.getSimpleName(), Log.WARN, e);

        		// must return a view here, so instantiate instead of return null
        		if(convertView == null){
            		LayoutInflater inflater = ProgramActivity.this.getLayoutInflater();
            		if (getItemViewType(position) == ELEMENT_TYPE_CATEGORY) {
            			convertView = inflater.inflate(R.layout.listrow_category, parent, false);
            		} else if (getItemViewType(position) == ELEMENT_TYPE_HEADER) {
            			convertView = inflater.inflate(R.layout.listrow_header, parent, false);
            		} else {
            			convertView = inflater.inflate(R.layout.listrow, parent, false);
            		}
        		}
        	}
            
            return(convertView);
        }
    }
    
    public class CoverflowAdapter extends BaseAdapter {
    	
    	public CoverflowAdapter(Context context){
    	}
    	
    	@Override
    	public int getCount() {
    		return ProgramActivity.this.items == null ? 0 : ProgramActivity.this.items.size();
		}
    	
    	@Override
        public Object getItem(int position) {
            // Returns the position itself, not the Item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
            ViewHolder holder;

        	if (convertView == null) {
                convertView = ProgramActivity.this.getLayoutInflater().inflate(R.layout.coverflow, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.iconVideo = (ImageView) convertView.findViewById(R.id.icon_video);
                
                convertView.setTag(holder);
            } 
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            try{
            	// If the title cannot be rendered, the label keeps its previous text.
            	holder.label.setText(Html.fromHtml(ProgramActivity.this.items.get(position).title));
            }catch(Exception e){
            	// do nothing
            }
            
        	// Same soft-reference handling as the category rows: a reclaimed bitmap is queued for
        	// reloading, and the icon is hidden meanwhile.
        	if(ProgramActivity.this.items.get(position).bm != null 
        			&& ProgramActivity.this.items.get(position).bm.get() == null){
        		// load images asynchronously with placeholder image
        		ProgramActivity.this.queueImageLoad(ProgramActivity.this.items.get(position));
        		holder.icon.setVisibility(View.INVISIBLE);
        	}
        	else if (ProgramActivity.this.items.get(position).bm != null) {
        		holder.icon.setImageBitmap(ProgramActivity.this.items.get(position).bm.get());
        		holder.icon.setVisibility(View.VISIBLE);
        	}
        	else if(ProgramActivity.this.items.get(position).image != null){
        		// Use the default placeholder
        		holder.icon.setVisibility(View.INVISIBLE);
        	}
            
            return(convertView);
        }
    }
    
	/**
	 * Asynchronous loading of Item objects
	 *
	 */
	private class ItemBitmapLoadTask extends AsyncTask<List<Item>, Void, Void> {
		
		/**
		 * Processes only params[0]. Nothing is loaded unless screenIsActive when the task runs.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(List<Item>... params) {
			// blocking call to download and decode image
			if(ProgramActivity.this.screenIsActive){
		        // The placeholder is decoded once per task and shared by every item without an
		        // image URL.
		        SoftReference<Bitmap> placeholderBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeResource(ProgramActivity.this.getResources(), R.drawable.placeholder));
		        
				//loop over all items in list and load image to bitmap
				for(Item i : params[0]){
					if(i.image != null && i.image.trim().length() != 0){
						
						// Downloads only when there is no bitmap or its soft reference was
						// cleared.
						if(i.bm == null || i.bm.get() == null){
							i.bm = new SoftReference<Bitmap>(Utils.getBitmapFromUrl(i.image));
						}
					}
					else{
						i.bm = placeholderBitmap;
					}
					
					// The item leaves the queue once handled, so a later reclaim can queue it
					// again.
					asynchQueue.remove(i);
					
					// Publishes after every item so rows refresh as each image arrives.
					publishProgress();
				}
			}
			else {
				// Skipped while hidden: out of the queue, so that onResume can queue them again
				asynchQueue.removeAll(params[0]);
			}
			
	    	return null;
		}
		
	    protected void onProgressUpdate(Void... progress) {
	        // this code will be executed on the main UI thread
	    	if(ProgramActivity.this.listAdapter != null){
	    		// Item added to list - update UI
		    	ProgramActivity.this.listAdapter.notifyDataSetChanged();
	    	}
	    	if (mCoverflowAdapter != null) {
	    		mCoverflowAdapter.notifyDataSetChanged();
	    	}
	    }
	}

}
