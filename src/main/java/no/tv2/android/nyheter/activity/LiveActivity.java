package no.tv2.android.nyheter.activity;

import android.app.Activity;

/**
 * Content of MainActivity's live tab. The tab is never shown: choosing it opens the player and
 * switches back to home.
 */
public class LiveActivity extends Activity {
}
