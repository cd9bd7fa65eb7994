package no.tv2.android.nyheter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.tv2.android.util.Constants;

/**
 * Entry screen: offline it shows a dialog that closes the app, with notification extras it shows
 * the message, otherwise it moves on to MainActivity after a short pause.
 */
public class SplashActivity extends Activity {

	private static final int HANDLE_MSG_STOPSPLASH = 0;
	private static final long SPLASHTIME = 1500;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}

	@Override
	protected void onNewIntent(final Intent intent) {

		super.onNewIntent(intent);
		
		// I need to update the activity intent
		this.setIntent(intent);
		// readyGUI reads extras through getIntent; the onResume that always follows runs it with
		// this new intent.
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.readyGUI();
	}

	private boolean isRunning;

	/**
	 * Runs on every resume, also after a new intent. The TITLE extra alone selects the notification
	 * branch; MSG may be null.
	 */
	private void readyGUI() {

		// Set before any branch so a delayed stop message posted below is honoured only while the
		// screen stays resumed.
		this.isRunning = true;

		// Check if user has a working data connection - if not, tell user and close app
		if (!App.getInstance().isOnline()) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getText(R.string.dialog_error_no_connection))
			.setCancelable(false)
			.setPositiveButton(this.getText(R.string.dialog_error_no_connection_btn), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// The dialog cannot be cancelled, so this button is the only way out of it.
					SplashActivity.this.finish();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		
		/*
		 * There is no network problems. Check if we are here because of a notification
		 * If so - show the notification. If not - show the splashscreen and continue to the main activity 
		 */

		else if (this.getIntent().getStringExtra(Constants.INTENT_EXTRA_TITLE) != null) {

			// Format the notification field and show it
			LinearLayout v = (LinearLayout)this.findViewById(R.id.notificationContainer);
			v.setVisibility(View.VISIBLE);
			String title = this.getIntent().getStringExtra(Constants.INTENT_EXTRA_TITLE);
			String msg = this.getIntent().getStringExtra(Constants.INTENT_EXTRA_MSG);

			TextView titleView = (TextView) this.findViewById(R.id.notificationTitle);
			titleView.setText(title);

			TextView messageView = (TextView) this.findViewById(R.id.notificationMsg);
			messageView.setText(msg);

			final Button b = (Button) this.findViewById(R.id.notificationButton);
			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					SplashActivity.this.showMainScreen();
					// Disabled after the first tap so further taps start no second MainActivity.
					b.setEnabled(false);
				}
			});

		} else {
			
			// We have an ordinary start, so show splashscreen and continue to main app
			this.findViewById(R.id.notificationContainer).setVisibility(View.GONE);
			Message msg = new Message();
			msg.what = HANDLE_MSG_STOPSPLASH;
			// After 1500 ms the handler opens the main screen. If onPause ran meanwhile the
			// message is removed, and the next onResume posts a new one.
			this.splashHandler.sendMessageDelayed(msg, SPLASHTIME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.isRunning = false;
		this.splashHandler.removeMessages(HANDLE_MSG_STOPSPLASH);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isRunning = false;
	}

	private final Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_STOPSPLASH:
				
				// Skips the switch while paused or destroyed.
				if (SplashActivity.this.isRunning) {
					showMainScreen();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void showMainScreen() {
		Intent intent = new Intent(App.getInstance(), MainActivity.class);

 		// setFlags replaces all flags and addFlags keeps them, so this order is needed. Swapped,
 		// NEW_TASK would be lost, and starting from the application context needs it.
 		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
 		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 		App.getInstance().startActivity(intent);
 		// Finished so Back from the main screen does not return here.
 		finish();
	}
}
