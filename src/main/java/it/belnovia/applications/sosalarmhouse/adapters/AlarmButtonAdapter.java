/*
 * Feeds a ListView with one alarm button per place (luogo) and keeps three lists: listaLuoghiOrig
 * holds every place, listaLuoghiFiltrata holds the last filter result, and listaLuoghi is the
 * shown copy that getCount, getItem and getView read. setListaLuoghi, addLuoghi and addLuogo write
 * to the full list. Only a reset or a FilterLuoghi pass rebuilds what is shown, while removals
 * touch all three lists. getView builds each row, shrinks its text to fit 80% of the window width,
 * and passes taps to the IAlarmTappedListener while the MainActivity drawer is closed. SwapItems
 * swaps two shown rows and sends both ids and order values to AT_ModOrdineLuoghiUtente.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.IAlarmTappedListener;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.ManageLuoghiFragment;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.ILuogoAdapter;
import it.belnovia.common.communications.AT_ModOrdineLuoghiUtente;
import it.belnovia.common.datamodel.luogo;

import java.util.ArrayList;
import java.util.List;

public class AlarmButtonAdapter extends BaseAdapter implements Filterable, ILuogoAdapter  {
	
	/**
	 * Holds a row's views. getView inflates a new row on every call and fills only btnAllarme.
	 */
	private static class ViewHolder {
		public Button btnAllarme;
		public Button ib_up;
		public Button ib_del;
		public Button ib_edit;
		public TextView txtPrimaRiga;
		public TextView txtSecondaRiga;
	}
	
	int mode;
	final Context context;
	Typeface mQuantico = null;
	Typeface mAwesome = null;
	Activity mActivity;
	final Fragment mFragment;
	ArrayList<luogo> listaLuoghi; // contiene i luoghi filtrati in base al campo sopra
	ArrayList<luogo> listaLuoghiOrig; //contiene la lista originale.
	ArrayList<luogo> listaLuoghiFiltrata; //contiene la lista filtrata.
	String criterio;
    IAlarmTappedListener mAlarmTappedListener;
    /**
     * When false, only the first row gets the working button layout and the rest get the
     * unavailable layout.
     */
    boolean mIsSottoscrizioneAttiva = false;

    
    FilterLuoghi filterLuoghi = new FilterLuoghi();

    
    /**
     * p_is_attivo is auto-unboxed, so passing null throws NullPointerException. p_act must be a
     * MainActivity for taps to work, and p_Frag must be a ManageLuoghiFragment for SwapItems to
     * work, because both are cast there.
     */
    public AlarmButtonAdapter(Context context, Activity p_act, Typeface p_quantico, Typeface p_awesome,
    		Fragment p_Frag,
            Boolean p_is_attivo)
    {
        this.context = context;
        mActivity = p_act;
        mQuantico = p_quantico;
        mAwesome = p_awesome;
        mFragment = p_Frag;
        listaLuoghi = new ArrayList<luogo>();
        listaLuoghiOrig = new ArrayList<luogo>();
        listaLuoghiFiltrata = new ArrayList<luogo>();
        criterio = "";
        mIsSottoscrizioneAttiva =p_is_attivo;
        
        
    }
    
    public void setAlarmListener(IAlarmTappedListener p_listener)
    {
    	mAlarmTappedListener = p_listener ;
    }
    
    public IAlarmTappedListener getAlarmListener()
    {
    	return mAlarmTappedListener;
    }
    
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {		
		return listaLuoghi.size();
	}

	@Override
	public Object getItem(int position) {
		return listaLuoghi.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// The id is the row position, so it changes whenever rows are swapped or the filter
		// changes.
		return position;
	}
    
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
        View rowView = null; 
        ViewHolder viewHolder = null;
        
        
        // Without an active subscription, only row 0 gets the working button layout and the other
        // rows use the unavailable layout. Both layouts must contain template_bottone_allarme,
        // because btnAllarme is looked up by that id in either branch.
        if(!mIsSottoscrizioneAttiva && position >0)
        {
        	
        	rowView = inflater.inflate(R.layout.unavailable_allarme, parent, false);
	        // configure view holder
	        viewHolder = new ViewHolder();
	        
	        viewHolder.btnAllarme = (Button) rowView.findViewById(R.id.template_bottone_allarme);
	        rowView.setTag(viewHolder);
        }else
        {
        	rowView = inflater.inflate(R.layout.button_allarme, parent, false);
	
	        // configure view holder
	        viewHolder = new ViewHolder();
	        
	        viewHolder.btnAllarme = (Button) rowView.findViewById(R.id.template_bottone_allarme);
	        rowView.setTag(viewHolder);

        }
        
        luogo place = listaLuoghi.get(position);
        // isMain is true only when isPrincipale() returns exactly "1". A null value throws
        // NullPointerException here.
        boolean isMain = (place.isPrincipale().equals("1")?true:false);
        
      
         /*********** riempimento dati con holding *****************/
        String riga;
        // The text has two lines, the alarm label and then the place name; a main place also gets
        // label_main_place in brackets.
        if(isMain)
        riga = String.format("%s\n%s [%s]",
        		mActivity.getResources().getString(R.string.label_allarme),
        		place.getNome(),
        		mActivity.getResources().getString(R.string.label_main_place));
        else
        	riga = String.format("%s\n%s",mActivity.getResources().getString(R.string.label_allarme),  place.getNome());
        	
        // The size set just below is replaced by the fitting loop further down.
        viewHolder.btnAllarme.setTypeface(mQuantico);        
        viewHolder.btnAllarme.setTextColor(mActivity.getResources().getColor(R.color.bottone_testo));
        viewHolder.btnAllarme.setTextSize(18);
        
        viewHolder.btnAllarme.setOnClickListener(new View.OnClickListener() {  				
			@Override
			public void onClick(View v) {
				
				// The cast needs the button to be the row's root view, sitting directly in the
				// ListView. The position is read at tap time, so it follows the row's current
				// place.
				ListView mListView = (ListView)v.getParent();
				int position = mListView.getPositionForView(v);
				/// Restituisco il luogo mappato
				
				if (mAlarmTappedListener != null) {
					luogo theLuogo = listaLuoghi.get(position);
					// Taps are ignored while the navigation drawer is open or when no listener is
					// set. The listener receives this click listener, the place id and the row
					// position.
					if (!((MainActivity)mActivity).getDrawer().isDrawerOpen())
						mAlarmTappedListener.AlarmTapped(	
							this,theLuogo.getId_luogo(),position);}
	        	
				
			}
		});
        /************** Word wrapping ***********************/
        //Obtenir la largeur de la fenetre
        Rect rectW = new Rect(); 
        (mActivity).getWindow().getDecorView().getWindowVisibleDisplayFrame(rectW);

        // The loop lowers the size before it measures, so it tries 18 first and 6 last. It stops
        // at the first size whose text width is below 80% of the visible frame width. Example:
        // with w = 1000, newW = 800; if the text measures 850 at size 18 and 780 at size 17, the
        // final size is 17. If no size fits, the size stays at 6.
        int textsize = 19;
        int h  = rectW.bottom - rectW.top;
        int w  = rectW.right - rectW.left;
        
        double newW =w*0.8;
        boolean ciSta = false;
        while(!ciSta && textsize>6)
        {
        	textsize--;
        	 viewHolder.btnAllarme.setTextSize(textsize);
        	 float lar = viewHolder.btnAllarme.getPaint().measureText(riga);
        	 
	        if(lar < newW )
	        {
	        	ciSta = true;
	        }
        }
        
        
        // Any text with "[", which includes every main place, is set 2 points smaller than the
        // fitted size, so a size of 6 becomes 4.
        if(riga.contains("["))
        	viewHolder.btnAllarme.setTextSize(textsize-2);
		viewHolder.btnAllarme.setText(riga);

		return rowView;
    }
    
    
    /*********** LUOGHI *********************************************************************************/
    
    
    
    
	@Override
	public void setListaLuoghi(List<luogo> p_luoghi) {
		// Starts a new full list and rebuilds the shown and filtered lists from it, so any active
		// filter is dropped.
		listaLuoghiOrig = new ArrayList<luogo>();
		addLuoghi(p_luoghi, true);
		notifyDataSetChanged();
		
	}
	
    /**
     * Returns the full list itself, so changes made by the caller change the adapter's data.
     */
    public ArrayList<luogo> getListaLuoghi()
    {
    	return listaLuoghiOrig;
    }
    
    /**
     * Adds without a reset, so the new places stay hidden until a reset or a filter pass.
     */
    public void addLuoghi(List<luogo> p_luogo)
    {
    	addLuoghi(p_luogo, false);
    	notifyDataSetChanged();
    }
    
    
    /**
     * Only the shown list is reordered; the full list and each place's ordine value stay as they
     * were. Example: row 0 (id 5, ordine 1) and row 1 (id 9, ordine 2) are shown as 9 then 5, and
     * the task receives "5","1","9","2". Both positions must be valid indices into the shown list.
     */
    public void SwapItems(int p1, int p2)
    {
    	luogo l1 = listaLuoghi.get(p1);
    	int p1pos = l1.getOrdine_luoghi_utente();
    	int p1Id = l1.getId_luogo();
    	
    	luogo l2 = listaLuoghi.get(p2);
    	int p2pos = l2.getOrdine_luoghi_utente();
    	int p2Id = l2.getId_luogo();
    	
    	listaLuoghi.set(p2, l1);
    	listaLuoghi.set(p1,l2);
    	
    	
    	
    	new AT_ModOrdineLuoghiUtente((ManageLuoghiFragment)mFragment).execute(String.format("%d", p1Id),
    			String.format("%d",p1pos),
    			String.format("%d", p2Id),
    			String.format("%d", p2pos));
    	notifyDataSetChanged();
    }
    
    /**
     * Aggiunge un array di oggetti di tipo luogo alla lista corrente.
     * @param p_luoghi
     * @param resetFilter (True: filtro azzerato, False altrimenti)
     */
    public void addLuoghi(List<luogo> p_luoghi, boolean resetFilter)
    {
    	// With resetFilter false, new places go only into the full list and stay off screen until
    	// a reset or a new filter pass.
    	listaLuoghiOrig.addAll(p_luoghi);
    	// New list objects are created, so lists handed out earlier, such as a filter result, are
    	// left unchanged.
    	if(resetFilter)
    	{
    	  listaLuoghi = new ArrayList<luogo>();
    	  listaLuoghiFiltrata = new ArrayList<luogo>();
    	  listaLuoghi.addAll(listaLuoghiOrig);
    	  listaLuoghiFiltrata.addAll(listaLuoghiOrig);
    	}
    	notifyDataSetChanged();
    }
	
    /**
     * Works like addLuoghi, but for a single place.
     */
    public void addLuogo(luogo p_luogo)
    {
    	addLuogo(p_luogo,false);
    	notifyDataSetChanged();
    }
    
    public void addLuogo(luogo p_luogo, boolean resetFilter)
    {
    	listaLuoghiOrig.add(p_luogo);
    	if(resetFilter)
    	{
    	  listaLuoghi = new ArrayList<luogo>();
    	  listaLuoghiFiltrata = new ArrayList<luogo>();
    	  listaLuoghi.addAll(listaLuoghiOrig);
    	  listaLuoghiFiltrata.addAll(listaLuoghiOrig);
    	}
    	notifyDataSetChanged();
    }
	
    
    
    /**
     * Removes the first element equal to p_luogo from each list; a list that doesn't contain it is
     * left as is.
     */
    public void removeLuogo(luogo p_luogo)
    {
    	listaLuoghi.remove(p_luogo);
    	listaLuoghiOrig.remove(p_luogo); //lista iniziale
    	listaLuoghiFiltrata.remove(p_luogo); //lista filtrata.
    	notifyDataSetChanged();
    }
    
    /**
     * Applies the same index to each list separately, so the index must be within the size of all
     * three lists.
     */
    public void removeLuogo(int p_luogo)
    {
    	listaLuoghi.remove(p_luogo);
    	listaLuoghiOrig.remove(p_luogo); //lista iniziale
    	listaLuoghiFiltrata.remove(p_luogo); //lista filtrata.
    	notifyDataSetChanged();
    }
    
    /**
     * Scans each list on its own and removes at most the first place with the id. The break after
     * each remove is needed because the for-each would otherwise throw
     * ConcurrentModificationException on its next step.
     */
    public void removeLuogoById(int p_idluogo)
    {
    	//Trova il luogo
    	int idx = 0;
    	for (luogo theplace:listaLuoghi)
    	{
    		if(theplace.getId_luogo() == p_idluogo)
    		{
    			listaLuoghi.remove(idx);
    			break;
    		}
    		idx += 1;
    	}
    	//Trova il luogo
    	idx = 0;
    	for (luogo theplace:listaLuoghiOrig)
    	{
    		if(theplace.getId_luogo() == p_idluogo)
    		{
    			listaLuoghiOrig.remove(idx);
    			break;
    		}
    		idx += 1;
    	}
    	
    	idx = 0;
    	for (luogo theplace:listaLuoghiFiltrata)
    	{
    		if(theplace.getId_luogo() == p_idluogo)
    		{
    			listaLuoghiFiltrata.remove(idx);
    			break;
    		}
    		idx += 1;
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Aggiorna l'intera lista filtrata, riassegnando a 'listaLuoghi' il contenuto di 'listaLuoghiOrig' e 'listaLuoghiFiltrata
     * @param p_luoghi
     */
    public void updateListaLuoghi(ArrayList<luogo> p_luoghi)
    {
    	// Appends p_luoghi to the existing full list and then shows the whole full list.
    	addLuoghi(p_luoghi,true);
    	notifyDataSetChanged();
    }
    
    @Override
	public Filter getFilter() {
		return filterLuoghi;
	}
	
    /**
     * v must sit exactly three levels below the row view, and that row must be a direct child of
     * the ListView.
     */
    public luogo getLuogoByListRow(View v)
    { 
    	View rowView = (View)v.getParent().getParent().getParent();
    	ListView mListView = (ListView)rowView.getParent();
		int position = mListView.getPositionForView(rowView);
    	return (luogo)mListView.getItemAtPosition(position);
    }
    /****** Filter *****************************/
	public class FilterLuoghi extends Filter {
	
	@Override
	protected Filter.FilterResults performFiltering(CharSequence constraint)
			{
				// Matches places whose name contains the constraint, ignoring case; for example,
				// "CAS" matches "Casa Mare".
				FilterResults Result = new FilterResults();
				// An empty constraint returns listaLuoghiOrig itself; publishResults shows a copy.
				if(constraint.length()==0) 
				{
					Result.values = listaLuoghiOrig;	
					Result.count = listaLuoghiOrig.size();
					return Result;
				}
			
				listaLuoghiFiltrata = new ArrayList<luogo>();
				String filterString = constraint.toString().toLowerCase();
				luogo place;
			
				// Each call builds a new filtered list from the full list, so earlier results are
				// not kept.
				for(int i = 0 ; i < listaLuoghiOrig.size() ; i++) {
					place = listaLuoghiOrig.get(i);
					String strFiltra = place.getNome();
					if(strFiltra.toLowerCase().contains(filterString)) 
					{
						listaLuoghiFiltrata.add(place);
					}
				}
				Result.values = listaLuoghiFiltrata;
				Result.count = listaLuoghiFiltrata.size();
				return Result;                
			}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, Filter.FilterResults results) 
	{
		// The displayed list is rebuilt from the result; a null result gives an empty list.
		if(results.values != null) 
		{
		  // A copy, so the displayed list is never the full or the filtered list itself.
		  listaLuoghi = new ArrayList<luogo>((ArrayList<luogo>)results.values);
		}
		else //Avoids the weird "Null exceptions"
		{
		  listaLuoghi = new ArrayList<luogo>();
		}
		
		// An empty result invalidates the data set instead of just notifying a change.
		if (results.count > 0) 
	    {
		  notifyDataSetChanged();
	    }else {
			notifyDataSetInvalidated();
		}
		
	}
	
	@Override
	public String convertResultToString(Object resultValue) 
	{
		luogo place = (luogo)resultValue;
		// The text that stands for a place in the filter is its name.
		return place.getNome();
	}

	
	}
}
