package no.tv2.android.lib.util;

/**
 * Library-wide constants: LOG_TAG gates Utils.log, and SUMO_API_PREFIX starts every Video request
 * URL.
 */
public class Constants {
	/**
	 * Debug mode flag.
	 */
	public static final boolean DEBUG_MODE = false;
	
    /**
     * TV2 Log Tag.
     */
    public static final String LOG_TAG = "tv2lib";
	
	/**
	 * TV2 web API Prefix
	 */
	public static final String SUMO_API_PREFIX="https://webtv.tv2.no/api/";

	/**
	 * Override parameter for the mobile forward check.
	 */
	public static final String MOBILE_FORWARD_OVERRIDE_PARAMETER = "ignoremobilecheck=true";

}
