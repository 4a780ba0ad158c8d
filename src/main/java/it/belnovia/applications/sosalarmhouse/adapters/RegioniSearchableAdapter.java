/*
 * Backs a filterable Android list of Regione items, one row per item showing its state name. Three
 * lists share the work: listaRegioniOrig holds every item and is what adds, removes, Contains and
 * the filter read; listaRegioni is what getCount, getItem and getView serve; and
 * listaRegioniFiltrata holds the last filter match. FilterRegioni computes matches on the filter's
 * worker thread and swaps listaRegioni in publishResults. getView casts the activity to
 * LoaderActivity for its font, so the adapter must be built with one.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.LoaderActivity;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.datamodel.Regione;

import java.util.ArrayList;
import java.util.List;

public class RegioniSearchableAdapter extends BaseAdapter implements Filterable {

    /**
     * Rows on screen. Items added without a reset go only into listaRegioniOrig and stay hidden
     * until a reset or the next filter pass.
     */
    ArrayList<Regione> listaRegioni;
    ArrayList<Regione> listaRegioniFiltrata;
    ArrayList<Regione> listaRegioniOrig;
    Context context;
    Activity mActivity;
    String criterio;

    int mode;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Exact, case-sensitive comparison of state names over the full list, not only the visible
     * rows; an empty list gives false.
     */
    public Boolean Contains(String p_to_search) {
        Boolean toRet = false;
        for (Regione regi : listaRegioniOrig) {
            if (regi.GetStateName().equals(p_to_search)) {
                toRet = true;
                break;
            }
        }
        return toRet;
    }
    /**
     * All lists start empty, so nothing is shown until setListaRegioni or an add with a reset
     * runs.
     */
    public RegioniSearchableAdapter(Context context, Activity p_act) {
        this.context = context;
        mActivity = p_act;
        listaRegioni = new ArrayList<Regione>();
        listaRegioniOrig = new ArrayList<Regione>();
        listaRegioniFiltrata = new ArrayList<Regione>();
        criterio = "";
    }

    public int getCount() {
        return listaRegioni.size();
    }

    public Object getItem(int position) {
        return listaRegioni.get(position);
    }

    /**
     * The id is the row's position in the current visible list, so the same item gets a different
     * id after the filter changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_list_row_with_image, parent,
                    false);
            // well set up the ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.txtDescrizione = (TextView) convertView.findViewById(R.id.Descrizione);

            // store the holder with the view.
            convertView.setTag(viewHolder);

        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // object item based on the position
        Regione regio = listaRegioni.get(position);

        // Throws ClassCastException if the activity passed to the constructor is not a
        // LoaderActivity.
        viewHolder.txtDescrizione.setTypeface(   ((LoaderActivity)mActivity).mQuanticoFace);
        viewHolder.txtDescrizione.setText(regio.GetStateName());
        return convertView;
    }

    private static class ViewHolder {
        public TextView txtSigla;
        public TextView txtDescrizione;
    }

    /**
     * Starts listaRegioniOrig over, then resets both derived lists to copies of it, so any
     * filtered view is dropped and the list shows exactly the new items.
     */
    public void setListaRegioni(List<Regione> p_regioni) {
        listaRegioniOrig = new ArrayList<Regione>();
        addRegioni(p_regioni, true);
        this.notifyDataSetChanged();
    }
    public void addRegioni(List<Regione> p_regioni) {
        addRegioni(p_regioni, false);
        this.notifyDataSetChanged();
    }

    public void addRegioni(List<Regione> p_regioni, boolean resetFilter) {
        listaRegioniOrig.addAll(p_regioni);
        if (resetFilter) {
            listaRegioni = new ArrayList<Regione>();
            listaRegioniFiltrata = new ArrayList<Regione>();
            listaRegioni.addAll(listaRegioniOrig);
            listaRegioniFiltrata.addAll(listaRegioniOrig);
        }
        this.notifyDataSetChanged();
    }

    public void addRegione(Regione p_regione) {
        addRegione(p_regione, false);
        this.notifyDataSetChanged();
    }

    public void addRegione(Regione p_regione, boolean resetFilter) {
        listaRegioniOrig.add(p_regione);
        if (resetFilter) {
            listaRegioni = new ArrayList<Regione>();
            listaRegioniFiltrata = new ArrayList<Regione>();
            listaRegioni.addAll(listaRegioniOrig);
            listaRegioniFiltrata.addAll(listaRegioniOrig);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes the first equal element from each of the three lists.
     */
    public void removeRegione(Regione p_regione) {
        listaRegioni.remove(p_regione);
        listaRegioniOrig.remove(p_regione);
        listaRegioniFiltrata.remove(p_regione);
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setListaRegioni it keeps listaRegioniOrig, so the new items are appended and the
     * visible list is reset to old plus new.
     */
    public void updateListaRegioni(ArrayList<Regione> p_regioni) {
        addRegioni(p_regioni, true);
        this.notifyDataSetChanged();
    }
    FilterRegioni filterRegioni = new FilterRegioni();

    public Filter getFilter() {
        return filterRegioni;
    }

    public class FilterRegioni extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults Result = new FilterResults();
            // Empty text returns listaRegioniOrig itself rather than a copy.
            if (constraint.length() == 0) {
                Result.values = listaRegioniOrig;
                Result.count = listaRegioniOrig.size();
                return Result;
            } else {
                listaRegioniFiltrata = new ArrayList<Regione>();
                // Both sides are lowercased and matched anywhere in the name, so the text LaZ
                // matches the name Lazio.
                String filterString = constraint.toString().toLowerCase();
                String strFiltra = "";
                for (int i = 0; i < listaRegioniOrig.size(); i++) {
                    Regione regio = listaRegioniOrig.get(i);
                    strFiltra = regio.GetStateName();
                    if (strFiltra.toLowerCase().contains(filterString))
                        listaRegioniFiltrata.add(regio);
                }
                Result.values = listaRegioniFiltrata;
                Result.count = listaRegioniFiltrata.size();
                return Result;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            if (results.values != null) {
                // The result list is kept as is, not copied: after an empty-text pass listaRegioni
                // is the same object as listaRegioniOrig, otherwise the same object as
                // listaRegioniFiltrata.
                listaRegioni = (ArrayList<Regione>) results.values;
            } else {
                listaRegioni = new ArrayList<Regione>();
            }
            // With no matches the adapter is invalidated rather than just changed, telling the
            // list its data is no longer valid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }

        @Override
        public String convertResultToString(Object resultValue) {
            // An auto-complete view uses this to put the chosen item's state name into its text
            // field.
            Regione regio = (Regione) resultValue;
            return regio.GetStateName();
        }

    }

}
