/*
 * Handles push-messaging callbacks for the app. When the device registers, it sends an HTTP GET
 * subscription request carrying the device id and a unique id, then saves the device id under
 * "push-device-id". When it unregisters, it sends a matching remove request with the saved id and
 * then clears that id. An incoming message becomes a notification that opens WebViewActivity on a
 * link chosen from the message extras, and a notification sound plays when the notification volume
 * is not zero. The HTTP calls are fire-and-forget: the response body is thrown away and failures
 * are only logged.
 */
package no.tv2.android.nyheter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.net.URLDecoder;

import no.tv2.android.beans.Settings;
import no.tv2.android.nyheter.activity.WebViewActivity;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class C2DMReceiver extends C2DMBaseReceiver
{
    public C2DMReceiver()
    {
        // Passes the sender id to the base receiver.
        super("YOUR_C2DM_SENDER_ID");
    }

    @Override
    public void onRegistered(Context context, String deviceId)
    {
        // The subscription request goes out before the id is saved, and since doHttpGet swallows
        // failures, the id is saved even if the request fails. "%1s" works like "%s" with a
        // minimum width of 1.
        doHttpGet(String.format("http://push.example/MobileMessaging-war/androidsubscription?type=%1s&version=2&appid=%2s&deviceid=%3s&udid=%4s&udidtype=AndroidId", "adddefaultnotification", "YOUR_APP_ID", deviceId, getUniqueId()));
        Settings.setString("push-device-id", deviceId);
    }

    @Override
    public void onUnregistered(Context context)
    {
        // Uses the saved device id, or an empty string if none is saved, and then clears the
        // setting by storing null.
        doHttpGet(String.format("http://push.example/MobileMessaging-war/androidsubscription?type=%1s&version=2&appid=%2s&deviceid=%3s&udid=%4s&udidtype=AndroidId", "removedefaultnotification", "YOUR_APP_ID", Settings.getString("push-device-id", ""), getUniqueId()));
        Settings.setString("push-device-id", null);
    }

    @Override
    public void onError(Context context, String errorId)
    {
        // errorId is not used; the only reaction is a broadcast asking the UI to update.
        context.sendBroadcast(new Intent("com.google.ctp.UPDATE_UI"));
    }

    @Override
    public void onMessage(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras != null)
        {
            // The text is URL-decoded as UTF-8 before it is logged or shown.
            String message = extras.getString("message");
            try
            {
                message = URLDecoder.decode(message, "UTF-8");
            }
            catch (Exception ignore)
            {
                // A missing message, or one that can't be decoded, is shown as it came
            }
            // "aid" holds an article id and "pid" a program id; either may be absent.
            String articleId = extras.getString("aid");
            String progId = extras.getString("pid");

            Utils.log(getClass().getSimpleName(), Log.INFO, String.format("pushmessage: %s, articleId: %s, progId: %s", message, articleId, progId));

            // create notification
            Intent notificationIntent = new Intent(this, WebViewActivity.class);
            notificationIntent.putExtra(Constants.INTENT_EXTRA_TITLE, Constants.PUSH_TITLE);
            notificationIntent.putExtra(Constants.INTENT_EXTRA_MSG, message);
            // An article id wins over a program id, and with neither the news front page is used.
            // For example, aid=123 together with pid=9 gives the "/a/123" link.
            String gotoURL = "http://mobile.example/nyheter/";
            if (articleId != null)
            {
                gotoURL = String.format("http://mobile.example/a/%s", articleId);
            }
            else if (progId != null)
            {
                gotoURL = String.format("http://mobile.example/v/%s", progId);
            }
            notificationIntent.putExtra(Constants.INTENT_EXTRA_LINK, gotoURL);
            // With SINGLE_TOP and CLEAR_TOP, an existing WebViewActivity is reused and anything
            // above it on the stack is cleared.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Because of request code 0 and FLAG_UPDATE_CURRENT, every push shares one
            // PendingIntent, and each new message replaces its extras with the newest message and
            // link.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                                                                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Utils.addNotification(Constants.PUSH_TITLE, message, contentIntent);


            // play a sound if device is not muted
            try
            {
                Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alert == null)
                {
                    // If there is no default notification sound, the default alarm sound is used
                    // instead.
                    alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                }
                if (alert != null)
                {
                    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                    // A sound plays only when the notification stream volume is above 0, so a
                    // device set to silent stays quiet.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0)
                    {
                        final MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(this, alert);
                        // Playback uses the alarm stream, while the mute check above reads the
                        // notification stream.
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mediaPlayer.setLooping(false);
                        mediaPlayer.setVolume(
                            audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION),
                            audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                        );
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        // The player releases itself when playback finishes. Any exception thrown
                        // in this block, including one from prepare(), is only logged.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                        {
                            @Override
                            public void onCompletion(MediaPlayer mp)
                            {
                                mediaPlayer.release();
                            }
                        });
                    }
                }
            }
            catch (Exception ex)
            {
                Utils.log(getClass().getSimpleName(), Log.ERROR, ex);
            }
        }
    }

    private String getUniqueId()
    {
        // The device's Android id is used as-is unless it equals this constant; in that case an id
        // saved in Settings is used, and one is generated if none is saved.
        final String ANDROID_SIMULATOR_ANDROID_ID = "9774d56d682e549c";
        String androidId = android.provider.Settings.Secure.getString(App.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        if (ANDROID_SIMULATOR_ANDROID_ID.equals(androidId))
        {
            androidId = Settings.getString("push-device-udid", null);
            if (androidId == null)
            {
                // The current time in milliseconds, as a string, is saved so later calls return
                // the same id.
                androidId = System.currentTimeMillis()+"";
                Settings.setString("push-device-udid", androidId);
            }
        }
        return androidId;
    }

    private void doHttpGet(String url)
    {
        // A new client is created for each request.
        DefaultHttpClient httpclient = null;
        try
        {
            httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            // Execute HTTP Get Request
            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();
            if (entity != null)
            {
                // The body is consumed so the connection is released.
                entity.consumeContent();
            }
        }
        catch (Exception ignored)
        {
            Utils.log(C2DMReceiver.class.getSimpleName(), Log.WARN, ignored);
        }
        finally
        {
            if (httpclient != null)
            {
                try
                {
                    // Runs in finally so the client's connections are shut down whether or not the
                    // request succeeded.
                    httpclient.getConnectionManager().shutdown();
                }
                catch (Exception ignore)
                {
                    // ignore
                }
            }
        }
    }

}
