/* Stand-in for the ShareSDK demo framework's SlidingMenuItem (not rebuilt): one menu entry. */
package m.framework.ui.widget.slidingmenu;

public class SlidingMenuItem {
	public int id;
	public Object body;
}
