// Host support for Robolectric: ActivityGroup runs its real code, so its LocalActivityManager
// starts the tab activities.
package no.tv2.android.standin;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

@Implements(ActivityGroup.class)
public class HostedActivityGroupShadow extends HostedActivityShadow {
}
