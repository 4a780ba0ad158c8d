/*
 * Lists countries by name, with a case-insensitive search over the names. Like the places adapter,
 * it keeps the full list, the last search result and the shown list, and the view reads only the
 * shown list. Each row shows only the country name, in the Quantico face taken from the activity,
 * which must be a LoaderActivity. Contains looks in the full list, while getIDNazione looks only
 * at what is shown.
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
import it.belnovia.common.datamodel.Nazione;

import java.util.ArrayList;
import java.util.List;

public class NazioniSearchableAdapter extends BaseAdapter
                                            implements Filterable {

    Context context;
    Activity mActivity;

    // We have a arraylist of nations to show
	ArrayList<Nazione> listaNazioni;
	int mode;

    FilterNazioni filterNazioni = new FilterNazioni();

    // Tiene traccia del filtro applicato per la ricerca delle nazioni
    String criterio;
    ArrayList<Nazione> listaNazioniOrig;
    ArrayList<Nazione> listaNazioniFiltrata;

    @Override
    public void notifyDataSetChanged() { super.notifyDataSetChanged(); }

    // Table row items
    private static class ViewHolder {
        public TextView txtSigla;
        public TextView txtDescrizione;
    }

    // Constructor
    public NazioniSearchableAdapter(Context context, Activity p_act){
        super();
        this.context = context;
        mActivity = p_act;
        this.listaNazioni = new ArrayList<Nazione>();
        this.listaNazioniOrig = new ArrayList<Nazione>();
        this.listaNazioniFiltrata = new ArrayList<Nazione>();
        criterio = "";
    }

	@Override
	public int getCount() {
		return this.listaNazioni.size();
	}

	@Override
	public Object getItem(int position) {
		return this.listaNazioni.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
                                               (Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder viewHolder;
        // check if the view already exists
        // if so, no need to inflate and findViewById again!
        if (convertView == null) {

            // Inflate the custom row layout from your XML.
            convertView = inflater.inflate(R.layout.simple_list_row_with_image, parent,
                    false);

            viewHolder = new ViewHolder();
            // Get the text view from the custom row layout
            viewHolder.txtDescrizione =
                    (TextView)convertView.findViewById(R.id.Descrizione);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Get the current nation
        Nazione nazi = this.listaNazioni.get(position);

        // Cast to LoaderActivity for its mQuanticoFace field; any other activity fails here with
        // ClassCastException.
        viewHolder.txtDescrizione
                .setTypeface(((LoaderActivity)mActivity).mQuanticoFace);

        viewHolder.txtDescrizione.setText(nazi.GetCountryName());

        return convertView;
    }

    // ------------------------------------------------
    // Definizione interfaccia
    //

    public void setListaNazioni(List<Nazione> p_nazioni) {
        // Clears the full list first, so this replaces the countries. Passing true then makes the
        // shown list match the new set and drops any search.
        this.listaNazioniOrig = new ArrayList<>();
        addNazioni(p_nazioni, true);
        notifyDataSetChanged();
    }

    /**
     * Returns the live full list, not a copy.
     */
    public ArrayList<Nazione> getListaNazioni() {
        return listaNazioniOrig;
    }

    /**
     * Appends to the full list only; the shown list changes only after a reset or the next search.
     */
    public void addNazioni(List<Nazione> p_nazioni) {
        addNazioni(p_nazioni, false);
        notifyDataSetChanged();
    }

    /**
     * Exact, case-sensitive name match over the shown list only. It returns null when nothing
     * matches, including for a country hidden by the current search.
     */
    public String getIDNazione(String p_nazione) {
        String toRet = null;
        for (Nazione nazi : this.listaNazioni) {
            if (nazi.GetCountryName().equals(p_nazione)) {
                toRet = nazi.GetCountryID();
                break;
            }
        }
        return toRet;
    }

    public void addNazioni(List<Nazione> p_nazioni, boolean resetFilter) {

        this.listaNazioniOrig.addAll(p_nazioni);

        if (resetFilter) {
            this.listaNazioni = new ArrayList<>();
            this.listaNazioniFiltrata = new ArrayList<>();
            // Le nazioni passate devono diventare il contenuto in uscita, essendo tutte valide
            this.listaNazioni.addAll(listaNazioniOrig);
            this.listaNazioniFiltrata.addAll(listaNazioniOrig);

        }

        notifyDataSetChanged();
    }

    /**
     * Exact, case-sensitive match over the full list, so the current search does not affect the
     * answer.
     */
    public Boolean Contains(String p_to_search) {
        Boolean toRet = false;
        for (Nazione nazi : listaNazioniOrig) {
            if (nazi.GetCountryName().equals(p_to_search)) {
                toRet = true;
                break;
            }
        }
        return toRet;
    }

    public void addNazione(Nazione p_nazione) {
        addNazione(p_nazione, false);
        notifyDataSetChanged();
    }

    public void addNazione(Nazione p_nazione, boolean resetFilter) {

        // Without reset only the full list grows; with reset the shown and filtered lists are
        // rebuilt from it.
        this.listaNazioniOrig.add(p_nazione);

        if (resetFilter) {
            this.listaNazioni = new ArrayList<>();
            this.listaNazioniFiltrata = new ArrayList<>();
            // Le nazioni passate devono diventare il contenuto in uscita, essendo tutte valide
            this.listaNazioni.addAll(listaNazioniOrig);
            this.listaNazioniFiltrata.addAll(listaNazioniOrig);

        }

        notifyDataSetChanged();
    }

    /**
     * Removes the country by equals from each of the three lists; a list without it is left as it
     * is.
     */
    public void removeNazione(Nazione p_nazione) {

        this.listaNazioni.remove(p_nazione);
        this.listaNazioniOrig.remove(p_nazione);
        this.listaNazioniFiltrata.remove(p_nazione);
        notifyDataSetChanged();
    }

    /**
     * Appends the given countries to the full list, then shows the whole list again without the
     * search.
     */
    public void updateListaNazioni(ArrayList<Nazione> p_nazioni) {
        addNazioni(p_nazioni, true);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        return filterNazioni;
    }

    // Filtra le nazioni per nome
    public class FilterNazioni extends Filter {

        /**
         * Runs on a worker thread. An empty query returns the full list; otherwise the countries
         * whose name contains the query, ignoring case, are kept. For example, "ita" matches
         * "Italia" and "Mauritania".
         */
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            Filter.FilterResults Result = new Filter.FilterResults();

            if (constraint.length() == 0) {
                Result.values = listaNazioniOrig;
                Result.count = listaNazioniOrig.size();
            } else {
                listaNazioniFiltrata = new ArrayList<>();

                String filterString = constraint.toString().toLowerCase();

                Nazione nazi;

                String strFiltra;
                for (int i = 0; i < listaNazioniOrig.size(); i++) {

                    nazi =  listaNazioniOrig.get(i);
                    strFiltra = nazi.GetCountryName();

                    if (strFiltra.toLowerCase().contains(filterString)) {

                        listaNazioniFiltrata.add(nazi);
                    }
                }

                Result.values = listaNazioniFiltrata;
                Result.count = listaNazioniFiltrata.size();
            }

            return Result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            if (results.values != null) {
                // The shown list becomes the result list object itself. After an empty query that
                // object is listaNazioniOrig, so later additions to the full list also appear in
                // the shown list.
                listaNazioni = (ArrayList<Nazione>) results.values;
            }
            else {
                listaNazioni = new ArrayList<>();
            }
            // Zero matches invalidates the data instead of signalling a change.
            if (results.count > 0) {

                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

        @Override
        public String convertResultToString(Object resultValue) {
            // A chosen result is turned into text as the country name.
            Nazione nazi = (Nazione) resultValue;
            return nazi.GetCountryName();
        }
    }
}
