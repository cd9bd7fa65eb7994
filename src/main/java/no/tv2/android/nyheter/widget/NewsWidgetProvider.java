/*
 * App widget that cycles through news headlines, showing one feed item at a time. A repeating
 * inexact alarm broadcasts WIDGET_UPDATE; each such broadcast with extras either fetches the feed
 * through ParseTask, when no items are held, or redraws with the current item and advances the
 * index. The item list, the index, and the alarm with its PendingIntent are static, shared by
 * every widget instance and by the config screen, and onDisabled cancels that alarm. The feed is
 * parsed off the main thread, and the widget is redrawn in onPostExecute.
 */
package no.tv2.android.nyheter.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.tv2.android.lib.beans.Item;
import no.tv2.android.lib.xml.FeedParserSaxImpl;
import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.nyheter.SplashActivity;
import no.tv2.android.nyheter.activity.WebViewActivity;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

public class NewsWidgetProvider extends AppWidgetProvider {

    public static final String WIDGET_UPDATE = "no.tv2.android.nyheter.widget.NewsWidgetProvider.WIDGET_UPDATE";
    /**
     * Index into items of the item drawn next; reset to 0 whenever a new list is stored or the
     * list is found empty.
     */
    static int NEWS_INDEX = 0;   
    static List<Item> items;
	/**
	 * Set here in onUpdate or by NewsWidgetConfig through saveAlarmManager; both build the
	 * PendingIntent from the WIDGET_UPDATE action with request code 0.
	 */
	static AlarmManager alarmManager;
	static PendingIntent pendingIntent;
	
@Override
public void onEnabled(Context context) {
	super.onEnabled(context);
	App.getInstance().trackPageView("/widget/news/enabled");
}

@Override
public void onDisabled(Context context) {
	super.onDisabled(context);
	
	// Reset so a re-enabled widget starts from the first item; the held items are kept.
	NEWS_INDEX = 0;

	if (alarmManager != null && pendingIntent != null) {
		alarmManager.cancel(pendingIntent);
	}		
	App.getInstance().trackPageView("/widget/news/disabled");
}

@Override
public void onDeleted(Context context, int[] appWidgetIds) {
	super.onDeleted(context, appWidgetIds);
	App.getInstance().trackPageView("/widget/news/deleted");
}

@Override
public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    
	App.getInstance().trackPageView("/widget/news/update");
    
    // Schedules the alarm only when none is held yet, e.g. none was saved by the config screen;
    // first fire about 5 seconds later, then roughly every 8000 ms.
    if (alarmManager == null) {
        alarmManager = (AlarmManager)App.getInstance().getSystemService(Context.ALARM_SERVICE);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        time.add(Calendar.SECOND, 5);
        
        if (pendingIntent == null) {
            Intent intent = new Intent(WIDGET_UPDATE);
            pendingIntent = PendingIntent.getBroadcast(App.getInstance(), 0, intent, 0);
        }
        
        alarmManager.setInexactRepeating(AlarmManager.RTC, time.getTimeInMillis(), 8000L, pendingIntent);     
    }
    // Every update request fetches the feed again, whether or not items are already held.
    new ParseTask().execute(context, appWidgetManager);
}

@Override
public void onReceive(Context context, Intent intent) {
   super.onReceive(context, intent);
   if(WIDGET_UPDATE.equals(intent.getAction())) {
	    Bundle extras = intent.getExtras();
	    // A WIDGET_UPDATE broadcast without extras is ignored.
	    if(extras != null) {
	        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	        // With no items yet, the feed is fetched off the main thread first, as in onUpdate
	        if (items == null || items.isEmpty()) {
	            new ParseTask().execute(context, appWidgetManager);
	        } else {
	            refreshAppWidget(context, appWidgetManager);
	        }
	    }
	   }
}

/**
 * Draws the current item on every instance of this widget, then moves NEWS_INDEX on; with 3 items
 * the index goes 0, 1, 2, then back to 0.
 */
