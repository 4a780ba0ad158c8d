/*
 * List adapter that keeps an in-memory list of alarms and builds one row per alarm, recycling rows
 * through a ViewHolder kept in the view tag. Each row's buttons forward their taps to the ListView
 * as item clicks with the button as the clicked view, so the list's item-click listener tells them
 * apart by view id. Rows are tinted by whether the current user, read from the MainActivity
 * preference store, sent the alarm, and the thumb and victory icons are coloured from the alarm's
 * feedback and closing date. As a listener it applies a successful feedback or closing result to
 * the alarm object and redraws; its other callbacks do nothing.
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
import java.util.Locale;

public class AlarmAdapter  extends BaseAdapter implements IAlarmWarningListCommunication
{
	Context context;
	ArrayList<alarm> listaAllarmi;
	/**
	 * Supplies fonts, context and resources; getView also casts it to MainActivity, so the object
	 * passed in must be one.
	 */
	IGenericActivity mActivity;
	int mode;
	String criterio;
	
	IAlarmWarningListCommunication mIListener=this;
	
	private AlarmAdapter me=this;
	
	public AlarmAdapter(Context context,IGenericActivity p_act )
	{
		this.context=context;
		mActivity=p_act;
		this.listaAllarmi=new ArrayList<alarm>();
		criterio="";
	}
	
	public void notifyDataSetChanged() 
	{
	    super.notifyDataSetChanged();	    
	}
	
	@Override
	public int getCount()
	{
		return this.listaAllarmi.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		return this.listaAllarmi.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so an id changes whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		alarm ala= (alarm)this.getItem(position);

		ViewHolder vh;
	    // Inflation and view lookups happen only for a new row; a recycled row reuses the
	    // ViewHolder from its tag, including the two type labels read once at inflation.
	    if (convertView == null) 
	    {
	        LayoutInflater vi = (LayoutInflater) mActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = vi.inflate(R.layout.allarme_list_item, null);
	        vh=new ViewHolder();
	        
	        vh.tipoAiuto=mActivity.getActivity().getResources().getString(R.string.labelHelp);
	        vh.tipoFurto=mActivity.getActivity().getResources().getString(R.string.labelFurto);
	        
	        vh.txtLuogo = (TextView) convertView.findViewById(R.id.txtLuogo);        
	        vh.txtDataOra = (TextView) convertView.findViewById(R.id.txtDataOra);        
	        vh.txtIndirizzoLuogo = (TextView) convertView.findViewById(R.id.txtIndirizzoLuogo);        
	        vh.btnZoom=(Button)convertView.findViewById(R.id.btnZoom);       
	        vh.txtTipologia = (TextView) convertView.findViewById(R.id.txtTipologia);        
	        vh.imgAzioni=(TextView) convertView.findViewById(R.id.imgAzioni);        
	        vh.txtAzioni = (TextView) convertView.findViewById(R.id.txtAzioni);        
	        vh.btnSu = (Button) convertView.findViewById(R.id.imgPolliceSu);        
	        vh.btnGiu = (Button) convertView.findViewById(R.id.imgPolliceGiu);        
	        vh.btnVittoria = (Button) convertView.findViewById(R.id.imgVictory);        
	        vh.btnCestino=(Button)convertView.findViewById(R.id.imgTrash);
	        
	        convertView.setTag(vh);
	    }
	    else
	    {
	    	vh=(ViewHolder)convertView.getTag();
	    }
	    
        // Listeners are set again on every call because a recycled row still holds closures over
        // its previous position. Each one forwards with id 0 and the button as the view.
        vh.btnZoom.setOnClickListener(new View.OnClickListener() 
        {
    	  @Override
    	  public void onClick(View v) 
    	  {
              ((ListView) parent).performItemClick(v, position, 0); // Let the event be handled in onItemClick()
    	  }
    	});
        
        
        // The thumbs start hidden and are shown only for alarms from another user, so a recycled
        // row never keeps them visible on the user's own alarm.
        vh.btnSu.setVisibility(View.INVISIBLE);
        vh.btnGiu.setVisibility(View.INVISIBLE);
        
        // Compares the sender id with the stored user id; getIdUtenteEmittente must not return
        // null.
        if(!ala.getIdUtenteEmittente().equals(((MainActivity)mActivity).getPreferenceStore().getIDUtente()))
        {
            vh.btnSu.setVisibility(View.VISIBLE);
            vh.btnSu.setOnClickListener(new View.OnClickListener() 
            {
        	  @Override
        	  public void onClick(View v) 
        	  {
                  ((ListView) parent).performItemClick(v, position, 0); // Let the event be handled in onItemClick()
        	  }
        	});
            vh.btnGiu.setVisibility(View.VISIBLE);
            vh.btnGiu.setOnClickListener(new View.OnClickListener() 
            {
        	  @Override
        	  public void onClick(View v) 
        	  {
                  ((ListView) parent).performItemClick(v, position, 0); // Let the event be handled in onItemClick()
        	  }
        	});
            // Another user's alarm can't be closed: a recycled row drops the listener it had.
            vh.btnVittoria.setOnClickListener(null);
        }
        else
        {
            // Only the sender's own alarm gets a click forward on the victory button.
            vh.btnVittoria.setOnClickListener(new View.OnClickListener() 
            {
          	  @Override
          	  public void onClick(View v) 
          	  {
                    ((ListView) parent).performItemClick(v, position, 0); // Let the event be handled in onItemClick()
          	  }
          	});        	
        }
        
        // The trash button is shown and wired on every row, whoever sent the alarm.
        vh.btnCestino.setVisibility(View.VISIBLE);
        vh.btnCestino.setOnClickListener(new View.OnClickListener() 
        {
    	  @Override
    	  public void onClick(View v) 
    	  {
              ((ListView) parent).performItemClick(v, position, 0); // Let the event be handled in onItemClick()
    	  }
    	});
        
        // The user's own alarms get the main background colour and all others white, which also
        // overwrites a recycled row's previous tint.
        if(ala.getIdUtenteEmittente().equals(((MainActivity)mActivity).getPreferenceStore().getIDUtente()))
        {
        	convertView.setBackgroundColor(mActivity.getActivity().getResources().getColor(R.color.main_view_background));
        }
        else
        {
        	convertView.setBackgroundColor(Color.WHITE);
        }
    	
        Locale.getDefault().getLanguage();
    	vh.txtLuogo.setTypeface(mActivity.getTypographicFont());	
        vh.txtLuogo.setText(ala.getNomeEmittente()); 
        
        vh.txtDataOra.setTypeface(mActivity.getTypographicFont());	
        vh.txtDataOra.setText( ala.getData_apertura());
        
        vh.txtIndirizzoLuogo.setTypeface(mActivity.getTypographicFont());	
        
        // Type code "1" shows the theft label and "2" the help label; a null or any other code
        // leaves the text empty. The type label goes into txtIndirizzoLuogo and the address into
        // txtTipologia.
        String tipoAlarm=ala.getTipo_alarm();
        String trascodificaTipo="";
        if (tipoAlarm!=null)
        {
            if (tipoAlarm.equals("1"))
            {
                trascodificaTipo=vh.tipoFurto;
            }
            else if (tipoAlarm.equals("2"))
            {
                trascodificaTipo=vh.tipoAiuto;
            }
        }
        
        vh.txtIndirizzoLuogo.setText(trascodificaTipo);
        
        vh.txtTipologia.setTypeface(mActivity.getTypographicFont());	
        vh.txtTipologia.setText(ala.getIndirizzo()); 
        
        vh.btnZoom.setTypeface(mActivity.getGraphicFont()); 
        vh.btnZoom.setText(mActivity.getContext().getString(R.string.fa_chevron_right));
        
        vh.imgAzioni.setTypeface(mActivity.getGraphicFont()); 
        vh.imgAzioni.setText(mActivity.getContext().getString(R.string.fa_sitemap));
        
        vh.txtAzioni.setTypeface(mActivity.getTypographicFont());	
        // Example: an alarm with three actions gives "3 " followed by the label; a null actions
        // array counts as 0.
        String quante="%d %s";
        
        if(ala.getAzioni()==null)
        {
        	quante=String.format(quante, 0,mActivity.getContext().getString(R.string.label_azioni_intraprese));
        }
        else
        {
            quante=String.format(quante, ala.getAzioni().length,mActivity.getContext().getString(R.string.label_azioni_intraprese));
        }

        vh.txtAzioni.setText(quante);
        
        vh.btnSu.setTypeface(mActivity.getGraphicFont()); 
        vh.btnSu.setText(mActivity.getContext().getString(R.string.fa_thumbs_o_up));
        
        vh.btnGiu.setTypeface(mActivity.getGraphicFont()); 
        vh.btnGiu.setText(mActivity.getContext().getString(R.string.fa_thumbs_o_down));

        vh.btnVittoria.setTypeface(mActivity.getGraphicFont()); 
        vh.btnVittoria.setText(mActivity.getContext().getString(R.string.fa_angellist));
        // A non-null, non-empty closing date marks the alarm closed and colours the victory icon
        // positive; otherwise it is inert.
        if(ala.getData_chiusura()!=null && !ala.getData_chiusura().equals(""))
        {
        	vh.btnVittoria.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_positive));
        }
        else
        {
        	vh.btnVittoria.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
        }
        
        vh.btnCestino.setTypeface(mActivity.getGraphicFont()); 
        vh.btnCestino.setText(mActivity.getContext().getString(R.string.fa_trash));
        
        // "1" makes thumbs up positive, "-1" makes thumbs down negative, and "0" leaves both
        // inert. Any other value leaves whatever colours the recycled row had, and a null feedback
        // would throw.
        if(ala.getMioFeedback().equals("1"))
        {
        	vh.btnSu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_positive));
        	vh.btnGiu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
        }
        else if(ala.getMioFeedback().equals("0"))
        {
        	vh.btnSu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
        	vh.btnGiu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
        }
        else if(ala.getMioFeedback().equals("-1"))
        {
        	vh.btnSu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_inerti));
        	vh.btnGiu.setTextColor(mActivity.getContext().getResources().getColor(R.color.colore_icone_negative));
        }

	    return convertView;
	}

	public void setListaAllarmi(List<alarm> p_alarms)
	{
		// The adapter keeps its own ArrayList, so later changes to the caller's list don't affect
		// it, though the alarm objects are shared.
		this.listaAllarmi=new ArrayList<alarm>();
		this.addAllarmi(p_alarms,true);
		this.notifyDataSetChanged();
	}	
	public ArrayList<alarm> getListaAllarmi()
	{
		// Returns the live list; changes made through it show only after notifyDataSetChanged.
		return listaAllarmi;
	}	
	public void addAllarmi(List<alarm> p_alarms)
	{
		this.addAllarmi(p_alarms, false);
		this.notifyDataSetChanged();
	}	
	public void addAllarmi(List<alarm> p_allarmi, boolean resetFilter)
	{
		// With resetFilter true the old list is dropped; with false the new items are appended,
		// duplicates included. p_allarmi must not be null.
		if(resetFilter) this.listaAllarmi=new ArrayList<alarm>();
		this.listaAllarmi.addAll(p_allarmi);
		this.notifyDataSetChanged();
	}

	public void removeAllarme(alarm p_ala)
	{
		// List.remove uses alarm.equals and removes only the first match; absent items leave the
		// list unchanged.
		this.listaAllarmi.remove(p_ala);
		this.notifyDataSetChanged();
	}
	
	public void updateListaAllarmi(ArrayList<alarm> p_allarmi)
	{

		// Passing true replaces the whole list, same as setListaAllarmi.
		this.addAllarmi(p_allarmi,true);
		this.notifyDataSetChanged();
	}
	
	private class ViewHolder 
	{
		/**
		 * Type labels resolved from resources once per inflated row and reused each time it is
		 * recycled.
		 */
		String tipoAiuto;
		String tipoFurto;
		
		public TextView txtLuogo;
		public TextView txtDataOra;
		public TextView txtIndirizzoLuogo;
		public Button btnZoom;
		public TextView txtTipologia;
		public TextView imgAzioni;
		public TextView txtAzioni;
		public Button btnSu;
		public Button btnGiu;
		public Button btnVittoria;
		public Button btnCestino;
	}



	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) 
	{

	}

	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito,	Boolean Esito) 
	{
		// Writes the returned value onto the alarm object held in the list, so the redraw
		// recolours its thumbs. A failed send changes nothing.
		if (Esito)
		{
			p_alarm.setMioFeedback(ValoreRestituito);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito, 	Boolean Esito) 
	{
		
	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean Esito, String p_data) 
	{
		// On success the closing date is stored; a non-empty date turns the victory icon positive
		// on redraw.
		if (Esito)
		{
			p_alarm.setData_chiusura(p_data);
			this.notifyDataSetChanged();
		}

	}

	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean Esito) {
		

	}

	@Override
	public void AlarmRead(alarm p_alarm, Boolean p_esito) 
	{
		
	}

	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) 
	{
		
	}

	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
		
	}

	@Override
	public void WarningRead(warning p_warning) 
	{
		
	}

	@Override
	public void FeedbackSentForWarning(warning p_warn,
			String ValoreRestituito, Boolean Esito) {
		
	}



	
}
