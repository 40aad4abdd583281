package com.telnovex.view;

/**
 * Holds the flag NewHome sets when its first page is selected.
 */
public class SlideMenu {
	public static boolean isfirst;
}
