/*
 * Builds the settings screen. It shows account buttons whose visibility follows the login state, a
 * home button that returns to the main screen, and a weather spinner whose choice is pushed to App
 * and saved. onCreate wires the listeners and restores the saved spinner index, which fires the
 * selection listener and reapplies the weather. onResume then decides which account buttons show,
 * and onClick handles the three account buttons. Those three buttons share one listener, this
 * activity, and are told apart by view id.
 */
package no.tv2.android.nyheter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import no.tv2.android.beans.Settings;
import no.tv2.android.beans.Weather;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

public class SettingsActivity extends Activity implements View.OnClickListener {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        findViewById(R.id.setting_account_login_btn).setOnClickListener(this);
        findViewById(R.id.setting_account_logout_btn).setOnClickListener(this);
        findViewById(R.id.setting_account_btn).setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getText(R.string.title_settings));
		
		// The home button may be absent from the layout, so every use of it, including hiding the
		// refresh button, sits inside the null check.
		final Button homeButton = (Button) findViewById(R.id.homeButton);
        if (homeButton != null) {
        	homeButton.setClickable(true);
	        homeButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The click and touch listeners both start MainActivity. Clearing clickable on
	            	// the first one turns the second into a no-op, so MainActivity starts only
	            	// once and finish runs only once per screen.
	            	if(homeButton.isClickable()) {
	            		homeButton.setClickable(false);
	            		Intent intent = new Intent(App.getInstance(), MainActivity.class);
	            		SettingsActivity.this.startActivity(intent);
	                	finish();
	            	}
	            }
	        });
	        homeButton.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	            	if(homeButton.isClickable()) {
	            		homeButton.setClickable(false);
	            		Intent intent = new Intent(App.getInstance(), MainActivity.class);
	            		SettingsActivity.this.startActivity(intent);
	                	finish();
	            	}
					// Returning true consumes the touch, so this handler acts on whatever event of
					// the gesture comes first, typically the press.
					return true;
	            }
	        });
	        
	        final Button refreshButton = (Button) findViewById(R.id.refreshButton);
	        refreshButton.setVisibility(View.GONE);
        }
        final Spinner spinner = (Spinner) findViewById(R.id.setting_weather_spinner);
        // First entry is the current position, followed by the fixed weather locations
        CharSequence[] locations = new CharSequence[Weather.WEATHER_LOCATIONS.length+1];
        int i = 0;
        locations[i++] = getText(R.string.setting_weather_pos_0);
        // The array is one slot longer than WEATHER_LOCATIONS, so i ends at length+1 after this
        // loop has filled every slot.
        for (Weather w:Weather.WEATHER_LOCATIONS)
        	locations[i++]=w.name;
        
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_item, locations);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);
        AdapterView.OnItemSelectedListener l = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				// Position 0 uses the last known location from the best enabled provider for fine
				// accuracy. If there is no fix yet, only a null name is passed to setWeather.
				if (pos == 0){
					try {
						LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
						Criteria crit = new Criteria();
						crit.setAccuracy(Criteria.ACCURACY_FINE);
						// If no enabled provider matches, getBestProvider can return null and
						// getLastKnownLocation then throws. The catch turns any such failure into
						// a toast, and the index is still saved below.
						String provider = lm.getBestProvider(crit, true);
						Location loc = lm.getLastKnownLocation(provider);
						if (loc != null)
							App.getInstance().setWeather(null, (float)loc.getLongitude(), (float)loc.getLatitude());
						else 
							App.getInstance().setWeather(null);
					} catch (Exception e) {
						Toast.makeText(App.getInstance(), SettingsActivity.this.getText(R.string.toast_weather_failed), Toast.LENGTH_SHORT).show();
					}
					
    			} else {
    				// Positions are shifted by the leading current-position entry, so pos 3
    				// selects WEATHER_LOCATIONS[2].
    				int nPos = pos-1;
    				App.getInstance().setWeather(
    						Weather.WEATHER_LOCATIONS[nPos].name, 
    						Weather.WEATHER_LOCATIONS[nPos].lon, 
    						Weather.WEATHER_LOCATIONS[nPos].lat);
    			}
				// The index is saved on every selection, including the one triggered by
				// setSelection at startup, so the next onCreate restores the same entry.
				Settings.setInt("weather_data_position", pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		};
        spinner.setOnItemSelectedListener(l);

        // Defaults to 0, the current position, when nothing is stored.
        spinner.setSelection(Settings.getInt("weather_data_position", 0));

    }

    protected void onResume() {
    	super.onResume();
    	// Any non-null username counts as logged in. Visibility is recomputed on every resume, so
    	// returning from LoginActivity updates the buttons.
    	if(App.getInstance().getLogin().getUsername() != null) {
    		findViewById(R.id.setting_account_login_btn).setVisibility(View.GONE);
    		findViewById(R.id.setting_account_logout_btn).setVisibility(View.VISIBLE);
    		findViewById(R.id.setting_account_btn).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.setting_account_login_btn).setVisibility(View.VISIBLE);
    		findViewById(R.id.setting_account_logout_btn).setVisibility(View.GONE);
    		findViewById(R.id.setting_account_btn).setVisibility(View.GONE);
    	}
    	
    	App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + "settings/");
    }

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Utils.selectMenu decides whether it handled the item; if not, the framework default
    	// runs.
    	return Utils.selectMenu(item) ? true : super.onOptionsItemSelected(item);	
	}
    
    public void onClick(View v) {
    	Intent intent = null;
    	
    	if(v.getId() == R.id.setting_account_login_btn) {
    		intent = new Intent(App.getInstance(), LoginActivity.class);
    	} else if(v.getId() == R.id.setting_account_logout_btn) {
    		// The buttons only switch back to the logged-out state when logout() reports success.
    		// A failed logout leaves them as they are and shows no message.
    		if(App.getInstance().getLogin().logout()) {
        		findViewById(R.id.setting_account_login_btn).setVisibility(View.VISIBLE);
        		findViewById(R.id.setting_account_logout_btn).setVisibility(View.GONE);
        		findViewById(R.id.setting_account_btn).setVisibility(View.GONE);

        		Toast.makeText(App.getInstance(), "Du er logget ut fra Sumo!", Toast.LENGTH_SHORT).show();
    		}
    	} else if(v.getId() == R.id.setting_account_btn) {
    		intent = new Intent(App.getInstance(), WebViewActivity.class);
    		// The account details page opens in WebViewActivity, with its link and title passed as
    		// extras.
    		intent.putExtra(Constants.INTENT_EXTRA_LINK, Constants.WEBVIEW_ACCOUNT_DETAILS).putExtra(Constants.INTENT_EXTRA_TITLE, App.getInstance().getText(R.string.title_account));
    	}
    	
    	// Logout creates no intent, so only the login and account-details clicks start an
    	// activity.
    	if(intent != null) startActivity(intent);
    }
}
