package it.belnovia.applications.sosalarmhouse;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * MainActivity's navigation drawer: the side menu slides in from the start edge. Returned by
 * MainActivity.getDrawer().
 */
public class SideMenuDrawerLayout extends DrawerLayout {

	public SideMenuDrawerLayout(Context context) {
		super(context);
	}

	public SideMenuDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideMenuDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * True while the side menu is open; the alarm buttons ignore taps then.
	 */
	public boolean isDrawerOpen() {
		return isDrawerOpen(Gravity.START);
	}
}
