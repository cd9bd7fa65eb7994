package no.tv2.android.nyheter.activity;

import android.os.Bundle;

import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;

/**
 * The latest blogs, listed like a category under its own header.
 */
public class BloggListActivity extends CategoryListActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		this.getIntent().putExtra(Constants.INTENT_EXTRA_LINK, Constants.FEED_LATEST_BLOGS);
		this.getIntent().putExtra(Constants.INTENT_EXTRA_TITLE, this.getText(R.string.title_blogg).toString());
		super.onCreate(savedInstanceState);
	}
}
