/*
 * Shows the video list screen by pointing the inherited list loader at the video feed and naming
 * the activity before calling loadData. It writes its title into the parent activity's title view
 * and records a page view after each resume.
 */
package no.tv2.android.nyheter.activity;

import android.os.Bundle;
import android.widget.TextView;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;

public class VideoActivity extends ListViewActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CONTENT_FEED = "http://pub.newsportal.example/dyn-news/do/iphone?item=n&type=v";
		activityName = "video";
		
		loadData();
	}
	
	protected void onResume() {
		super.onResume();
		
		TextView title = (TextView) getParent().findViewById(R.id.title);
		title.setText(getText(R.string.title_video));
	}
	
	protected void onPostResume() {
		super.onPostResume();
		App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + activityName);
	}
}
