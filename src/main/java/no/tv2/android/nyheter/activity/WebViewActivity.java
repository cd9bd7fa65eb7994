/*
 * Shows the web page named in the launching intent in a WebView, with a header (home, refresh,
 * menu and title) and a share bar. onCreate builds the views and installs the clients, then
 * loadUrl adds the wf query parameter, sets a login cookie for the mobile host and loads the page.
 * After that, the WebViewClient sends each followed link either back into the WebView or out to
 * another activity. Page start, finish and error callbacks drive the refresh button and progress
 * bar, while onResume and onPause resume and pause the WebView. A script bridge, added only on
 * login pages, stores the login tokens and then closes the activity through a handler message.
 */
package no.tv2.android.nyheter.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import no.tv2.android.nyheter.App;
import no.tv2.android.nyheter.MainActivity;
import no.tv2.android.nyheter.R;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

public class WebViewActivity extends Activity
{
    private WebView mWebView;
    private ProgressBar progressBar;
    /**
     * Title taken from the intent; onResume sets it on the header again, because the header view
     * may belong to the parent activity.
     */
    private String sTitle;
    private Button menuButton, refreshButton, homeButton;
    /**
     * Static, so it is read only from the first WebView created in the process and written to the
     * preferences under "user-agent" once; while it is non-null, later instances skip the write.
     */
    public static String sUserAgent = null;
    private TextView title;
    
