/* The host's part (Robolectric): lets the real TabHost.TabSpec run. */
package com.telnovex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}
