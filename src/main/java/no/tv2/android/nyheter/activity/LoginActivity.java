/*
 * Shows the login form and handles its buttons. The login button trims the typed username and
 * password, stores them on the app's shared login object and calls its login(). On success it
 * returns RESULT_OK and closes. On failure it logs out and stays open so the user can retry. The
 * new-user button opens a sign-up page in a web view, passing the program id from the launching
 * intent, and closes this screen. The home button returns to the main screen, and Back reports
 * RESULT_CANCELED to the caller.
 */
package no.tv2.android.nyheter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;

/**
 * Screen for logging in user.
 */
public class LoginActivity extends Activity implements View.OnClickListener { 

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.login); 
       
        // Listen to button click events
        Button myLoginButton = (Button)findViewById(R.id.login_but_login);
        // Both buttons share this activity's onClick, which tells them apart by view id.
        myLoginButton.setOnClickListener(this); 
        Button myNewButton = (Button)findViewById(R.id.login_but_new);
        myNewButton.setOnClickListener(this); 
        
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(this.getText(R.string.title_login));
        
        final Button homeButton = (Button) findViewById(R.id.homeButton);
        // The layout may have no home button, so its listeners and the hiding of the refresh
        // button are set up only when it is found.
        if (homeButton != null) {
        	homeButton.setClickable(true);
        	homeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isClickable serves as a one-shot flag: the first event clears it, so
					// repeated clicks or touches start MainActivity only once.
					if (homeButton.isClickable()) {
						homeButton.setClickable(false);
						Intent i = new Intent(App.getInstance(), MainActivity.class);
						LoginActivity.this.startActivity(i);
						LoginActivity.this.finish();
					}
				}
			});
            // The touch listener does the same as the click listener on any touch event and
            // returns true, consuming the touch.
            homeButton.setOnTouchListener(new View.OnTouchListener() {
            	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (homeButton.isClickable()) {
						homeButton.setClickable(false);
						Intent i = new Intent(App.getInstance(), MainActivity.class);
						LoginActivity.this.startActivity(i);
						LoginActivity.this.finish();
					}
					return true;
				}
			});
            final Button refreshButton = (Button) findViewById(R.id.refreshButton);
        	// This runs only when a home button was found.
        	refreshButton.setVisibility(View.GONE);
        }
    }
    
    public void onClick(View v) {
    	String sProgramid = getIntent().getStringExtra(Constants.INTENT_EXTRA_PROGID);
		// A missing or empty extra falls back to the default program id, so the sign-up link
		// always carries a progId value.
		if(sProgramid == null || sProgramid.equals("")){
			sProgramid = Constants.PROGID_NYHETSKANALEN;
		}
		
		if(v.getId() == R.id.login_but_login){
			Toast.makeText(App.getInstance(), "Innlogging pågår...", Toast.LENGTH_SHORT).show();
			login(sProgramid);
		}else if(v.getId() == R.id.login_but_new){
			Toast.makeText(App.getInstance(), "Ny bruker", Toast.LENGTH_SHORT).show();
			// create new user
			// open web service url in WebView
			Intent myIntent = new Intent(App.getInstance(), WebViewActivity.class);
			myIntent.putExtra(Constants.INTENT_EXTRA_LINK, "http://mob.newsapp.example/mobile-login/order.action?ref=3&progId="+sProgramid)
				.putExtra(Constants.INTENT_EXTRA_TITLE, "Ny bruker");
	        startActivity(myIntent);
	        // track
	        App.getInstance().trackPageView("/splash/login/new");
	        
			// Finishing removes the login screen from the back stack once the sign-up page has
			// been opened.
			finish();
		}
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back first sets RESULT_CANCELED with an empty intent, then the default handling
        	// closes the activity.
        	Intent resultIntent = new Intent();
        	setResult(Activity.RESULT_CANCELED, resultIntent);
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    public void login(String sProgid){
    	EditText etTmp = null;
    	
    	String sUser = null;
    	String sPassword = null;
    	
    	// Get the value of the user field
    	etTmp = (EditText) findViewById(R.id.login_user);
		sUser = etTmp.getEditableText().toString();
		// Input is trimmed, so " bob " is sent as "bob"; the password is trimmed the same way.
		sUser = sUser.trim();
		// Get the value of the password field
		etTmp = (EditText) findViewById(R.id.login_passw);
		sPassword = etTmp.getEditableText().toString();
		sPassword = sPassword.trim();

		App.getInstance().getLogin().setUsername(sUser);
    	App.getInstance().getLogin().setPassword(sPassword); 
    	
    	// login() is called synchronously from the click handler, on the same shared object that
    	// received the credentials.
    	if (App.getInstance().getLogin().login()){
			// login success!
    		Intent resultIntent = new Intent();
        	setResult(Activity.RESULT_OK, resultIntent);
        	Toast.makeText(App.getInstance(), "Du er nå logget inn.", Toast.LENGTH_SHORT).show();
        	
        	// track
		    App.getInstance().trackPageView("/splash/login/ok");

        	finish();
    	}else{
    		// login failed!
    		App.getInstance().getLogin().logout();
    		Toast.makeText(App.getInstance(), "Feil brukernavn eller passord! Prøv igjen eller opprett en ny bruker.", Toast.LENGTH_SHORT).show();
    		
    		// track
		    App.getInstance().trackPageView("/splash/login/error/usernamepass");
    	}
    }
}