    /**
     * Runs on every onResume, so the listeners are replaced and all three buttons become clickable
     * again each time. Each button has both a click and a touch listener, and the touch listeners
     * return true, consuming the events themselves. Home and refresh disable their button on first
     * use, so repeated taps do nothing until it is re-enabled: home on the next resume, refresh
     * when a page finishes or fails.
     */
    private void addEventHandlers()
    {
        homeButton.setClickable(true);
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                if (homeButton.isClickable()) {
                    homeButton.setClickable(false);
                    Intent intent = new Intent(App.getInstance(), MainActivity.class);
                    startActivity(intent);                    
                }
            }
        });
        
        homeButton.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                // Unlike the menu button, this fires on the first touch event of any action,
                // usually the press rather than the release.
                if (homeButton.isClickable()) {
                    homeButton.setClickable(false);
                    Intent intent = new Intent(App.getInstance(), MainActivity.class);
                    startActivity(intent);                    
                }
                return true;
            }
        });
        
        title.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                mWebView.scrollTo(0,0);
            }
        });
        
        title.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                mWebView.scrollTo(0,0);
                return true;
            }
        });
        
        refreshButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                if (refreshButton.isClickable()) {
                    refreshButton.setClickable(false);
                    mWebView.reload();
                }
            }
        });
        
        refreshButton.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                if (refreshButton.isClickable()) {
                    refreshButton.setClickable(false);
                    mWebView.reload();
                }
                return true;
            }
        });
        
        menuButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                if (menuButton.isClickable()) {
                    openOptionsMenu();
                }
            }
        });

        menuButton.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                // Waiting for ACTION_UP opens the menu once per tap rather than once per touch
                // event.
                if (menuButton.isClickable() && event.getAction() == MotionEvent.ACTION_UP) {
                    openOptionsMenu();
                }
                return true;
            }
        });
        
        homeButton.setClickable(true);
        refreshButton.setClickable(true);
        menuButton.setClickable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // When this activity is embedded in a parent, it uses a layout without a header, and the
        // header views are found in the parent's window instead.
        if (getParent() != null) {
            setContentView(R.layout.webview_no_header);
            homeButton = (Button)getParent().findViewById(R.id.homeButton);
            refreshButton= (Button)getParent().findViewById(R.id.refreshButton);
            menuButton= (Button)getParent().findViewById(R.id.menuButton);
            title = (TextView)getParent().findViewById(R.id.title);
        }
        else {
            setContentView(R.layout.webview);
            homeButton = (Button)findViewById(R.id.homeButton);
            refreshButton = (Button)findViewById(R.id.refreshButton);
            menuButton = (Button)findViewById(R.id.menuButton);
            title = (TextView)findViewById(R.id.title);
        }
        
        sTitle = getIntent().getStringExtra(Constants.INTENT_EXTRA_TITLE);
        title.setText(sTitle);
        
        // Create the webview
        mWebView = (WebView)findViewById(R.id.webview);
        // Pages need JavaScript, including the login pages that call the bridge; the wide viewport
        // makes the page honour its own viewport width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);

        // Store user agent
        if (sUserAgent == null) {
            sUserAgent = mWebView.getSettings().getUserAgentString();
            SharedPreferences settings = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("user-agent", sUserAgent);
            editor.commit();
        }
        
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        // Sends the page title and the cleaned page URL as plain text to any app that accepts
        // ACTION_SEND. FLAG_ACTIVITY_NEW_TASK is needed because the application context, not this
        // activity, starts it.
        Button share = (Button)findViewById(R.id.sharebar_share);
        share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {    
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, mWebView.getTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
                    App.getInstance().startActivity(intent);
                } catch (Exception e) { }
            } 
        });
        
        share.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                // One tap is several touch events: the button acts once, on release
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, mWebView.getTitle());
                    intent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
                    App.getInstance().startActivity(intent);
                }
                catch (Exception e) { }
                return true;
            }
        });
        
        Button shareFacebook = (Button)findViewById(R.id.sharebar_fb);
        shareFacebook.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try {
                    // Page URL and title are URL-encoded separately into the sharer query and
                    // opened with ACTION_VIEW, normally in a browser.
                    String url = "http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(getShareUrl()) + 
                        "&t=" + URLEncoder.encode(mWebView.getTitle());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
                catch (Exception e) { }
            }
        });
        shareFacebook.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                // One tap is several touch events: the button acts once, on release
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                try {
                    String url = "http://www.facebook.com/sharer.php?u=" + URLEncoder.encode(getShareUrl()) + 
                        "&t=" + URLEncoder.encode(mWebView.getTitle());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
                catch (Exception e) { }
                return true;
            }
        });
        
        Button shareTwitter = (Button)findViewById(R.id.sharebar_t);
        shareTwitter.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v)
            {
                try {
                    // Status text is the encoded title, a space, then the encoded share URL.
                    String url = "http://twitter.com/home?status=" + URLEncoder.encode(mWebView.getTitle()) + 
                        " " + URLEncoder.encode(getShareUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
                catch (Exception e) { }
            } 
        });
        shareTwitter.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View arg0, MotionEvent event)
            {
                // One tap is several touch events: the button acts once, on release
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                try {
                    String url = "http://twitter.com/home?status=" + URLEncoder.encode(mWebView.getTitle()) + 
                        " " + URLEncoder.encode(getShareUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                }
                catch (Exception e) { }
                return true;
            }
        });
        
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Runs before the branch choice, so a mobile-host link gets the cookie however it
                // is then opened.
                addAuthCookie(url);
                Utils.log(WebViewActivity.class.getSimpleName(), Log.DEBUG, url);
                try {
                    // indexOf > 0 requires "progid" somewhere after the first character, and links
                    // on the mobile host are excluded from the video route.
                    if (url.toLowerCase().indexOf("progid") > 0 && !url.startsWith("http://mob.tv2.no")) {
                        Intent myIntent = new Intent(getApplicationContext(), VideoViewActivity.class);
                        myIntent.putExtra(Constants.INTENT_EXTRA_PROGID, url.toLowerCase().replaceAll(".*progid=([0-9]*).*", "$1"));
                        startActivity(myIntent);
                    }
                    else if (url.startsWith("market")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                    else if (url.startsWith("tel:") || url.contains("@")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    else if (isTv2Host(url) && !url.contains("ismnix")) {
                        showOrHideShareBar(url);
                        view.loadUrl(addWfParam(url));
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link: it is left unopened
                    Utils.log(WebViewActivity.class.getSimpleName(), Log.WARN, e);
                }
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, 
                String description, String failingUrl)
            {
                try {
                    // Undoes what onPageStarted set, so a failed load doesn't leave the refresh
                    // button spinning and disabled.
                    refreshButton.clearAnimation();
                    refreshButton.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) { }
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                showOrHideShareBar(url);
                
                String tag = url.replaceFirst(".*://", "");
                App.getInstance().trackPageView("/splash/webview/" + tag);

                try {
                    // While a page loads, the refresh button spins and ignores taps;
                    // onPageFinished or onReceivedError restores it.
                    refreshButton.startAnimation(AnimationUtils.loadAnimation(
                        WebViewActivity.this, R.anim.rotate));
                    refreshButton.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                } catch (Exception e) { }
            }
            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                
                try {
                    refreshButton.clearAnimation();
                    refreshButton.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) { }
            }
        });
        
        try {
            mWebView.setWebChromeClient(new MyWebChromeClient());
            
            // Only the app's login pages get the login bridge, so other pages and what they embed can't reach it
            if (String.valueOf(Uri.parse(getIntent().getStringExtra(Constants.INTENT_EXTRA_LINK)).getPath()).startsWith("/mobile-login/"))
                mWebView.addJavascriptInterface(new TV2JavaScriptInterface(), "tv2");
            
            homeButton.setClickable(true);
            refreshButton.setClickable(true);
        } catch (Exception e) { }
        
        loadUrl();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes loadUrl read the new link and title extras; clearing the
        // history drops the back list built up for the previous link.
        setIntent(intent);
        mWebView.clearHistory();
        loadUrl();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        addEventHandlers();
        title.setText(sTitle);
        
        // resumeTimers acts on all WebViews in the process and pairs with pauseTimers in onPause.
        mWebView.resumeTimers();
        // Calls the WebView's onResume() through reflection
        callHiddenWebViewMethod("onResume");
    }

    private void loadUrl() {
        // Add the wf param
        String url = addWfParam(getIntent().getStringExtra(Constants.INTENT_EXTRA_LINK));
        addAuthCookie(url);
        
        // Show or hide the share bar
        showOrHideShareBar(url);

        // Load the webview
        mWebView.loadUrl(url);
    }

    /**
     * Accepts the domain itself or any subdomain, matching on a dot boundary so a host that only
     * ends in the same letters is rejected. A URL with no host gives false.
     */
    private static boolean isTv2Host(String sUrl) {
        String host = Uri.parse(sUrl).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase();
        return host.equals("tv2.no") || host.endsWith(".tv2.no");
    }

    /**
     * Needs both the text prefix and the parsed host to match, so a URL that starts with the same
     * text but resolves to another host gets no cookie. The cookie carries the stored remember-me
     * token. createInstance must come before CookieSyncManager.getInstance, and sync pushes the
     * cookie to storage.
     */
    private void addAuthCookie(String sUrl) {
        if (sUrl.startsWith("http://mob.tv2.no") && "mob.tv2.no".equalsIgnoreCase(Uri.parse(sUrl).getHost())) {
            // Add sumoRememberMe cookie
            CookieSyncManager.createInstance(App.getInstance());
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieString = "sumoRememberMe=" + App.getInstance().getLogin().getRememberMe() + ";";
            cookieManager.setCookie(sUrl, cookieString);
            CookieSyncManager.getInstance().sync();
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
                
        // Stops JavaScript timers for all WebViews while this activity is in the background.
        mWebView.pauseTimers();
        // Calls the WebView's onPause() through reflection
        callHiddenWebViewMethod("onPause");
        // The header button may belong to the parent, and this guards a null reference before
        // clearing the spin.
        if (refreshButton != null)
            refreshButton.clearAnimation();
    };
    
    @Override
    protected void onDestroy() {
        // Nulling these fields makes later callbacks take their null branches: the progress
        // update, getShareUrl and callHiddenWebViewMethod all check for null.
        progressBar = null;
        mWebView.destroy();
        mWebView = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean returnValue = false;
        
        // Back steps through page history, except on mobile-host pages, where it falls through to
        // the cases below.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack() && 
            !mWebView.getUrl().startsWith("http://mob.tv2.no")) { 
            mWebView.goBack(); // The share bar is updated when the earlier page starts

            returnValue = true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && 
            getIntent().getBooleanExtra(Constants.INTENT_EXTRA_OVERRIDE_BACKBTN, false)) {
            // Override the back-button
            Intent intent = new Intent(App.getInstance(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            
            returnValue = true;
        }
        else
            returnValue = super.onKeyDown(keyCode, event);

        return(returnValue);
    } 

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Only a standalone instance inflates the menu; when embedded, it adds no items of its
        // own.
        if (getParent() == null) { // Add the menu
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu, menu);
            // Remove the push button below API level 8
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                menu.removeItem(R.id.menu_push);
        }
        return(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Utils.selectMenu returns true when it handled the item; otherwise the default handling
        // applies.
        if (!Utils.selectMenu(item))
            return(super.onOptionsItemSelected(item));
        return(true);
    }
    
    /**
     * Looks up a public no-argument WebView method by name and invokes it, logging any failure. It
     * does nothing once onDestroy has cleared the WebView.
     */
    private void callHiddenWebViewMethod(String name)
    {
        if (mWebView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            }
            catch (Exception e) {
                Utils.log(WebViewActivity.class.getSimpleName(), Log.WARN, e);
            }
        }
    }
    
    /**
     * Created on the main thread when the activity is built, so message 0 finishes the activity on
     * that thread even when it is sent from the script bridge, which runs on another thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                finish();
        }
    };
    
    private String addWfParam(String sUrl) {
        String wf = Constants.WEBVIEW_WIREFRAME_PARAMS;
        if (sUrl.contains("tv2blogg.no"))
            wf = "iphoneApp";
        return (sUrl.indexOf("?") > 0) ? sUrl + "&wf=" + wf : sUrl + "?wf=" + wf;
    }
    
    /**
     * Drops everything from the first "?" and swaps the first mobile-site host text for the
     * desktop-site one. It returns "" when there is no WebView or no current URL.
     */
    private String getShareUrl() {
        return (mWebView != null && mWebView.getUrl() != null) ? 
            mWebView.getUrl().replaceAll("\\?.*", "").replaceFirst("mobil.tv2.no", "www.tv2.no") : "";
    }
    
    private void showOrHideShareBar(String url) {
        // && binds tighter than ||, so the bar shows for .html pages on the mobile host or for any
        // blog-host URL.
        if (url.contains("mobil.tv2.no") && url.contains(".html") || url.contains("blogg.tv2.no")) {
            // Fading in only when the bar is not already shown keeps the animation from replaying
            // on every page start.
            if (!findViewById(R.id.sharebar).isShown()) {
                findViewById(R.id.sharebar).setVisibility(View.VISIBLE);
                findViewById(R.id.sharebar).startAnimation(
                    AnimationUtils.loadAnimation(App.getInstance(), R.anim.fadein));
            }
        }
        else {
            findViewById(R.id.sharebar).setVisibility(View.GONE);
        }
    }
    
    /**
     * Handles two things: script alerts are confirmed at once, so no dialog appears and the script
     * continues, and load progress from 0 to 100 is passed to the progress bar.
     */
    final class MyWebChromeClient extends WebChromeClient 
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return(true);
        }
        
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null)
                progressBar.setProgress(newProgress);
        }
    }
    
    /**
     * Methods that scripts call through the "tv2" object, which is added only on login pages.
     */
    final class TV2JavaScriptInterface 
    {
        // Login
        public void loginSuccessRememberMe(String sumoSessionID, String sumoRememberMe, String expire) {
            Toast.makeText(mWebView.getContext(), "Ny bruker er innlogget", Toast.LENGTH_LONG).show();
            App.getInstance().getLogin().setAuthToken(sumoSessionID);
            App.getInstance().getLogin().setRememberMe(sumoRememberMe);
            App.getInstance().getLogin().setUsername("");
            App.getInstance().getLogin().setPassword("");
            mHandler.post(new Runnable() {
                public void run() {
                }
            });
            // Closes the activity
            mHandler.sendEmptyMessage(0);
        }

        public void loginSuccess(String sumoSessionID) { }
    }
}
