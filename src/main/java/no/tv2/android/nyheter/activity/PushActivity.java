/*
 * Lets the user choose push subscriptions. On create it builds a local default entry flagged
 * isDefaultNotification and an empty list adapter. It then starts a background task that asks the
 * push service for the subscriptions of the stored device id and for the app's products. When the
 * task finishes it fills the list with the default entry first. Back works normally unless the
 * screen was opened from a C2DM notification, in which case it goes to the web view screen.
 */
package no.tv2.android.nyheter.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import no.tv2.android.beans.Settings;
import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.UserSubscriptions;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.adapter.PushSubscriptionAdapter;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

/**
 * Screen for setting up push notification subscriptions.
 */
public class PushActivity extends ListActivity { 

    private PushSubscriptionAdapter adapter;
    private Product defaultNotification;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push); 
        
        // The default entry does not come from the service and is always added as the first row.
        defaultNotification = new Product();
        defaultNotification.name = getString(R.string.push_default);
        defaultNotification.isDefaultNotification = true;
     
        adapter = new PushSubscriptionAdapter(PushActivity.this, R.layout.push_list_item, new ArrayList<Product>());
        setListAdapter(adapter);
    	(new LoadAppProductsTask()).execute();
    } 
    
    @Override
    protected void onResume() {
    	super.onResume();
    	App.getInstance().trackPageView("/splash/push/");
    }
    
    @Override
    public void onBackPressed() {
        // A missing extra counts as false, which leads to normal back handling.
        boolean c2dm = getIntent().getBooleanExtra(Constants.INTENT_EXTRA_C2DM_INITIATED, false);
        Utils.log(PushActivity.class.getSimpleName(), Log.DEBUG, "tilbake fra pushactivity...c2dm-init: " + c2dm);
    	if (c2dm) {
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing WebViewActivity in the task and closes
            // the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
    	} else {
    		super.onBackPressed();
    	}
    }
    
    @Override
    protected void onDestroy() {
        Utils.log(PushActivity.class.getSimpleName(), Log.DEBUG, "avslutter...");
        super.onDestroy();
    }
    
    private class LoadAppProductsTask extends AsyncTask<Void, Void, List<Product>> {
	    	
    	@Override
    	protected void onPreExecute() {
    	}

    	@Override
    	protected List<Product> doInBackground(Void... arg0) {
    		// If no device id was ever stored, the empty default is sent.
    		String deviceId = Settings.getString("push-device-id", "");
    		// Here the subscriptions are only checked for null and logged.
    		UserSubscriptions myProducts = App.getInstance().getPushService().getUserSubscriptions(deviceId);
    		if (myProducts != null) {
    			Utils.log(getClass().getSimpleName(), Log.DEBUG, "got user subscriptions...");
    		}
    		return App.getInstance().getPushService().getProductsForApp();
    	}

    	@Override
    	protected void onPostExecute(List<Product> productsForApp) {
    		// Rows are rebuilt from scratch: for example, two products give three rows, with the
    		// default entry at position 0.
    		adapter.clear();
    		adapter.add(defaultNotification);
    		
    		for (Product p : productsForApp) {
    			adapter.add(p);
    		}
    		
    		adapter.notifyDataSetChanged();
    	}
    }

}
