/* The host's part (Robolectric): lets the real TabActivity find its TabHost. */
package com.telnovex.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class PassThroughTabActivity extends ShadowActivityGroup {
}
