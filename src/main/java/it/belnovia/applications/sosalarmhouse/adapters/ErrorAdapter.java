/*
 * Shows error messages, one string per row, in the simple_list_row_with_image layout, with the
 * text in the typeface given to the constructor and the image view hidden. The textViewResourceId
 * goes only to ArrayAdapter, because getView hands every row to getViewStatic, which uses its own
 * layout.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.R;

import java.util.List;

public class ErrorAdapter extends ArrayAdapter<String>{
	
	private Typeface mFont;

	public ErrorAdapter(Context context, int textViewResourceId,
			List<String> objects, Typeface p_font) {
		super(context, textViewResourceId, objects);
		mFont=p_font;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return getViewStatic(position, convertView, parent);
		
	}	
	
	public View getViewStatic(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// The typeface and the hidden image are set only when a row is inflated. Recycled rows
		// keep them, so only the text changes per position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
			convertView = inflater.inflate(R.layout.simple_list_row_with_image, null);
			viewHolder = new ViewHolder();
			viewHolder.riga1 = (TextView) convertView
					.findViewById(R.id.Descrizione);
			viewHolder.riga1.setTypeface(mFont);		
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.imgImage);
			viewHolder.img.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String messaggio =getItem(position);
				
			// The image stays GONE from inflation, so this icon is set but not visible.
			viewHolder.img.setImageResource(R.drawable.redcross);
			viewHolder.riga1.setText(messaggio);
			
		
		return convertView;

	}
		
	private class ViewHolder {
		public TextView riga1;
		public ImageView img;
	}

}
