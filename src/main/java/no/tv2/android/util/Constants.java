/*
 * Holds the app's fixed configuration as static constants: web page and feed addresses opened
 * inside the app, intent extra keys passed between activities, logging and preference names, and
 * the templates for the push-subscription service calls. Most values are plain literals;
 * PUSH_LISTAPPSUB_URL is the only one built at class initialisation, by formatting the app id into
 * its template. The remaining %s templates are filled by String.format, so callers must pass
 * values in the order the placeholders appear in each template.
 */
package no.tv2.android.util;

public class Constants {
	public static final String WEBVIEW_HOME = "http://mobil.newsportal.example/nyheter/";
	public static final String WEBVIEW_APPS = "http://mobil.newsportal.example/apps/";
	public static final String WEBVIEW_ABOUT = "http://mobil.newsportal.example/iphone/nyhetene/spoersmaal-og-svar-om-nyheteneappen-for-android-3370574.html";
	public static final String WEBVIEW_TIPS = "http://mcf.tipsvendor.example/2084/";
	public static final String WEBVIEW_WIREFRAME_PARAMS = "androidApp&skin=nyhetene";
	public static final String WEBVIEW_ACCOUNT_UPGRADE = "http://mob.newsportal.example/mobile-login/login.action?ref=3";
	public static final String WEBVIEW_ACCOUNT_DETAILS = "http://mob.newsportal.example/mobile-login/user.action?ref=3";
	
	public static final String FEEDBACK_EMAIL = "feedback@newsportal.example";
	public static final String FEEDBACK_SUBJECT = "TV 2 Nyhetene - Android";
	
	public static final String GOOGLE_ANALYTICS_TAG = "UA-00000000-0";
	public static final String GOOGLE_ANALYTICS_PREFIX = "/splash/";
	
	/**
	 * Fallback user agent: the feedback mail built in Utils.selectMenu reports this value when no
	 * "user-agent" setting is stored.
	 */
	public static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 2.1-update1; en-gb; HTC Wildfire Build/ERE27) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2";
	
	public static final String TAB_HOME_TAG = "home";
	public static final String TAB_NEWS_TAG = "news";
	public static final String TAB_PROGRAMS_TAG = "programs";
	public static final String TAB_VIDEO_TAG = "video";
	public static final String TAB_LIVE_TAG = "live";
	
	public static final String SUMO_API_PREFIX = "http://sumo.newsportal.example/api/";
	
	/**
	 * Utils.log both checks Log.isLoggable against this tag and writes under it, so the per-call
	 * tags only show up inside the message text.
	 */
	public static final String LOG_TAG = "tv2nyhetene";
	public static final String PREFS_NAME = "tv2nyhetene";
	
	/**
	 * Keys for intent extras, prefixed with the package name so they don't clash with extras from
	 * other apps; Utils.selectMenu sets LINK, TITLE, PROGID and OVERRIDE_BACKBTN.
	 */
	public static final String INTENT_EXTRA_LINK = "no.tv2.android.LINK";
	public static final String INTENT_EXTRA_TITLE = "no.tv2.android.TITLE";
	public static final String INTENT_EXTRA_PARENT_TITLE = "no.tv2.android.PARENT_TITLE";
	public static final String INTENT_EXTRA_PROGID = "no.tv2.android.PROGID";
	public static final String INTENT_EXTRA_MSG = "no.tv2.android.MSG";
	public static final String INTENT_EXTRA_C2DM_INITIATED = "no.tv2.android.C2DM_INITIATED";
	public static final String INTENT_EXTRA_SEARCH_QUERY = "no.tv2.android.SEARCH_QUERY";
	public static final String INTENT_EXTRA_OVERRIDE_BACKBTN = "no.tv2.android.OVERRIDE_BACK_BUTTON";

	public static final String MOBILE_FORWARD_OVERRIDE_PARAMETER = "ignoremobilecheck=true";
	
	/**
	 * Utils.selectMenu passes this id with an "s" appended, giving "82018s", for the live-sound
	 * menu entry.
	 */
	public static final String PROGID_NYHETSKANALEN = "82018";
	
	/**
	 * These feed queries differ only in the value of the type parameter: a, b, v and o.
	 */
	public static final String FEED_LATEST_ARTICLES = "http://pub.newsportal.example/dyn/do/iphone?item=n&type=a";
	public static final String FEED_LATEST_BLOGS = "http://pub.newsportal.example/dyn/do/iphone?item=n&type=b";
	public static final String FEED_LATEST_VIDEO = "http://pub.newsportal.example/dyn/do/iphone?item=n&type=v";
	public static final String FEED_LATEST_PROGRAMS = "http://pub.newsportal.example/dyn/do/iphone?item=n&type=o";
	/**
	 * Ends with an empty search= parameter, so the query text is concatenated straight onto it and
	 * any URL encoding has to happen before that.
	 */
	public static final String FEED_SEARCH = "http://api.newsportal.example/articles/nyhetene/?images=e&search=";

	// C2DM Push notification
	public static final String GOOGLE_PUSH_SENDER = "YOUR_PUSH_SENDER_ID";
	
	public static final String PUSH_TITLE = "Nyhetsvarsel:";

	// Android ID shared by many devices; not usable as a unique device id
	public static final String PUSH_EMULATOR_UDID = "9774d56d682e549c";
	
	/**
	 * %1s to %4s are width-1 conversions, not argument indexes, so arguments fill them in order:
	 * type, appid, deviceid, udid; a width of 1 only pads an empty value to a single space.
	 */
	public static final String PUSH_TV2_SERVICE_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=%1s&version=2&appid=%2s&deviceid=%3s&udid=%4s&udidtype=AndroidId";
	public static final String PUSH_TV2_APP_ID = "no.tv2.tv2nyhetene.android";
	/**
	 * Formatted once at class initialisation, so it already carries PUSH_TV2_APP_ID and needs no
	 * further arguments.
	 */
	public static final String PUSH_LISTAPPSUB_URL = String.format("http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=listappsub&version=2&appid=%s", PUSH_TV2_APP_ID);
	public static final String PUSH_LIST_USERSUBSCRIPTION_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=listusersub&version=2&appid=%s&deviceid=%s&udid=%s&udidtype=AndroidId";
	public static final String PUSH_CREATE_SUBSCRIPTION_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=createsub&version=2&productid=%s&deviceid=%s&udid=%s&udidtype=AndroidId";
	/**
	 * Argument order here is appid, productid, subscriptionid, deviceid, udid, while the
	 * add-notification template below puts deviceid second; each caller must match its own
	 * template.
	 */
	public static final String PUSH_REMOVE_NOTIFICATION_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=removenotification&version=2&appid=%s&productid=%s&subscriptionid=%s&deviceid=%s&udid=%s&udidtype=AndroidId";
	public static final String PUSH_ADD_NOTIFICATION_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=addnotification&version=2&appid=%s&deviceid=%s&productid=%s&subscriptionid=%s&udid=%s&udidtype=AndroidId";
	public static final String PUSH_ADD_DEFAULT_NOTIFICATION_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=adddefaultnotification&version=2&appid=%s&deviceid=%s&udid=%s&udidtype=AndroidId";
	public static final String PUSH_REMOVE_DEFAULT_NOTIFICATION_URL = "http://mob.newsportal.example/MobileMessaging-war/androidsubscription?type=removedefaultnotification&version=2&appid=%s&deviceid=%s&udid=%s&udidtype=AndroidId";

	public static final boolean DEBUG_MODE = false;
}
