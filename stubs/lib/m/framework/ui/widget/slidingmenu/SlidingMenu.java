/* Stand-in for the ShareSDK demo framework's SlidingMenu widget (not rebuilt): a plain view that menu pages and adapters are built on. */
package m.framework.ui.widget.slidingmenu;

import android.content.Context;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public SlidingMenu(Context context) {
		super(context);
	}
}
