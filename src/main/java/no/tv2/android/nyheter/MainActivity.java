/*
 * Shows the app's main tabbed screen together with a weather bar. Five tabs are added, in order:
 * home web view, news, video, programs and live. Choosing the live tab instead opens the video
 * player and switches back to the home tab. On every resume the weather source is read from
 * Settings. Setting 0 uses the best location provider, and this activity acts as its
 * LocationListener. Any other value picks a fixed location. Either way, UpdateWeatherDataTask
 * fetches weather into App in the background and then draws the bar on the UI thread. Location
 * updates stop after the first usable fix and whenever the activity pauses.
 */
package no.tv2.android.nyheter;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import no.tv2.android.beans.Settings;
import no.tv2.android.beans.Weather;
import no.tv2.android.nyheter.activity.LiveActivity;
import no.tv2.android.nyheter.activity.NewsActivity;
import no.tv2.android.nyheter.activity.ProgramActivity;
import no.tv2.android.nyheter.activity.VideoActivity;
import no.tv2.android.nyheter.activity.VideoViewActivity;
import no.tv2.android.nyheter.activity.WebViewActivity;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

public class MainActivity extends TabActivity implements LocationListener
{
    /**
     * Read by the tab, home-button and touch listeners below.
     */
    protected TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);        
        Resources res = getResources();
        tabHost = getTabHost();

        // Register the tabs
        Intent intent = new Intent().setClass(App.getInstance(), WebViewActivity.class);
        // addTab order sets the tab indexes: home 0, news 1, video 2, programs 3, live 4. Every
        // setCurrentTab(0) in this class depends on home being added first.
        intent.putExtra(Constants.INTENT_EXTRA_LINK, "http://mobile.example/nyheter/");
        tabHost.addTab(tabHost.newTabSpec(Constants.TAB_HOME_TAG).setIndicator(getText(R.string.tab_home), res.getDrawable(R.drawable.ico_news_w)).setContent(intent));
        
            
        intent = new Intent().setClass(App.getInstance(), NewsActivity.class);
        // The news tab uses the same icon as the home tab.
        tabHost.addTab(tabHost.newTabSpec(Constants.TAB_NEWS_TAG).setIndicator(getText(R.string.tab_news), res.getDrawable(R.drawable.ico_news_w)).setContent(intent));
        
        
        intent = new Intent().setClass(App.getInstance(), VideoActivity.class);
        tabHost.addTab(tabHost.newTabSpec(Constants.TAB_VIDEO_TAG).setIndicator(getText(R.string.tab_video), res.getDrawable(R.drawable.ico_video_w)).setContent(intent));


        intent = new Intent().setClass(App.getInstance(), ProgramActivity.class);
        tabHost.addTab(tabHost.newTabSpec(Constants.TAB_PROGRAMS_TAG).setIndicator(getText(R.string.tab_programs), res.getDrawable(R.drawable.ico_programs_w)).setContent(intent));

        // LIVE TAB
        intent = new Intent().setClass(App.getInstance(), LiveActivity.class);
        // The live tab has LiveActivity as its content, but the change listener below moves away
        // from this tab as soon as it is chosen.
        tabHost.addTab(tabHost.newTabSpec(Constants.TAB_LIVE_TAG).setIndicator(getText(R.string.tab_live), res.getDrawable(R.drawable.ico_live_w)).setContent(intent));

        // What to do when changing tab
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // Reads the current tag instead of the tabId parameter.
                String sTab = tabHost.getCurrentTabTag();
                if (Constants.TAB_LIVE_TAG.equals(sTab))
                {
                    // Opens the video player on the PROGID_NYHETSKANALEN program. setCurrentTab(0)
                    // fires this listener again with the home tag, and that call does nothing, so
                    // it does not loop.
                    Intent intent = new Intent(App.getInstance(), VideoViewActivity.class);
                    intent.putExtra(Constants.INTENT_EXTRA_PROGID, Constants.PROGID_NYHETSKANALEN);
                    startActivity(intent);
                    tabHost.setCurrentTab(0); // Set back to Home
                }
            }
        });

        // Set Home Button Listener
        Button homeButton = (Button) findViewById(R.id.homeButton);
        homeButton.setClickable(true);
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tabHost.setCurrentTab(0);
            }
        });

        // Any touch event (down, move or up) switches to tab 0. Returning true consumes the event,
        // so the click listener above is not reached by touches.
        homeButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                tabHost.setCurrentTab(0);
                return true;
            }
        });

        // Default is the home tab
        tabHost.setCurrentTab(0);

        // Weather Info
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.weather);
        // The clickable flag works as a one-shot guard: the first click clears it, opens the
        // weather link and finishes this activity. Any later click before the activity closes does
        // nothing.
        rl.setClickable(true);
        rl.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View v)
           {
               if (v.isClickable())
               {
                   v.setClickable(false);
                   Intent intent = new Intent(App.getInstance(), WebViewActivity.class);
                   // Uses the link of the weather stored in App; the bar is made visible only
                   // after drawWeatherBar finds weather there.
                   intent.putExtra(Constants.INTENT_EXTRA_LINK, App.getInstance().getWeather().getLink());
                   intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
                   startActivity(intent);
                   // Closes this activity after the weather page has been started.
                   finish();
               }
           }
       });

        // Does the same as the click listener. Returning true consumes every touch, so the click
        // listener is not reached by touches.
        rl.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
               if (v.isClickable())
               {
                   v.setClickable(false);
                   Intent intent = new Intent(App.getInstance(), WebViewActivity.class);
                   intent.putExtra(Constants.INTENT_EXTRA_LINK, App.getInstance().getWeather().getLink());
                   intent.putExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, true);
                   startActivity(intent);
                   finish();
               }
               return true;
            }
        });
    }

    @Override 
    protected void onResume() 
    {  
        // Called on every resume, so the weather source is read again each time the screen comes
        // back.
        super.onResume();

        // Update the weather bar
        checkWeatherSettingAndDraw();
    }

    @Override
    protected void onPause() 
    {
        super.onPause();
        try 
        {
            // Stop the GPS listener if running
            LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
            // Location updates stop while the activity is paused; onResume asks for them again.
            lm.removeUpdates(this);
        }
        catch (Exception ignored)
        {
            Utils.log(MainActivity.class.getSimpleName(), Log.WARN, ignored);
        }
    }

    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);       
        return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Utils.selectMenu handles the item first, and the superclass is asked only when it
        // returns false.
        boolean success = Utils.selectMenu(item);

        if (!success)
        {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    /**
     * Gets called when position is known
     */
    @Override
    public void onLocationChanged(Location location) 
    {
        try
        {
            // A fix is used only when both latitude and longitude are above 0.0. For example, lat
            // 59.9 and lon 10.7 starts a fetch with a null name, while a fix with lon -0.1 is
            // ignored and the listener keeps waiting for the next fix.
            if ((location != null) && (location.getLatitude() > 0.0) && (location.getLongitude() > 0.0))
            {
                // fetch data in another thread
                new UpdateWeatherDataTask(null).execute((float) location.getLongitude(), (float) location.getLatitude());

                // Stop the GPS listener
                LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
                // Updates are removed after the first accepted fix, so each resume starts at most
                // one location-based fetch.
                lm.removeUpdates(this);
            }
        }
        catch (Exception ignored)
        {
            Utils.log(MainActivity.class.getSimpleName(), Log.WARN, ignored);
        }
    }

    /**
     * These provider callbacks are required by LocationListener and do nothing here.
     */
    @Override
    public void onProviderDisabled(String provider) 
    {
    }

    @Override
    public void onProviderEnabled(String provider) 
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) 
    {
    }

    /*
    * Check settings and set up GPS to find correct location or use set location
    * */
    private void checkWeatherSettingAndDraw()
    {
        // Setting 0 means use the device location. A value n of 1 or more picks
        // Weather.WEATHER_LOCATIONS[n - 1], so a setting of 3 uses index 2 and passes that entry's
        // name, lon and lat to the task.
        int weatherDataPosition = Settings.getInt("weather_data_position", 0);
        if (weatherDataPosition == 0)
        {
            // try to find location using gps/network
            try
            {
                // Set up the GPS listener
                LocationManager lm = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
                Criteria crit = new Criteria();
                crit.setAccuracy(Criteria.ACCURACY_FINE);
                // Passing true limits the choice to enabled providers that meet fine accuracy. If
                // none qualifies the result is null, no updates are requested, and the bar is left
                // as it was.
                String provider = lm.getBestProvider(crit, true);
                if (provider != null)
                {
                    // A minimum time and distance of 0 mean fixes arrive as often as the provider
                    // supplies them, until onLocationChanged removes the listener.
                    lm.requestLocationUpdates(provider, 0, 0, this);
                }
            }
            catch (Exception ignored)
            {
                Utils.log(MainActivity.class.getSimpleName(), Log.WARN, ignored);
            }
        }
        else
        {
            // use a predefined location
            new UpdateWeatherDataTask(Weather.WEATHER_LOCATIONS[weatherDataPosition - 1].name.toString()).execute(Weather.WEATHER_LOCATIONS[weatherDataPosition - 1].lon, Weather.WEATHER_LOCATIONS[weatherDataPosition - 1].lat);
        }
    }

    private void drawWeatherBar()
    {
        // check if there exists weatherdata to view
        try
        {
            if (App.getInstance().getWeather() != null)
            {  
                ImageView symbolView = (ImageView) findViewById(R.id.weather_symbol);
                Weather weather = App.getInstance().getWeather();

                // The drawable is looked up by the name held in weather.symbol; getIdentifier
                // gives 0 when no drawable has that name.
                int id = getResources().getIdentifier(weather.symbol.toString(), "drawable", getPackageName());
                symbolView.setImageBitmap(BitmapFactory.decodeResource(getResources(), id));

                ImageView windArrowView = (ImageView) findViewById(R.id.weather_wind_symbol);
                id = getResources().getIdentifier(weather.windarrow.toString(), "drawable", getPackageName());
                windArrowView.setImageBitmap(BitmapFactory.decodeResource(getResources(), id));

                TextView temperatureView = (TextView) findViewById(R.id.weather_temperature);
                temperatureView.setText(weather.temperature);
                // The color depends on the first character of the temperature: "-5" is shown in
                // blue and "12" in red. An empty temperature throws here, and the catch below then
                // hides the bar.
                if (weather.temperature.subSequence(0, 1).equals("-"))
                {
                    temperatureView.setTextColor(getResources().getColor(R.color.blue));
                }
                else
                {
                    temperatureView.setTextColor(getResources().getColor(R.color.red));
                }

                TextView windView = (TextView) findViewById(R.id.weather_wind);
                // Wind speed is shown with a " m/s" suffix.
                windView.setText(weather.windspeed + " m/s");
                RelativeLayout wb = (RelativeLayout) findViewById(R.id.weather);
                // The fade-in plays only when the bar is not already on screen, so redrawing a
                // visible bar does not animate it again.
                if (!wb.isShown())
                {
                    wb.setVisibility(View.VISIBLE);
                    wb.startAnimation(AnimationUtils.loadAnimation(App.getInstance(), R.anim.fadein));
                }
            }
            else
            {
                // no weatherdata, hide the bar
                findViewById(R.id.weather).setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            // Any failure while drawing hides the bar; the inner try covers the case where hiding
            // it fails too.
            try
            {
                findViewById(R.id.weather).setVisibility(View.GONE);
            }
            catch (Exception ignored)
            {
                // ignore errors, just do not draw when something is null
            }
        }
    }

    private class UpdateWeatherDataTask extends AsyncTask<Float, Void, Void>
    {
        /**
         * Null when the coordinates come from a location fix rather than a fixed location.
         */
        final String locationName;
        public UpdateWeatherDataTask(String locationName)
        {
            this.locationName = locationName;
        }
        @Override
        protected Void doInBackground(Float... params)
        {
            // Runs on a worker thread. params[0] is longitude and params[1] is latitude, which
            // matches the order of every execute call in this class.
            App.getInstance().setWeather(locationName, params[0], params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Runs on the UI thread. When the fetch leaves no weather, the bar is not redrawn and
            // stays as it was.
            if (App.getInstance().getWeather() != null)
            {
                drawWeatherBar();
            }
        }
    }
}
