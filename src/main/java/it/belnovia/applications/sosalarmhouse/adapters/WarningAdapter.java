/*
 * Feeds a ListView with warning rows kept in an in-memory list, which the set, add and remove
 * methods replace, append to or shrink before asking for a redraw. getView inflates a row or
 * reuses a recycled one through its ViewHolder, then fills the texts and icon-font glyphs. It
 * tints the row and the thumbs buttons from the current user's ID and the warning's feedback, and
 * sends taps on the row's buttons and texts to the ListView's item-click handling. As a
 * list-communication listener it reacts to successful feedback and close results by updating the
 * passed object and redrawing; the other callbacks do nothing. getView casts the caller to
 * MainActivity, so the adapter only works with a MainActivity caller.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.applications.sosalarmhouse.MainActivity;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;

import java.util.ArrayList;
import java.util.List;

public class WarningAdapter extends BaseAdapter implements IAlarmWarningListCommunication {

	Context context;
	 	IAlarmWarningListCommunication mIListener = this; 
	 	
	 	private WarningAdapter me = this;
	 	int mode;
	 	
	 	/**
	 	 * Backing list for every position-based method; it starts empty so getCount returns 0
	 	 * before any data is set.
	 	 */
	 	ArrayList<warning> listaWarning; 
	 	IGenericActivity mActivity;
	 	String criterio;
	 
	
	 public WarningAdapter(Context p_context, IGenericActivity p_act)
	   {
		this.context = p_context;
		mActivity = p_act;
		listaWarning = new ArrayList<warning>();
		criterio = "";
		
	   }
	 
	 @Override
	 public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
	    }
	 	
	    @Override
	    public int getCount() { 
	    	return listaWarning.size(); 
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        return listaWarning.get(position);
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        // The position doubles as the ID, so IDs are only stable until the list changes.
	        return position;
	    }
	        
	  @Override
	    public View getView( final int position, View convertView, final ViewGroup parent)
	    {
	        View listItem = convertView;
	        ViewHolder vh;
	        final warning warn = (warning) getItem(position);
	        
	        // Inflation and view lookups happen only for a new row; a recycled row gets its views
	        // back from the ViewHolder stored in its tag.
	        if (listItem == null){
         	   listItem = ((LayoutInflater) mActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.allarme_list_item, null);
         	   
         	   vh = new ViewHolder();
         	  	vh.txtLuogo = (TextView)listItem.findViewById(R.id.txtLuogo);
         	  	vh.txtDataOra = (TextView)listItem.findViewById(R.id.txtDataOra);
         	   	vh.txtIndirizzoLuogo = (TextView)listItem.findViewById(R.id.txtIndirizzoLuogo);
         	   	
         	   	vh.btnZoom = (Button) listItem
	  	       			.findViewById(R.id.btnZoom);
	  	       	vh.imgAzioni = (TextView) listItem
	  		       			.findViewById(R.id.imgAzioni);
	  		    vh.txtAzioni = (TextView)listItem.findViewById(R.id.txtAzioni);
         	   
	  		    vh.btnSu = (Button)listItem.findViewById(R.id.imgPolliceSu);
	  		    vh.btnGiu = (Button)listItem.findViewById(R.id.imgPolliceGiu);
	  		    vh.btnCestino = (Button)listItem.findViewById(R.id.imgTrash);
          	    listItem.setTag(vh);
         	   
         	   
         	  } else {
         		 vh = (ViewHolder) listItem.getTag();
         		 
         	  }
         	   
         	  	
         	  	// Listeners are set again on every call because each one captures this call's
         	  	// position, and a recycled row may now show a different warning. Passing the
         	  	// tapped child to performItemClick lets the list's item-click listener tell which
         	  	// control was pressed from its view argument.
         	  	vh.btnZoom.setOnClickListener(new View.OnClickListener() {
         	  		@Override
         	  		public void onClick(View v) {
         	  			ListView pageListView = (ListView)parent; 
         	  		    pageListView.performItemClick(v, position, 0);
         	  		}
         	  	});	
         	  	vh.txtLuogo.setOnClickListener(new View.OnClickListener() {
         	  		@Override
         	  		public void onClick(View v) {
         	  			ListView pageListView = (ListView)parent; 
         	  		    pageListView.performItemClick(v, position, 0);
         	  		}
         	  	});
         	  	vh.txtIndirizzoLuogo.setOnClickListener(new View.OnClickListener() {
         	  		@Override
         	  		public void onClick(View v) {
         	  			ListView pageListView = (ListView)parent; 
         	  		    pageListView.performItemClick(v, position, 0);
         	  		}
         	  	});
					// Rows for warnings sent by the current user get the main background colour,
					// and all other rows are white; the colour is set both ways so a recycled row
					// never keeps the old tint.
					if (warn.getIdUtenteEmittente().equals(((MainActivity)mActivity).getPreferenceStore().getIDUtente())){
						listItem.setBackgroundColor(mActivity.getActivity().getResources().getColor(R.color.main_view_background));
					} else {
						listItem.setBackgroundColor(Color.WHITE);
					}
         	  	
	  	       	vh.txtLuogo.setTypeface(mActivity.getTypographicFont());
	  	       	vh.txtLuogo.setText(warn.getNomeUtenteEmittente());
	  	       	vh.txtDataOra.setTypeface(mActivity.getTypographicFont());
	  	       	vh.txtDataOra.setText(warn.getData_apertura());
	  	       	vh.txtIndirizzoLuogo.setTypeface(mActivity.getTypographicFont());
	  	       	vh.txtIndirizzoLuogo.setText(warn.getTesto_segnalazione());
	  	       	vh.btnZoom.setTypeface(mActivity.getGraphicFont());
	  	       	vh.btnZoom.setText(mActivity.getContext().getString(R.string.fa_chevron_right));        		
	  		    vh.imgAzioni.setTypeface(mActivity.getGraphicFont());
	  		    vh.imgAzioni.setText(mActivity.getContext().getString(R.string.fa_sitemap));
	  		    vh.txtAzioni.setTypeface(mActivity.getTypographicFont());
	  		     
	  		    // Builds the count label, for example 3 actions gives "3 " followed by the label
	  		    // text; a null action array counts as 0.
	  		    String quante = "%d %s";
	  		    
	  		    if (warn.getAzioni()==null){
	  		    	quante = String.format(quante, 0, mActivity.getContext().getString(R.string.label_azioni_intraprese));
	  		    } else {
	  		    	quante = String.format(quante, warn.getAzioni().length, mActivity.getContext().getString(R.string.label_azioni_intraprese));
	  		    }
	  		    vh.txtAzioni.setText(quante);
	  		    
	  		     vh.btnSu.setTypeface(mActivity.getGraphicFont());
	  	       	vh.btnSu.setText(mActivity.getContext().getString(R.string.fa_thumbs_o_up));    
	  	       	vh.btnGiu.setTypeface(mActivity.getGraphicFont());
	  	       	vh.btnGiu.setText(mActivity.getContext().getString(R.string.fa_thumbs_o_down)); 
	  	       	vh.btnCestino.setTypeface(mActivity.getGraphicFont());
	  	       	vh.btnCestino.setText(mActivity.getContext().getString(R.string.fa_trash)); 
	  	       	
	  	       	
	  	       	// Feedback "1" colours thumbs-up as positive and "-1" colours thumbs-down as
	  	       	// negative, with the other button inert; "0" makes both inert. Any other value
	  	       	// leaves the colours the row already had.
	  	       	if (warn.getMioFeedback().equals("1")){
	  	       		vh.btnSu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_positive));
	  	       		vh.btnGiu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
	  	       	} else if (warn.getMioFeedback().equals("0")){
	  	       		vh.btnSu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
	  	       		vh.btnGiu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
	  	       	} else if (warn.getMioFeedback().equals("-1")){
	  	       		vh.btnSu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
	  	       		vh.btnGiu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_negative));
	  	       	}
	  	       	
	  	       	
	  	       	// Someone else's warning shows the thumbs buttons and hides the trash. The user's
	  	       	// own warning shows the trash and makes the thumbs INVISIBLE rather than GONE, so
	  	       	// they still take their space in the layout.
	  	       	if (!warn.getIdUtenteEmittente().equals(((MainActivity)mActivity).getPreferenceStore().getIDUtente())){
	  	       		vh.btnCestino.setVisibility(View.GONE);
	  	       		vh.btnSu.setVisibility(View.VISIBLE);
	  	       		vh.btnSu.setOnClickListener(new View.OnClickListener() {
	  	       			@Override
	  	       			public void onClick(View v) {
	  	       				ListView pageListView = (ListView)parent; 
	  	       				pageListView.performItemClick(v, position, 0);
	  	       			}
	  	       		});
	  	       		vh.btnGiu.setVisibility(View.VISIBLE);
	  	       		vh.btnGiu.setOnClickListener(new View.OnClickListener() {
	  	       			@Override
	  	       			public void onClick(View v) {
	  	       				ListView pageListView = (ListView)parent; 
	  	       				pageListView.performItemClick(v, position, 0);
	  	       			}
	  	       		});
	  	       	} else {
	    	  	vh.btnCestino.setVisibility(View.VISIBLE);
	    	  	vh.btnSu.setVisibility(View.INVISIBLE);
	    	  	vh.btnGiu.setVisibility(View.INVISIBLE);
	    	  	
	    	  	vh.btnCestino.setOnClickListener(new View.OnClickListener() {
	         	  		@Override
	         	  		public void onClick(View v) {
	         	  			ListView pageListView = (ListView)parent; 
	         	  		    pageListView.performItemClick(v, position, 0);
	         	  		}
	         	  	});
	  	       	}
	  	       	
	    	  	vh.btnCestino.setVisibility(View.VISIBLE);	    	  	
	    	  	vh.btnCestino.setOnClickListener(new View.OnClickListener() {
        	  		@Override
        	  		public void onClick(View v) {
        	  			ListView pageListView = (ListView)parent; 
        	  		    pageListView.performItemClick(v, position, 0);
        	  		}
        	  	});	    	      		

        	  	
        	  		
	        return listItem;
	    }
   
	  /**
	   * Replaces the whole content with the given warnings and redraws.
	   */
	  public void setListaWarning(List<warning> p_warns){
		  this.listaWarning = new ArrayList<warning>();
		  	
		  addWarnings(p_warns, true);
		  this.notifyDataSetChanged();
		  	
	  }
	  
	  /**
	   * Returns the live list itself, so changes made through it reach the screen only after
	   * notifyDataSetChanged.
	   */
	  public ArrayList<warning> getListaWarning(){
		  return this.listaWarning;
	  }
	  
	  public void addWarning(List<warning> p_warns){
		  addWarnings(p_warns, false);
		  this.notifyDataSetChanged();
	  }
	  
	  /**
	   * With resetFilter true the list is replaced before adding; otherwise the warnings are
	   * appended. Duplicates are not checked, so adding a warning twice shows it twice.
	   */
	  public void addWarnings(List<warning> p_warns, boolean resetFilter){
		  	if (resetFilter)
		  		this.listaWarning = new ArrayList<warning>();
		  	
		  	listaWarning.addAll(p_warns);
		  	
		  	this.notifyDataSetChanged();
	  }
	  
	  public void removeWarning(warning p_warn){
		  // Removes the first element that equals the argument under warning's equals; if none
		  // matches, the list is left as it was.
		  this.listaWarning.remove(p_warn);
		  this.notifyDataSetChanged();
	  }
	  
	  /**
	   * Appends in the same way as addWarning, without replacing existing entries.
	   */
	  public void updateListaWarnings(ArrayList<warning> p_warns){
		  addWarnings(p_warns, false);
		   this.notifyDataSetChanged();
	  }

		@Override
		public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito, Boolean Esito) {
			if (Esito){
				p_alarm.setMioFeedback(ValoreRestituito);
	  	       	notifyDataSetChanged();
			}
		}
	  
	  @Override
	  public void AlarmsRead(ArrayList<alarm> p_lista_allarmi){
	  }
	  
	  
	  @Override
	public void AlarmClosed(alarm p_obj, Boolean esito,  String p_data) {
		if (esito){
			p_obj.setData_chiusura(p_data);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito, Boolean Esito) {
	}
	
	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) {
	}
	
	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {
		
	}
	
	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {
		
	}
	  
	  
	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
		
	}

	@Override
	public void WarningRead(warning p_warning) {
		
	}

	@Override
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,	Boolean Esito) {
		if (Esito){
			p_warn.setMioFeedback(ValoreRestituito);
	  	       	notifyDataSetChanged();
		}
	}
  
     /**
      * Caches a row's child views so a recycled row skips the findViewById lookups.
      */
     private class ViewHolder {
	     public TextView txtLuogo;
	     public TextView txtDataOra;
	     public TextView txtAzioni;
	     public TextView txtIndirizzoLuogo;
	     public TextView imgAzioni;
	     
	  	 public Button btnZoom;
	  	 public Button btnSu;
	  	 public Button btnGiu;
	  	 public Button btnCestino;
	  	 public Button btnVittoria;	 
    }
}