private static void refreshAppWidget(Context context, AppWidgetManager appWidgetManager) {

	// Still no items after ParseTask's fetch: the error text is shown.
	if (items == null || items.isEmpty()) {
		// A null list is replaced by an empty one so the isEmpty check and the size call below
		// never see null.
		NEWS_INDEX = 0;
		items = new ArrayList<Item>();
	}
	
    RemoteViews views;
	if (items.isEmpty()) {
		views = buildErrorUI(context);
	}
	else {
		views = buildUI(context);
	}

    ComponentName thisWidget = new ComponentName(context, NewsWidgetProvider.class);
    appWidgetManager.updateAppWidget(thisWidget, views);

    // Advance to the next item, wrapping around at the end
    if (NEWS_INDEX < items.size()-1) {
    	NEWS_INDEX++;
    }
    else {
    	// Reached at the last item and also for an empty list, since size()-1 is then -1 and 0 <
    	// -1 is false.
    	NEWS_INDEX = 0;
    }
}

private static RemoteViews buildUI(Context context) {

	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news);
	
	// Set up the intent that starts the SplashActivity, a nifty PendingIntent	
	Intent intent = new Intent(App.getInstance(), SplashActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	PendingIntent pendingIntent = PendingIntent.getActivity(App.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	views.setOnClickPendingIntent(R.id.homeButton, pendingIntent);

	 intent = new Intent(App.getInstance(), WebViewActivity.class);
     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
     // The item link gets the wf=androidApp query appended, and the extra above tells the WebView
     // to override its back button.
     intent.putExtra(Constants.INTENT_EXTRA_LINK, items.get(NEWS_INDEX).link+"?wf=androidApp");
	 pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 views.setOnClickPendingIntent(R.id.widgetBg, pendingIntent);
	
	CharSequence title = items.get(NEWS_INDEX).title;
	// Titles over 50 characters are cut to 50 and get "...", so a 62-character title is shown as
	// 53 characters.
	if (title.length() > 50) {
		title = title.subSequence(0, 50) + "...";
	}
	
	views.setTextViewText(R.id.widgetText, title);
	views.setTextViewText(R.id.widgetDate, Utils.getDateFormated(items.get(NEWS_INDEX).date));
	
	return views;
}

private static RemoteViews buildErrorUI(Context context) {
	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news);
	// Set up the intent that starts the MainActivity
	Intent intent = new Intent(context, MainActivity.class);
	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	views.setOnClickPendingIntent(R.id.homeButton, pendingIntent);
	
	// Online with no items shows the no-items text; offline shows the no-connection text.
	if (App.getInstance().isOnline() && items.isEmpty()) {
		views.setTextViewText(R.id.widgetText, context.getText(R.string.widget_error_no_items));
	}
	else if (!App.getInstance().isOnline()) {
		views.setTextViewText(R.id.widgetText, context.getText(R.string.widget_error_no_connection));
	}
	else {
		views.setTextViewText(R.id.widgetText, context.getText(R.string.widget_error));
	}
	return views;
}

/**
 * Lets NewsWidgetConfig hand over its alarm, so that onDisabled can cancel it and onUpdate does
 * not schedule a second one.
 */
static void saveAlarmManager(AlarmManager tAlarmManager, PendingIntent tPendingIntent) {
	alarmManager = tAlarmManager;
	pendingIntent = tPendingIntent;
}

/**
 * Fetches and parses the feed in the background, then stores the result and redraws on the main
 * thread.
 */
private class ParseTask extends AsyncTask<Object, Object, Object> {

	   Context context = null;
	   AppWidgetManager awm = null;
	  
	@Override
	protected List<Item> doInBackground(Object... params) {
        // The params must be a Context and then an AppWidgetManager, in that order; they are kept
        // for onPostExecute.
        context = (Context)params[0];  
        awm = (AppWidgetManager)params[1];              
        
		return new FeedParserSaxImpl().parseItems("http://feeds.news.example/feed?item=n&type=a");
	}

	@Override
	protected void onPostExecute(Object obj) {
		List<Item> tmp = (List<Item>)obj;
		// A null or empty result keeps any earlier list, so a failed fetch leaves the old
		// headlines; the widget is redrawn either way.
		if (tmp != null && !tmp.isEmpty()) {
			NEWS_INDEX = 0;
			items = tmp;
		}
		refreshAppWidget(context, awm);
	}
}
}
