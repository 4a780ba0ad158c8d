/*
 * Feeds a list view with reactions (azione items), where each row shows the reacting user's name
 * and surname, the reaction date and text, and an avatar loaded in the background from the
 * service's avatar folder. Callers fill the single backing list through the set, add, update and
 * remove methods, and each of these ends by telling the view to redraw. Binding the final row
 * calls DataRead on the optional IAsyncMessages, so the caller learns that the end of the list was
 * reached. The alarm and warning callbacks of the implemented interface have empty bodies here.
 */
package it.belnovia.applications.sosalarmhouse.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import it.belnovia.applications.sosalarmhouse.IAlarmWarningListCommunication;
import it.belnovia.applications.sosalarmhouse.R;
import it.belnovia.common.IAsyncMessages;
import it.belnovia.common.IGenericActivity;
import it.belnovia.common.communications.AT_ImageLoader;
import it.belnovia.common.datamodel.alarm;
import it.belnovia.common.datamodel.azione;
import it.belnovia.common.datamodel.warning;
import it.belnovia.common.utils.helper;

import java.util.ArrayList;
import java.util.List;

public class AzioneAdapter extends BaseAdapter implements IAlarmWarningListCommunication 
{
	int mode;
	Context context;
	ArrayList<azione> listaAzioni;
	String criterio;	
	
	IAsyncMessages mAsyncAdapter;
	IGenericActivity mActivity;
	/**
	 * One shared listener from AT_ImageLoader, handed to every avatar load started by getView.
	 */
	private ImageLoadingListener mAnimateFirstListener = AT_ImageLoader.AnimateFirstDisplayListener.getInstance();
	IAlarmWarningListCommunication mIListener=this;
	/**
	 * Starts with an empty list. The inflater and the row fonts come from p_act, while context is
	 * used only for the avatar loader.
	 */
	public AzioneAdapter(Context context, IGenericActivity p_act,IAsyncMessages p_msg)
	{
		this.context = context;
		mActivity = p_act;
		mAsyncAdapter=p_msg;
		listaAzioni = new ArrayList<azione>();
		criterio = "";
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listaAzioni.size();
	}

	@Override
	public Object getItem(int position) {
		return listaAzioni.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		azione azy = (azione) getItem(position);
		
		ViewHolder vh;
		
			// A new row is inflated and its four child views are cached in a ViewHolder stored as
			// the tag. A recycled row reuses that holder, so findViewById runs once per inflated
			// row.
			if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater)mActivity.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
	            convertView = inflater.inflate(R.layout.azione_list_item, null);
	            vh = new ViewHolder();
	            vh.txtNome=(TextView)convertView.findViewById(R.id.txtEmittente);
	            vh.txtDataOra=(TextView)convertView.findViewById(R.id.txtData);
	            vh.txtAzione = (TextView)convertView.findViewById(R.id.txtIndi);
	            vh.imgAvatar=(ImageView)convertView.findViewById(R.id.imgProfilo);
	            convertView.setTag(vh);
	            
	        }else{
	        	vh = (ViewHolder)convertView.getTag();
	        }    
		
		// The avatar is requested only for a non-null, non-empty name. Otherwise the ImageView gets
		// the default picture, so a recycled row does not keep another user's avatar.
		if (azy.getAvatar() != null && azy.getAvatar().equals("") == false)
		{
			// The URL is the service base plus /userarea/data/avatars/ plus the stored avatar
			// name, so an avatar named a.png is requested from base +
			// /userarea/data/avatars/a.png. The row's ImageView is passed as the loader's target.
			AT_ImageLoader aatImageLoader=new AT_ImageLoader(context, helper.SERVICE_BASE_URL + "/userarea/data/avatars/" + azy.getAvatar(),vh.imgAvatar,mAnimateFirstListener,true);
			aatImageLoader.execute();
		}
		else
			vh.imgAvatar.setImageResource(R.drawable.utente);
		
		vh.txtNome.setTypeface(mActivity.getTypographicFont());
		vh.txtNome.setText(azy.getNomeUtenteCheReagisce() + " " + azy.getCognomeUtenteCheReagisce());	
		vh.txtDataOra.setText(azy.getDataReazione());		
		vh.txtDataOra.setTypeface(mActivity.getTypographicFont());
		vh.txtAzione.setText(azy.getTestoReazione());
		vh.txtAzione.setTypeface(mActivity.getTypographicFont());
		
		// With 20 items this fires when position 19 is bound. Rows are bound again on scroll or
		// redraw, so DataRead can be called more than once. For an empty list getView never runs,
		// so it is never called.
		if(position==getCount()-1 && mAsyncAdapter!=null)
		{
			mAsyncAdapter.DataRead();
		}

		return convertView;

	}
	
	 public void setListaAzioni(List<azione> p_azioni)
	 {
		 // This replaces the list object. Any reference taken earlier from getListaAzioni keeps
		 // pointing at the old list.
		 listaAzioni=new ArrayList<azione>();
		 addAzioni(p_azioni,true);		 
		 notifyDataSetChanged();
	 }

	public ArrayList<azione> getListaAzioni() {
		return listaAzioni;
	}

	public void addAzioni(List<azione> p_azioni)
	{
		addAzioni(p_azioni,false);		 
		notifyDataSetChanged();
	}
	
	public void addAzione(azione p_azione)
	{
		listaAzioni.add(p_azione);	
		notifyDataSetChanged();
		
	}
	
	/**
	 * With resetFilter true the list is rebuilt from p_azioni alone. With false the items are
	 * appended, so adding the same list twice leaves each item in it twice.
	 */
	public void addAzioni(List<azione> p_azioni, boolean resetFilter)
	{
		if(resetFilter==true){
			listaAzioni=new ArrayList<azione>();
		 }
		 listaAzioni.addAll(p_azioni);		 
		 notifyDataSetChanged();		
	}
	
	public void removeAzione(azione p_azio)
	{
		// ArrayList.remove drops only the first element equal to p_azio, and nothing if none
		// matches.
		listaAzioni.remove(p_azio);		 
		notifyDataSetChanged();
	}
	
	public void updateListaAzioni(ArrayList<azione> p_azioni)
	{
		// Has the same effect as setListaAzioni: the passed items replace the current content.
		addAzioni(p_azioni,true);
		notifyDataSetChanged();
	}	 

	private class ViewHolder {
		public TextView txtNome;
		public TextView txtDataOra;		
		public TextView txtAzione;
		public ImageView imgAvatar;
	}

	@Override
	public void AlarmsRead(ArrayList<alarm> p_lista_allarmi) {
		
	}

	@Override
	public void WarningsRead(ArrayList<warning> p_lista_warning) {
		
	}

	@Override
	public void WarningRead(warning p_warning) {
		
	}

	@Override
	public void AlarmRead(alarm p_alarm, Boolean esito) {
		
	}

	@Override
	public void AlarmClosed(alarm p_alarm, Boolean esito, String p_data) {
		
	}

	@Override
	public void AlarmDeleted(alarm p_alarm, Boolean esito) {
		
	}

	@Override
	public void AlarmReactionSent(azione p_azione, String ValoreRestituito, Boolean esito) {
		
	}

	@Override
	public void FeedbackSentForAlarm(alarm p_alarm, String ValoreRestituito, Boolean esito) {
		
	}
	
	@Override	
	public void FeedbackSentForWarning(warning p_warn, String ValoreRestituito,
			Boolean esito) {
		
	}

	@Override
	public void NewEventsDetected(int p_numero_allarmi, int p_numero_warning) {
		
	}
	
}
