/*
 * Shows tipo_warning entries in a plain list, one row per entry with its description in the
 * activity's typographic font and a circle icon. The list is held directly with no filtering; the
 * resetFilter flag on the add methods only decides whether the current list is cleared first.
 * Inflation, drawables and fonts all come from the IGenericActivity given to the constructor.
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
import it.belnovia.common.datamodel.tipo_warning;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TipoWarningAdapter extends BaseAdapter {

    /**
     * getListaTipi returns this live object, so changes a caller makes to it show up after the
     * next notify.
     */
    ArrayList<tipo_warning> listaTipi;
    Context context;
    IGenericActivity mActivity;
    String criterio;

    int mode;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public TipoWarningAdapter(Context context, IGenericActivity p_act) {
        this.context = context;
        mActivity = p_act;
        listaTipi = new ArrayList<tipo_warning>();
        criterio = "";
    }

    public int getCount() {
        return listaTipi.size();
    }

    public Object getItem(int position) {
        return listaTipi.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Views are inflated with the activity's context; a recycled row reuses its ViewHolder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.warning_list_item, null);
            // well set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.riga1 = (TextView) convertView
                    .findViewById(R.id.Descrizione);
            viewHolder.img = (ImageView) convertView
                    .findViewById(R.id.imgImage);
            viewHolder.img.setImageDrawable(mActivity
                        .getContext().getResources()
                        .getDrawable(R.drawable.ic_circle));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        tipo_warning tw = (tipo_warning) getItem(position);
        Locale.getDefault().getLanguage();

        // Visibility and image are set again on each bind so a recycled row always shows the
        // circle.
        viewHolder.img.setVisibility(View.VISIBLE);
        viewHolder.img.setImageDrawable(mActivity
                    .getContext().getResources()
                    .getDrawable(R.drawable.ic_circle));

        viewHolder.riga1.setText(tw.getDescrizione_tipo());

        viewHolder.riga1.setTypeface(mActivity.getTypographicFont());
        return convertView;
    }

    /**
     * addTipi with a reset replaces the list again, so the result holds exactly p_tipi.
     */
    public void setListaTipi(List<tipo_warning> p_tipi) {
        listaTipi = new ArrayList<tipo_warning>();
        addTipi(p_tipi, true);
        this.notifyDataSetChanged();
    }

    public ArrayList<tipo_warning> getListaTipi() {
        return listaTipi;
    }

    public void addTipi(List<tipo_warning> p_tipi) {
        addTipi(p_tipi, false);
        this.notifyDataSetChanged();
    }

    /**
     * With resetFilter the list starts over; without it items are appended and duplicates are
     * kept.
     */
    public void addTipi(List<tipo_warning> p_tipi, boolean resetFilter) {
        if (resetFilter) {
            listaTipi = new ArrayList<tipo_warning>();
        }
        listaTipi.addAll(p_tipi);
        this.notifyDataSetChanged();
    }

    /**
     * Exact, case-sensitive match on the description over the whole list; an empty list gives
     * false.
     */
    public Boolean Contains(String p_to_search) {
        Boolean toRet = false;
        for (tipo_warning tipo : listaTipi) {
            if (tipo.getDescrizione_tipo().equals(p_to_search)) {
                toRet = true;
                break;
            }
        }
        return toRet;
    }

    public void addTipo(tipo_warning p_tipo) {
        addTipo(p_tipo, false);
        this.notifyDataSetChanged();
    }

    /**
     * With resetFilter the list ends up holding only p_tipo.
     */
    public void addTipo(tipo_warning p_tipo, boolean resetFilter) {
        if (resetFilter) {
            listaTipi = new ArrayList<tipo_warning>();

        }
        listaTipi.add(p_tipo);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to p_tipo.
     */
    public void removeTipo(tipo_warning p_tipo) {
        listaTipi.remove(p_tipo);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the whole list, unlike the one-argument addTipi, which appends.
     */
    public void updateListaTipi(ArrayList<tipo_warning> p_tipi) {
        addTipi(p_tipi, true);
        this.notifyDataSetChanged();

    }

    private class ViewHolder {
        public TextView riga1;
        public ImageView img;

    }
}
