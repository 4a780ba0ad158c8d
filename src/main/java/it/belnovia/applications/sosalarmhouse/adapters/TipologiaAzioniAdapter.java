/*
 * Supplies a list view with action-type rows, each showing a circle icon and the type's
 * description in the activity's typographic font. The rows come from one list that the setters
 * either replace or extend, and each setter tells the view to redraw afterwards. Row views are
 * recycled through a small holder, so the view lookups run only once per inflated row.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.tipologia_azione;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TipologiaAzioniAdapter extends BaseAdapter {
    Context context;
    /**
     * Backing list read by getCount, getItem and getView. The replace paths swap in a new list
     * object instead of clearing this one, so a reference taken earlier from getListaTipi stops
     * following the adapter.
     */
    ArrayList<tipologia_azione> listaTipi;
    IGenericActivity mActivity;
    int mode;
    String criterio;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public TipologiaAzioniAdapter(Context context, IGenericActivity p_act) {
        this.context = context;
        mActivity = p_act;
        listaTipi = new ArrayList<>();
        criterio = "";
    }

    @Override
    public int getCount() {
        return listaTipi.size();
    }

    @Override
    public Object getItem(int position) {
        return listaTipi.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflation and holder setup run only for a new row; a recycled row brings its holder
            // back through the view tag.
            LayoutInflater inflater = (LayoutInflater) mActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.warning_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.riga1 = (TextView) convertView.findViewById(R.id.Descrizione);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.imgImage);
            viewHolder.img.setImageDrawable(mActivity.getContext().getResources().getDrawable(R.drawable.ic_circle));
            convertView.setTag(viewHolder);
        } else viewHolder = (ViewHolder) convertView.getTag();

        // getItem reads the list directly, so a position outside 0..getCount()-1 throws.
        tipologia_azione ta = (tipologia_azione) this.getItem(position);

        String language = Locale.getDefault().getLanguage();

        viewHolder.img.setVisibility(View.VISIBLE);
        // The icon is set and shown on every bind, not only at inflation, so a recycled row always
        // ends up with the circle visible.
        viewHolder.img.setImageDrawable(mActivity.getContext().getResources().getDrawable(R.drawable.ic_circle));

        viewHolder.riga1.setText(ta.getDescrizione_tipologia());
        viewHolder.riga1.setTypeface(mActivity.getTypographicFont());
        return convertView;
    }

    public void setListaTipi(List<tipologia_azione> p_tipi) {
        listaTipi = new ArrayList<>();
        addTipi(p_tipi, true);
        notifyDataSetChanged();
    }

    public ArrayList<tipologia_azione> getListaTipi() {
        return listaTipi;
    }

    public void addTipi(List<tipologia_azione> p_tipi) {
        addTipi(p_tipi, false);
        notifyDataSetChanged();
    }

    /**
     * With resetFilter true, the list is replaced by one holding only p_tipi; otherwise p_tipi is
     * appended, duplicates included. For example, two types added with false onto three existing
     * ones give five rows.
     */
    public void addTipi(List<tipologia_azione> p_tipi, boolean resetFilter) {
        if (resetFilter)
            listaTipi = new ArrayList<>();
        listaTipi.addAll(p_tipi);
        notifyDataSetChanged();
    }

    public void addTipo(tipologia_azione p_tipo) {
        addTipo(p_tipo, false);
        notifyDataSetChanged();
    }

    public void addTipo(tipologia_azione p_tipo, boolean resetFilter) {
        if (resetFilter)
            listaTipi = new ArrayList<>();
        listaTipi.add(p_tipo);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to p_tipo; when none matches, the list is unchanged but
     * the view is still told to redraw.
     */
    public void removeTipo(tipologia_azione p_tipo) {
        listaTipi.remove(p_tipo);
        notifyDataSetChanged();
    }

    public void updateListaTipi(ArrayList<tipologia_azione> p_tipi) {
        addTipi(p_tipi, true);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView riga1;
        public ImageView img;
    }
}
