/*
 * Signs a user in to a video service with stored credentials and uses the resulting session cookie
 * to fetch a playable video link for a programme id. login posts the form, then copies the
 * JSESSIONID and rememberMe cookies from a per-call cookie store into Settings. getVideo calls
 * getVideoLink and, when the answer is an authentication error string, logs in again and retries.
 * The httpclient field is shared: login and each getVideoLink call replace it, and getVideoLink
 * shuts down the previous one first. Credentials, token, rememberMe and user agent are all read
 * and written through Settings keys.
 */
package no.tv2.android.beans;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import no.tv2.android.lib.xml.FeedParser;
import no.tv2.android.lib.xml.FeedParserSaxImpl;
import no.tv2.android.nyheter.App;
import no.tv2.android.util.Constants;
import no.tv2.android.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Login {
  /**
   * These match the strings getVideoLink builds as "#ERR" + status code + parser error text, so a
   * 401 whose error text is AUTHENTICATION_FAILED yields exactly this constant.
   */
  public static final String AUTHENTICATION_FAILED = "#ERR401AUTHENTICATION_FAILED";
  public static final String SESSION_NOT_AUTHENTICATED = "#ERR401SESSION_NOT_AUTHENTICATED";
  public static final String UNAUTHORIZED = "#ERR401UNAUTHORIZED";
  
  /**
   * Recreated on every login call, so cookies from an earlier attempt never count toward the
   * current one.
   */
  CookieStore cookieStore;
  HttpContext localContext;
  /**
   * Shared client: set by login, then shut down and replaced by every getVideoLink call.
   */
  DefaultHttpClient httpclient = null;
  
  public Login() {
  }
  
  /**
   * Returns true only when the POST answers 200 and a non-empty JSESSIONID cookie came back; any
   * exception is logged and gives false.
   */
  public boolean login()  {
    HttpResponse response;
    String sName;
    String sAuth= null;
    
    try {
      String user = getUsername();
      String pass = getPassword();
      // Missing or empty credentials clear username, password and token and return false without
      // any network call.
      if(user == null || user.equals("") || pass == null || pass.equals("")) {
        setUsername(null);
        setPassword(null);
        setAuthToken(null);
        return false;
      }
        
      cookieStore = new BasicCookieStore();
      localContext = new BasicHttpContext();
      localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
      // The user name and password go in the body of a POST over TLS, not in the address
      HttpPost httppost = new HttpPost("https://api.video-portal.example/api/authentication");
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("action", "login"));
      params.add(new BasicNameValuePair("username", user));
      params.add(new BasicNameValuePair("password", pass));
      params.add(new BasicNameValuePair("rememberMe", "true"));
      httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
      
      httppost.setHeader("User-Agent", getUserAgent());
      httpclient = new DefaultHttpClient();
      
      response = httpclient.execute(httppost, localContext);
      HttpEntity entity = response.getEntity();
      // The client filled this store during execute because localContext carries it as the cookie
      // store.
      List<Cookie> cookies = cookieStore.getCookies();
      if (!cookies.isEmpty()) {
        for (int i = 0; i < cookies.size(); i++) {
           sName = cookies.get(i).getName();
           if(sName.equals("JSESSIONID")) {
             sAuth = cookies.get(i).getValue();
             // The token is saved before the status is checked, so a non-200 reply that still sets
             // JSESSIONID overwrites the stored token.
             setAuthToken(sAuth);
           } else if (sName.equals("rememberMe")) {
             setRememberMe(cookies.get(i).getValue());
           }
        }
      }
      
      // On success the client stays open; the next getVideoLink call shuts it down.
      if(response.getStatusLine().getStatusCode() != 200 || sAuth == null || sAuth.equals("")) {
        httpclient.getConnectionManager().shutdown();
        return false;
      } 
      
      
      if (entity != null) {
        entity.consumeContent();
      }
    } catch  (Exception e){
      Utils.log(Login.class.getSimpleName(), Log.WARN, e);
      return false;
    }
    return true;
  }
  
  /**
   * Clears stored credentials and token and wipes all WebView cookies; the stored rememberMe value
   * is left in place, and the method always returns true.
   */
  public boolean logout() {
    setUsername(null);
    setPassword(null);
    setAuthToken(null);
    // createInstance must run before CookieSyncManager.getInstance below.
    CookieSyncManager.createInstance(App.getInstance()); 
    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.removeSessionCookie();
    cookieManager.removeAllCookie();
    CookieSyncManager.getInstance().sync();
    return true;
  }
  
  /**
   * Makes at most three getVideoLink calls: one, then after a successful re-login a second, then
   * after a one-second pause a third. It returns SESSION_NOT_AUTHENTICATED if login fails or the
   * third still reports an auth error. Other "#ERR" strings pass through unchanged, and null means
   * a fetch failed.
   */
  public String getVideo(String sProgid)  {
    String sLink = null;
    try {
      if((sLink = getVideoLink(sProgid)) == null)
        return null;
      
      if(sLink.startsWith(AUTHENTICATION_FAILED) || sLink.startsWith(SESSION_NOT_AUTHENTICATED)) {
        if(!login())
          return SESSION_NOT_AUTHENTICATED;
        if((sLink = getVideoLink(sProgid)) == null)
          return null;
        
        if(sLink.equals(AUTHENTICATION_FAILED)|| sLink.startsWith(SESSION_NOT_AUTHENTICATED)) {
          Thread.sleep(1000);
          if((sLink = getVideoLink(sProgid)) == null)
            return null;
          if(sLink.equals(AUTHENTICATION_FAILED)|| sLink.startsWith(SESSION_NOT_AUTHENTICATED)) {
            return SESSION_NOT_AUTHENTICATED;
          }
        }
      }
      // Reached only when no early return happened; closes the client left by the last
      // getVideoLink.
      httpclient.getConnectionManager().shutdown();
    } catch (Exception e){ 
      Utils.log(Login.class.getSimpleName(), Log.DEBUG, e);
    }
    return sLink;
  }
  
  /**
   * Returns null if anything throws; otherwise either a parsed link or "#ERR" + status + error
   * text.
   */
  private String getVideoLink(String sProgid) {
    String sLink = null;
    try {
      if (httpclient != null)
        httpclient.getConnectionManager().shutdown();
      httpclient = new DefaultHttpClient();
      String sVideo = "http://api.video-portal.example/api/mobil/asset/" + sProgid + "/play";
      // Ids ending in "s" ask for audio, e.g. "123s" turns ".../asset/123s/play" into
      // ".../asset/123/play?videoFormat=3GPAUDIO".
      if(sProgid.endsWith("s")) {
        sVideo = sVideo.replaceFirst("s/play", "/play");
        sVideo += "?videoFormat=3GPAUDIO";
      }
        
      HttpGet httpget = new HttpGet(sVideo);
      httpget.setHeader("User-Agent", getUserAgent());
      
      String sAuth = getAuthtoken();
      if(sAuth != null) {
        // The session is sent as a hand-built Cookie header from the stored values, not through a
        // cookie store.
        httpget.setHeader("Cookie", "JSESSIONID="+sAuth+";rememberMe="+getRememberMe()+";");
      }
      HttpResponse response = httpclient.execute(httpget);
      
      HttpEntity entity = response.getEntity();
      FeedParser parser = new FeedParserSaxImpl();
      int nStatus =   response.getStatusLine().getStatusCode();
      
      if(nStatus != 200) {
        String sError = parser.getError(entity.getContent());
        sLink = "#ERR" + nStatus + sError;
      } 
      else {
        WifiManager wifiManager = (WifiManager)App.getInstance().getSystemService(Context.WIFI_SERVICE);
        // Passes whether Wi-Fi is enabled to the parser along with the response body.
        sLink =  parser.getVideo(entity.getContent(), wifiManager.isWifiEnabled());
        if (entity != null) {
          entity.consumeContent();
        }
      }
    } catch  (Exception e){ 
      Utils.log(Login.class.getSimpleName(), Log.WARN, e);
    }
    return sLink;
  }
  /**
   * Each accessor below reads or writes one Settings key; these getters default to null.
   */
  public String getUsername() {
    return Settings.getString("username", null);
  }
  
  public void setUsername(String username) {
    Settings.setString("username", username);
  }
  
  public String getPassword() {
    return Settings.getString("password", null);
  }
  
  public void setPassword(String password) {
    Settings.setString("password", password);
  }
  
  public String getAuthtoken() {
    return Settings.getString("authtoken", null);
  }
  
  public void setAuthToken(String authToken) {
    Settings.setString("authtoken", authToken);
  }
  
  public String getRememberMe() {
    return Settings.getString("rememberMe", null);
  }
  
  public void setRememberMe(String rememberMe) {
    Settings.setString("rememberMe", rememberMe);
  }
  
  /**
   * Falls back to Constants.DEFAULT_USER_AGENT when no agent has been stored.
   */
  public String getUserAgent() {
    return Settings.getString("user-agent", Constants.DEFAULT_USER_AGENT);
  } 
  public void setUserAgent(String sUserAgent) {
    Settings.setString("user-agent", sUserAgent);
  }
}
