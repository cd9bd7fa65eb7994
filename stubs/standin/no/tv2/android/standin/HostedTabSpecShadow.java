// Host support for Robolectric: TabHost.TabSpec runs its real code.
package no.tv2.android.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class HostedTabSpecShadow {
}
