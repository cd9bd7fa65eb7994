/*
 * Works on a list of products, each carrying the user's chosen subscriptions, and every lookup
 * matches by product id first and then by subscription id. Adding copies the subscription's
 * details from a separate catalogue of available products, and removing delegates to Product.
 */
package no.tv2.android.lib.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a working version of the user's list of subscriptions,
 * modifable through the user's UI interactions
 */
public class UserSubscriptions implements Serializable {

	public boolean hasDefaultNotification;
	public List<Product> products = new ArrayList<Product>();
	
	
	public boolean hasSubscription(Long productId, Long subscriptionId){
		for (Product p : products){
			if (p.id.equals(productId)){
				for (Subscription s : p.subscriptions){
					if (s.id.equals(subscriptionId)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * this method will return true, if user has default notification or defined subscriptions
	 */
	public boolean hasSubscriptions(){
		boolean foundSubscription = false;
		for (Product p : products){
			// A null or empty list counts as no subscriptions for that product.
			if (p.subscriptions != null && !p.subscriptions.isEmpty()){
				foundSubscription = true;
				break;
			}
		}
		// The default-notification flag alone makes this true, even when no product has any
		// subscription.
		return hasDefaultNotification || foundSubscription;
	}
	
    public void addSubscription(Long productId, Long subscriptionId, List<Product> availableProducts){
    	Subscription found = null;
    	// find the details for the id before adding
    	for (Product p : availableProducts){
			if (p.id.equals(productId)){
				for (Subscription s : p.subscriptions){
					if (s.id.equals(subscriptionId)){
						// A fresh copy keeps the user's list apart from the catalogue entry; break
						// leaves only the inner loop, so a later catalogue product with the same
						// id can replace found.
						found = new Subscription();
						found.id = s.id;
						found.name = s.name;
						break;
					}
				}
			}
    	}
		// Ids absent from the catalogue are ignored, and nothing is added.
		if (found == null){
			return;
		}

    	// The pair is added only to a product already in the user's list; if no product has
    	// productId, nothing happens.
    	for (Product p : products){
    		if (p.id.equals(productId)){
    			if (p.subscriptions.isEmpty()){
    				p.subscriptions.add(found);
    				return;
    			}
    			
    			// An id already present is not added again, so repeated adds leave one copy.
    			boolean exist = false;
				for (Subscription s : p.subscriptions){
    				if (s.id.equals(subscriptionId)){
    					exist = true;
    				}
    			}
    			
    			if (!exist){
	    			p.subscriptions.add(found);
	    			return;
    			}
    		}
    	}
    }
    
	public void removeSubscription(Long productId, Long subscriptionId){
		for (Product p : products){
			if (p.id.equals(productId)){
				p.removeSubscription(subscriptionId);
			}
		}
		
	}
	
}
