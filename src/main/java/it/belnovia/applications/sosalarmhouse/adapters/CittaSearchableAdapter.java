/*
 * Backs a searchable city list. listaCittaOrig holds every city added, listaCitta is what the rows
 * show, and the inner FilterCitta narrows the shown list by a case-insensitive substring match on
 * the city name. Adding cities grows only the original list unless a reset is asked for, in which
 * case the shown and filtered lists are rebuilt from it. The filter computes matches in
 * performFiltering, then publishResults swaps the shown list and refreshes the view, and getFilter
 * hands out that single filter instance. Contains looks for an exact name among all added cities,
 * whatever the current filter.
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
import it.belnovia.common.datamodel.Citta;

import java.util.ArrayList;
import java.util.List;

public class CittaSearchableAdapter extends BaseAdapter implements Filterable
{
	int mode;
	Context context;
	ArrayList<Citta> listaCitta;
	/**
	 * Every city added and not removed. It is the source both for resets and for each filter pass.
	 */
	ArrayList<Citta> listaCittaOrig;
	/**
	 * Result of the last non-empty filter pass, and also rebuilt as a full copy on every reset.
	 */
	ArrayList<Citta> listaCittaFiltrata;
	String criterio;	
	
	FilterCitta filterCitta=new FilterCitta();
	Activity mActivity;
	public CittaSearchableAdapter(Context context, Activity p_act)
	{
		this.context = context;
		mActivity = p_act;
		listaCitta = new ArrayList<Citta>();
		listaCittaOrig = new ArrayList<Citta>();
		listaCittaFiltrata =new ArrayList<Citta>();
		criterio = "";
	}
	
	

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return listaCitta.size();
	}

	@Override
	public Object getItem(int position) {
		return listaCitta.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_list_row_with_image, parent, false);
			viewHolder = new ViewHolder();			
			viewHolder.txtDescrizione = (TextView) convertView
				.findViewById(R.id.Descrizione);			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Citta citta = listaCitta.get(position);
		// The activity passed to the constructor must be a LoaderActivity, because its
		// mQuanticoFace typeface is read here.
		viewHolder.txtDescrizione.setTypeface(((LoaderActivity)mActivity).mQuanticoFace);
		viewHolder.txtDescrizione.setText(citta.GetCityName());
		
			
		
			
		return convertView;

	}
	
	 public void setListaCitta(List<Citta> p_Citta)
	 {
		 // The original list is cleared first, so after the reset the rows hold exactly p_Citta.
		 listaCittaOrig=new ArrayList<Citta>();
		 addCitta(p_Citta,true);		 
		 notifyDataSetChanged();
	 }

	
	public void addCitta(List<Citta> p_Citta)
	{
		addCitta(p_Citta,false);		 
		notifyDataSetChanged();
	}
	
	/**
	 * With resetFilter false the new cities go only into listaCittaOrig, and the rows stay as they
	 * are until a reset or the next filter pass. For example, with 3 of 10 cities shown, adding 2
	 * still leaves 3 shown, and a reset then shows all 12.
	 */
	public void addCitta(List<Citta> p_Citta, boolean resetFilter)
	{

		listaCittaOrig.addAll(p_Citta);
		if(resetFilter==true){
			listaCitta =new ArrayList<Citta>();
			listaCittaFiltrata =new ArrayList<Citta>();
			listaCitta.addAll(listaCittaOrig);
			listaCittaFiltrata.addAll(listaCittaOrig);
		 }
		 notifyDataSetChanged();
		
	}
	
	public void addCitta(Citta p_Citta)
	{
		addCitta(p_Citta,false);
		notifyDataSetChanged();
	}
	
	/**
	 * Single-city form of the same rule: without a reset, the rows do not change.
	 */
	public void addCitta(Citta p_Citta, boolean resetFilter)
	{
		
		listaCittaOrig.add(p_Citta);
		if(resetFilter==true){
			listaCitta =new ArrayList<Citta>();
			listaCittaFiltrata =new ArrayList<Citta>();
			listaCitta.addAll(listaCittaOrig);
			listaCittaFiltrata.addAll(listaCittaOrig);
		 }
		 notifyDataSetChanged();
		
	}
	
	public void removeCitta(Citta p_Citta)
	{
		// The city is taken out of all three lists, so neither a reset nor a later filter pass
		// brings it back.
		listaCitta.remove(p_Citta);
		listaCittaOrig.remove(p_Citta);		
		listaCittaFiltrata.remove(p_Citta);
		notifyDataSetChanged();
	}
	
	public void updateListaCitta(ArrayList<Citta> p_Citta)
	{
		addCitta(p_Citta,true);
		notifyDataSetChanged();
	}	

	public class FilterCitta extends Filter
	{



		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults Result = new FilterResults();
            // Se il vincolo (searchstring) e' vuoto restituisco la lista completa
            if(constraint.length() == 0)
            {
                // The original list object itself is returned. After publishing, listaCitta and
                // listaCittaOrig are the same list, so later additions appear in the rows at once.
                Result.values = listaCittaOrig;
                Result.count = listaCittaOrig.size();
                return Result;
            }else{
                // Preparo la lista
                listaCittaFiltrata = new ArrayList<Citta>();
                for(int i=0; i<listaCittaOrig.size();i++){

                    Citta citta = listaCittaOrig.get(i);

                    String strFiltra = citta.GetCityName();
                    // Se il nome contiene il testo cercato allora...
                    if(strFiltra.toLowerCase().contains(constraint.toString().toLowerCase())){
                        listaCittaFiltrata.add(citta);
                    }

                }
                Result.values = listaCittaFiltrata;
                Result.count = listaCittaFiltrata.size();


	
      }
			return Result;
		}		
		
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null result leaves the rows empty.
            if (results.values != null) {
            	
                  // anche qui rifaccio l'arraylist
            	 
            	   listaCitta = (ArrayList<Citta>)results.values;
                }else{
                	listaCitta = new ArrayList<Citta>();
                }
            // Zero matches invalidate the data set instead of only signalling a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }


        @Override
        public String convertResultToString(Object resultValue) {              
              Citta citta=(Citta)resultValue;
              return citta.GetCityName();
        }

		
	}

	private static class ViewHolder {
		public TextView txtSigla;
		public TextView txtDescrizione;
		
	}
	
	
	@Override
	public Filter getFilter() {
		return filterCitta;
	}



	public Boolean Contains(String p_to_search) {
		// Exact, case-sensitive comparison over all added cities. With Roma stored, Roma gives
		// true, while roma and Rom give false, whatever the active filter.
		Boolean toRet=false;
		for(Citta city:listaCittaOrig)
		{
			if(city.GetCityName().equals(p_to_search))
			{
				toRet=true;
				break;
			}
		}
		return toRet;
	}
}
