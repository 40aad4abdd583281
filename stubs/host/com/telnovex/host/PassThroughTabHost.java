/* The host's part (Robolectric): lets the real TabHost run, where Robolectric's own shadow only records tabs. */
package com.telnovex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}
