// Host support for Robolectric: TabActivity runs its real code and hands out its real TabHost.
package no.tv2.android.standin;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class HostedTabActivityShadow extends HostedActivityGroupShadow {
}
