/*
 * Draws side menu rows from the SideMenuItem entries held by the ArrayAdapter: an icon glyph in a
 * Font Awesome face, the item text in Quantico, and a counter badge only when the item's count is
 * positive. Rows are recycled through a ViewHolder that also keeps the two typefaces.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.applications.sosalarmhouse.data.SideMenuItem;
import it.belnovia.common.utils.PreferenceStore;

import java.util.ArrayList;

public class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {

	private Context cont = null;
	private Activity _ctx;
	private PreferenceStore mPS;

	/**
	 * menu and tipo go to ArrayAdapter as layout and text field ids, but getView inflates
	 * sidemenu_list_item itself.
	 */
	public SideMenuAdapter(Context context, int menu, int tipo, ArrayList<SideMenuItem> objects) {

		super(context, menu, tipo, objects);
		cont = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getViewStatic(position, convertView, parent);
	}

	public View getViewStatic(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.sidemenu_list_item, null);
			viewHolder = new ViewHolder();

			// Typefaces are read from assets only when a row is inflated; recycled rows reuse the
			// ones kept in their holder.
			viewHolder.fontAwe = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
			viewHolder.fontQuantico = Typeface.createFromAsset(getContext().getAssets(), "fonts/Quantico-Regular.otf");

			viewHolder.colonna1 = (TextView) convertView.findViewById(R.id.txt_menu_colonna_1);
			viewHolder.colonna1.setTypeface(viewHolder.fontAwe);
			viewHolder.colonna2 = (TextView) convertView.findViewById(R.id.txt_menu_colonna_2);
			viewHolder.colonna2.setTypeface(viewHolder.fontQuantico);
			viewHolder.colonna3 = (TextView) convertView.findViewById(R.id.txt_menu_colonna_3);
			viewHolder.colonna3.setTypeface(viewHolder.fontQuantico);
			// The badge starts hidden; the binding below decides per item.
			viewHolder.colonna3.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		SideMenuItem menusItem = getItem(position);
		viewHolder.colonna1.setTypeface(viewHolder.fontAwe);
		viewHolder.colonna2.setTypeface(viewHolder.fontQuantico);
		viewHolder.colonna1.setText(menusItem.getIcona());
		viewHolder.colonna2.setText(menusItem.GetTesto());
		// A counter of 3 shows the badge with the text 3; zero or below hides it, which a recycled
		// row needs so an old number does not stay visible.
		if (menusItem.getContatore() > 0) {
			viewHolder.colonna3.setTypeface(viewHolder.fontQuantico);
			viewHolder.colonna3.setVisibility(View.VISIBLE);
			viewHolder.colonna3.setText(String.format("%d", menusItem.getContatore()));
		} else {
			viewHolder.colonna3.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView colonna1;
		public TextView colonna2;
		public TextView colonna3;
		public Typeface fontAwe;
		public Typeface fontQuantico;

	}
}
