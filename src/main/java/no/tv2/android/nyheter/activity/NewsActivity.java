/*
 * Shows the news list: before calling loadData() it sets the feed address and the activity name
 * that it inherits. On resume it sets the title, and after resume it sends a page view built from
 * that name.
 */
package no.tv2.android.nyheter.activity;

import android.os.Bundle;
import android.widget.TextView;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;

public class NewsActivity extends ListViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        CONTENT_FEED = "http://pub.newsapp.example/dyn-news/do/iphone?item=n&type=a";
        activityName = "nyheter";

        loadData();
    } 

    @Override
    protected void onResume() {
    	super.onResume();
		
		// The title view lives in the parent activity's layout, so this screen expects to run
		// inside a parent.
		TextView tvTitle = (TextView) getParent().findViewById(R.id.title);
		tvTitle.setText(this.getText(R.string.title_news));
    }
    
    @Override
    protected void onPostResume() {
    	super.onPostResume();
    	
    	// tell the app we entered this view
    	App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + activityName);
    }
}
