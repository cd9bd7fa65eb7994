/*
 * Fills each row of a push-subscription list with a product's label and a checkbox whose state
 * comes from the user's current subscriptions for the stored device id. A product with at least
 * one subscription toggles its first subscription. A product flagged as the default notification
 * toggles the default one. Any other row is blanked. A checkbox change starts a new thread that
 * records a tracking event, tells the push service to add or remove the subscription, and on
 * adding registers the device with C2DM when push-enabled is not set.
 */
package no.tv2.android.nyheter.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;

import java.util.List;

import no.tv2.android.beans.Settings;
import no.tv2.android.lib.beans.Product;
import no.tv2.android.lib.beans.UserSubscriptions;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;

public class PushSubscriptionAdapter extends ArrayAdapter<Product> {

	/**
	 * Category passed with every tracking event sent from the checkbox listeners.
	 */
	private static final String	STATS_TAG		= "push";

	private final Activity context;
	/**
	 * The same list handed to the superclass; getView reads rows from it by position.
	 */
	private final List<Product> products;

	public PushSubscriptionAdapter(Activity context, int textViewResourceId, List<Product> list) {
		super(context, textViewResourceId, list);
		this.context = context;
		this.products = list;
	}
    
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Rows are recycled, so only a null view is inflated; every branch below must reset the
		// text, checkbox state and listener, because a reused view may still show another product.
		if(view == null) {		    	
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.push_list_item, null);			
		}
		
	    // Looked up once per drawn row, using the device id saved under push-device-id, with an
	    // empty string when none is stored.
	    UserSubscriptions usersubs = App.getInstance().getPushService().getUserSubscriptions(Settings.getString("push-device-id", ""));

		final Product product = products.get(position);
	    // Only the first subscription of a product is shown and toggled; any further entries in
	    // its list are ignored.
	    if (product != null && product.subscriptions != null && !product.subscriptions.isEmpty()) {	        
	        TextView txtInfo = (TextView) view.findViewById(R.id.txtitemName);
	        txtInfo.setText(product.subscriptions.get(0).name);
	        
	        Long productId = product.id;
            Long subscriptionId = product.subscriptions.get(0).id;        	        	        
	        CheckBox chxActive = (CheckBox)view.findViewById(R.id.chxActive);

	        // Remove the listener before updating the checkbox to avoid firing up
	        // notifications when the user didn't affect a change
	        chxActive.setOnCheckedChangeListener(null);
	        // Checked only when the user already holds this pair, e.g. product 3 with subscription
	        // 7 shows as checked only if hasSubscription(3, 7) is true.
	        chxActive.setChecked(usersubs.hasSubscription(productId, subscriptionId));
	        chxActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	// isChecked is final so the Runnable below can capture it.
	        	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
	        		// Run on a thread of its own, so the push service's calls to the server
	        		// stay off the UI thread.
	        		new Thread(new Runnable() {					
						public void run() {
							// The device id is read again from settings when the box is toggled,
							// so an id saved after the row was drawn is the one sent.
							Long productId = product.id;
			                Long subscriptionId = product.subscriptions.get(0).id;
			                String registrationId = Settings.getString("push-device-id", "");
			                if (isChecked) {
			                	// Track push notification
			                    App.getInstance().trackEvent(STATS_TAG, "start-varsel", null, subscriptionId.intValue());
			                    App.getInstance().getPushService().addPushNotification(productId, subscriptionId, registrationId);
						        // The subscription is sent before registration, with whatever
						        // device id is stored now; registration is requested only while
						        // push-enabled is false, which is also its default when unset.
						        boolean pushEnabled = Settings.getBoolean("push-enabled", false);
						        if (!pushEnabled) {
						        	C2DMessaging.register(context, "YOUR_C2DM_SENDER_ID");
						        }
			                }
			                else {
			                	// Track push notification
			                    App.getInstance().trackEvent(STATS_TAG, "stopp-varsel", null, subscriptionId.intValue());	                
			                    // Unchecking only removes this subscription and never unregisters
			                    // the device.
			                    App.getInstance().getPushService().removePushNotification(productId, subscriptionId, registrationId);
			                }
						}
					}).start();
	        	}
	        }); 	        	        	     
	    }
	    else if (product != null && product.isDefaultNotification) {
	        // A default-notification product has no subscription entry, so the product's own name
	        // is shown and the state comes from the user's hasDefaultNotification flag.
	        TextView txtInfo = (TextView) view.findViewById(R.id.txtitemName);
	        txtInfo.setText(product.name);

	        CheckBox chxActive = (CheckBox)view.findViewById(R.id.chxActive);

	        // Remove the listener before updating the checkbox to avoid firing up
	        // notifications when the user didn't affect a change
	        chxActive.setOnCheckedChangeListener(null);
	        chxActive.setChecked(usersubs.hasDefaultNotification);
	        chxActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        	public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
	        		new Thread(new Runnable() {					
						public void run() {
			                String registrationId = Settings.getString("push-device-id", "");
			                if (isChecked) {
			                	// Track push notification
			                    App.getInstance().trackEvent(STATS_TAG, "start-infovarsel", null, 0);
			                    App.getInstance().getPushService().addDefaultPushNotification(registrationId);
						        boolean pushEnabled = Settings.getBoolean("push-enabled", false);
						        if (!pushEnabled) {
						        	C2DMessaging.register(context, "YOUR_C2DM_SENDER_ID");
						        }
			                }
			                else {
			                	// Track push notification
			                    App.getInstance().trackEvent(STATS_TAG, "stopp-infovarsel", null, 0);	                
			                    App.getInstance().getPushService().removeDefaultPushNotification(registrationId);
			                }
						}
					}).start();
	        	}
	        });
	    }
	    else {
	        // Nothing to toggle: a recycled row is left as a new one, with no other product's
	        // text, state or listener.
	        ((TextView) view.findViewById(R.id.txtitemName)).setText("");
	        CheckBox chxActive = (CheckBox) view.findViewById(R.id.chxActive);
	        chxActive.setOnCheckedChangeListener(null);
	        chxActive.setChecked(false);
	    }
		// The same view object is returned, whether inflated here or recycled.
		return view;
	}	
	
}
