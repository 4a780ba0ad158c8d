/*
 * ArrayAdapter that draws each SocialItem as a row from the "cell" layout, with its text in the
 * given typeface, its image and its background colour. A new row view gets a ViewHolder stored in
 * its tag, so a recycled view skips the view lookups and the font setup.
 */
package it.belnovia.mysharelibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter for share list
 */

public class ShareListAdapter extends ArrayAdapter<SocialItem> {

    /**
     * Used only to look up resources by name in this context's package.
     */
    private Context mActivity;
    private Typeface mFont=null;

    public ShareListAdapter(Context context, int textViewResourceId, List<SocialItem> objects, Typeface p_font) {
        super(context, textViewResourceId, objects);
        mFont=p_font;
        mActivity=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getViewStatic(position, convertView, parent);
    }

    public View getViewStatic(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Fresh row: inflate, find the views once, and apply the font once, since recycled rows
        // keep it.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mActivity.getResources().getIdentifier("cell" ,"layout", mActivity.getPackageName()), null);
            viewHolder = new ViewHolder();
            viewHolder.testo = (TextView) convertView.findViewById(mActivity.getResources().getIdentifier("testo" ,"id", mActivity.getPackageName()));
            viewHolder.testo.setTypeface(mFont);
            viewHolder.img = (ImageView) convertView.findViewById(mActivity.getResources().getIdentifier("image","id",mActivity.getPackageName()));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SocialItem item = getItem(position);
        // parseColor accepts forms such as "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on any other text.
        convertView.setBackgroundColor(Color.parseColor(item.getSocialBackColor()));
        viewHolder.img.setImageResource(item.getSocialImageId());
        viewHolder.testo.setText(item.getSocialText());
        // All three values are set on every call, so a recycled row never shows the previous
        // item's colour, image or text.
        return convertView;
    }

    private class ViewHolder {

        public TextView testo;
        public ImageView img;
    }

}
