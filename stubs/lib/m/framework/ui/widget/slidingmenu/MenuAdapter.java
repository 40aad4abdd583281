/* Stand-in for the ShareSDK demo framework's MenuAdapter (not rebuilt): keeps group titles; the stand-in menu shows no items. */
package m.framework.ui.widget.slidingmenu;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class MenuAdapter {
	private final SparseArray<String> titles = new SparseArray<String>();

	public MenuAdapter(SlidingMenu menu) {
	}

	public abstract View getGroupView(int position, ViewGroup parent);

	public abstract View getItemView(SlidingMenuItem item, ViewGroup parent);

	public String getTitle(int position) {
		return titles.get(position);
	}

	public void setGroup(int id, String title) {
		titles.put(id, title);
	}

	public void setItem(int group, SlidingMenuItem item) {
	}
}
