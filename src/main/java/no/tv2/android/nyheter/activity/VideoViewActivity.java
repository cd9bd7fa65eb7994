/*
 * Looks up a playable video address for a program id and plays it in a VideoView. Each onResume
 * reads the id from the current intent, shows a progress dialog and starts AsyncDataLoaderTask.
 * That task asks the login object for the address off the UI thread and hands the reply to
 * handler, which calls playVideo. playVideo either starts playback or maps an "#ERR" reply to a
 * message, a login round trip or an upgrade page. The progress dialog is shared state, closed when
 * the media is prepared, on an error, or in onDestroy.
 */
package no.tv2.android.nyheter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;

public class VideoViewActivity extends Activity {
	private VideoView mVideoView;
	/**
	 * Set in onResume, then read by the background task and by the tracking and intents in
	 * playVideo.
	 */
	private String sProgID;
	private ProgressDialog dialog = null;
	
	private class AsyncDataLoaderTask extends AsyncTask<String, Void, Void> {
	      Handler h;

	      public AsyncDataLoaderTask(Handler h) {
	         this.h = h;
	      }

	      @Override
	      protected void onPreExecute() {
	      }

	      @Override
	      protected Void doInBackground(String... args) {
	    	 // Runs on a worker thread. The reply, which may be null, travels as msg.obj instead
	    	 // of being returned, so onPostExecute has nothing to do.
	    	 String sVideo = App.getInstance().getLogin().getVideo(sProgID);
	    	 Message msg = Message.obtain();
	         msg.obj = sVideo;
	         h.sendMessage(msg);

	         return null;
	      }

	      @Override
	      protected void onPostExecute(Void unused) {
	      }
	   }
	
	/**
	 * Created without a Looper, so it binds to the main thread that builds the activity.
	 * playVideo therefore runs on the UI thread.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String sVideo = (String)msg.obj;
			playVideo(sVideo);
		}
	};
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.videoview);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so each resume starts a fresh lookup and playback, unless a
        // cancelled login has closed the player.
        sProgID = getIntent().getStringExtra(Constants.INTENT_EXTRA_PROGID);
        if (!isFinishing())
        	startVideo();
    }
	
	@Override
    protected void onNewIntent(Intent newIntent)
    {
		// Only stores the new intent; the onResume that follows reads the new program id from it
		// and starts a fresh lookup.
		setIntent(newIntent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the startActivityForResult call in playVideo's authentication
        // branch.
        switch (requestCode)
        {
            case 1:
                if(resultCode == RESULT_OK)
                {
                	//login success: the onResume that follows retries
                }
                else
                if (resultCode == RESULT_CANCELED)
                {
                	//cancelled
                	finish();
                }
                break;
        }
    }
	
	public void startVideo() {
		// The dialog is indeterminate and stays open until the media is prepared or an error
		// branch or onDestroy dismisses it.
		dialog = ProgressDialog.show(this, "Laster video", "Vennligst vent...", true);
		try {
	        new AsyncDataLoaderTask(handler).execute();
		} catch(Exception e) {
			if (dialog != null)
				dialog.dismiss();
			Toast.makeText(App.getInstance(), "Kunne ikke starte video", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void playVideo(String sVideo) {
		if (sVideo==null) {
			Toast.makeText(App.getInstance(), "Kunne ikke starte video", Toast.LENGTH_SHORT).show();
			finish();
		} else if (sVideo.startsWith("#ERR")) {
			// Prefixes are checked in order. A reply starting with "#ERR404" records a 404 page
			// view tagged with the program id.
			if (sVideo.startsWith("#ERR404")) {
				App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + "video/404" + "/" + sProgID);
				Toast.makeText(App.getInstance(), "Beklager. Ønsket video er ikke tilgjengelig for din mobil.", Toast.LENGTH_SHORT).show();
			} else if (sVideo.startsWith("#ERR401AUTHENTICATION_FAILED") || sVideo.startsWith("#ERR401SESSION_NOT_AUTHENTICATED")) {
				App.getInstance().getLogin().logout();
				
				App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + "video/401/login" + "/" + sProgID);
				Intent intent = new Intent().setClass(App.getInstance(), LoginActivity.class);
				intent.putExtra(Constants.INTENT_EXTRA_PROGID, sProgID);
				startActivityForResult(intent, 1); //group login as a sub-operation, when it completed successfully, start playing this video.
				// Stays open for the login's result: on OK the following onResume retries, on cancel
				// it closes.
				if (dialog != null)
					dialog.dismiss();
				return;
			} else if (sVideo.equals("#ERR401UNAUTHORIZED")) {
				App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + "video/401" + "/user" + "/" + sProgID);
				Toast.makeText(App.getInstance(), "Du har ikke tilgang til denne videoen!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(App.getInstance(), WebViewActivity.class);
				intent.putExtra(Constants.INTENT_EXTRA_LINK, Constants.WEBVIEW_ACCOUNT_UPGRADE + "&progId="+sProgID);
				// The flag is passed to WebViewActivity for its back button handling; the player
				// itself closes right after starting the page.
				intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
				startActivity(intent);
			} else {
				Toast.makeText(App.getInstance(), "Kunne ikke starte video", Toast.LENGTH_SHORT).show();
			}
			// Every other error branch ends here, with the dialog closed and the activity finished.
			if (dialog != null)
				dialog.dismiss();
			finish();
		} else {
			App.getInstance().trackPageView(Constants.GOOGLE_ANALYTICS_PREFIX + "video/play" + "/" + sProgID);
			mVideoView = (VideoView) findViewById(R.id.videoview);
	        // The reply string is parsed as a URI and playback starts at once, while the dialog
	        // remains until the media is prepared.
	        mVideoView.setVideoURI(Uri.parse(sVideo));
	        mVideoView.setMediaController(new MediaController(this));
	        mVideoView.requestFocus();
	        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                	if (dialog != null)
            			dialog.dismiss();
                }
            });

	        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				public void onCompletion(MediaPlayer mp) {
					// Clearing dialog before finish keeps onDestroy from dismissing it a second
					// time.
					dialog = null;
					VideoViewActivity.this.finish();
				}
			});
	        mVideoView.start();
		}
	}
	
	@Override
	protected void onDestroy() { 
	    // Dismisses any open dialog and stops playback before the activity goes away, then drops
	    // both references.
	    if (dialog != null) dialog.dismiss();
	    if (mVideoView != null) mVideoView.stopPlayback();
	    mVideoView = null;
	    dialog = null;
		super.onDestroy();
	}

}
