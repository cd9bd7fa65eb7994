// Host support for Robolectric: TabHost runs its real code, so choosing a tab starts its activity.
package no.tv2.android.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class HostedTabHostShadow extends ShadowViewGroup {
}
