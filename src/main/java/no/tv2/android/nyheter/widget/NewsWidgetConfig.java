/*
 * Widget configuration screen that finishes at once without showing any UI of its own. It reads
 * the widget id from the launching intent, schedules a repeating broadcast of NewsWidgetProvider's
 * update action, and hands the alarm and its PendingIntent to the provider so that onDisabled can
 * cancel them. It then returns RESULT_OK with the same widget id.
 */
package no.tv2.android.nyheter.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import no.tv2.android.nyheter.App;

public class NewsWidgetConfig extends Activity {

  /**
   * Stays INVALID_APPWIDGET_ID when the intent has no extras; the result is still RESULT_OK,
   * carrying that value.
   */
  int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
    	mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    Intent newIntent = new Intent(NewsWidgetProvider.WIDGET_UPDATE);
    PendingIntent newPendingIntent = PendingIntent.getBroadcast(App.getInstance(), 0, newIntent, 0);
    
    AlarmManager alarmManager = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
    Calendar time = Calendar.getInstance();
    time.setTimeInMillis(System.currentTimeMillis());

    // wait 10 secs before the first refresh
    time.add(Calendar.SECOND, 10);
    // First alarm about 10 seconds from now, then roughly every 8000 ms; RTC does not wake a
    // sleeping device, and inexact repeating lets the system shift delivery.
    alarmManager.setInexactRepeating(AlarmManager.RTC, time.getTimeInMillis(), 8000L, newPendingIntent);

    NewsWidgetProvider.saveAlarmManager(alarmManager, newPendingIntent);

    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
    setResult(RESULT_OK, resultValue);

    finish();
  }
}
