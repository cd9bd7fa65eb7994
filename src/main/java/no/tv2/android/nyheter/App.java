/*
 * Sets up the services shared by the whole app when the process starts, and hands them out to the
 * activities and receivers. onCreate runs in a fixed order: it records the instance, builds the
 * file cache, builds the push service on top of that cache, starts analytics, asks for push
 * registration if needed, and stores the WebView user agent in Settings. Weather, login, the image
 * cache, the weather DAO and the tracker are static, so every caller in the process shares them.
 * Page views and events go to the tracker through AsyncTasks, so the caller's thread never does
 * tracking work.
 */
package no.tv2.android.nyheter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.c2dm.C2DMessaging;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import no.tv2.android.beans.Login;
import no.tv2.android.beans.Settings;
import no.tv2.android.beans.Weather;
import no.tv2.android.dao.WeatherDAO;
import no.tv2.android.dao.WeatherDAOImpl;
import no.tv2.android.lib.beans.PageEvent;
import no.tv2.android.lib.service.CacheService;
import no.tv2.android.lib.service.FileCacheServiceImpl;
import no.tv2.android.lib.service.PushNotificationService;
import no.tv2.android.util.Utils;

public class App extends Application
{
    /**
     * Bitmaps are held by SoftReference, so the garbage collector may clear them when memory runs
     * low; anyone reading an entry must handle get() returning null.
     */
    private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    private static final Login login = new Login();

    /**
     * Stays null until onCreate runs, so getInstance() returns null before then.
     */
    private static App instance = null;
    private CacheService cacheService;
    private PushNotificationService pushService;
    /**
     * Holds the last result of setWeather; it may be null if no fetch has happened or the DAO
     * returned null.
     */
    private static Weather weather;
    private static WeatherDAO weatherDAO;
    private static GoogleAnalyticsTracker tracker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set before anything else, so any later code that calls App.getInstance() gets this
        // object.
        instance = this;
        cacheService = new FileCacheServiceImpl(getApplicationContext());
        // The push service takes the cache service, so the cache has to be built first.
        pushService = new PushNotificationServiceImpl(cacheService);

        try
        {
            // Start the tracker, dispatching every 20 seconds
            tracker = GoogleAnalyticsTracker.getInstance();
            // If starting the tracker fails, the failure is only logged and startup goes on.
            tracker.start("UA-XXXXXXXX-X", 20, this);
        }
        catch (Exception ignored)
        {
            Utils.log(App.class.getSimpleName(), Log.WARN, ignored);
        }

        // Push registration is tried only on API level FROYO or later, and only when the
        // "push-enabled" setting is true; if the setting is absent it defaults to true.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) && (Settings.getBoolean("push-enabled", true)))
        {
            try
            {
                String deviceId = C2DMessaging.getRegistrationId(this);
                // Registration is only requested when no id is stored, and a blank id counts as
                // missing. The result arrives in C2DMReceiver.onRegistered.
                if ((deviceId == null) || (deviceId.trim().length() == 0))
                {
                    C2DMessaging.register(this, "YOUR_C2DM_SENDER_ID");
                }
            }
            catch (Exception ignored)
            {
                Utils.log(App.class.getSimpleName(), Log.WARN, ignored);
            }
        }

        // store user agent in settings
        final WebView webView = new WebView(getApplicationContext());
        // The WebView exists only to read the platform's default user-agent string, which is
        // stored under "user-agent".
        Settings.setString("user-agent", webView.getSettings().getUserAgentString());

    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        tracker.stop();
    }

    public static App getInstance()
    {
        return instance;
    }

    public static WeatherDAO getWeatherDAO()
    {
        // Created on the first call and reused after that.
        if (weatherDAO == null)
        {
            weatherDAO = new WeatherDAOImpl();
        }
        return weatherDAO;
    }

    private GoogleAnalyticsTracker getTracker()
    {
        return tracker;
    }

    public void trackPageView(String pageUrl)
    {
        try
        {
            // Each call starts a new AsyncTask. An exception from starting it is logged and not
            // passed on to the caller.
            new AsyncPageTracker().execute(pageUrl);
        }
        catch (Exception ignored)
        {
            Utils.log(App.class.getSimpleName(), Log.WARN, ignored);
        }

    }

    public void trackEvent(String category, String action, String label, int value)
    {
        try
        {
            // The four values go into one PageEvent because the task takes only one parameter
            // type.
            new AsyncEventTracker().execute(new PageEvent(category, action, label, value));
        }
        catch (Exception ignored)
        {
            Utils.log(App.class.getSimpleName(), Log.WARN, ignored);
        }
    }

    public boolean isOnline()
    {
        // Returns true only when a ConnectivityManager exists and the active network is connected
        // or connecting; with no active network it returns false.
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm != null) && ((cm.getActiveNetworkInfo() != null) ? cm.getActiveNetworkInfo().isConnectedOrConnecting() : false);
    }

    public static HashMap<String, SoftReference<Bitmap>> getImagecache()
    {
        return imageCache;
    }

    public Weather getWeather()
    {
        return weather;
    }

    public void setWeather(CharSequence name, float lon, float lat)
    {
        // Blocks until the DAO answers. In MainActivity it is called from a background task, and
        // name is null there when the coordinates come from a location fix.
        weather = getWeatherDAO().getWeather(name, lon, lat);
    }

    public void setWeather(Weather w)
    {
        weather = w;
    }

    public Login getLogin()
    {
        return login;
    }

    public PushNotificationService getPushService()
    {
        return pushService;
    }

    public CacheService getCacheService()
    {
        return cacheService;
    }

    private class AsyncPageTracker extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... strings)
        {
            // Only the first argument is used.
            getTracker().trackPageView(strings[0]);
            return null;
        }
    }

    private class AsyncEventTracker extends AsyncTask<PageEvent, Void, Void>
    {
        @Override
        protected Void doInBackground(PageEvent... objects)
        {
            // Only the first PageEvent is used, and its four fields map straight onto trackEvent.
            getTracker().trackEvent(objects[0].category, objects[0].action, objects[0].label, objects[0].value);
            return null;
        }
    }
}
