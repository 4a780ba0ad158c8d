/*
 * Holds one warning record: the static k_ strings are column definitions pairing a column name
 * with its type, and the instance fields are plain values with accessors. Coordinates, counts and
 * flags are all kept as text. MapUtils.CaricaMappaWarning reads latitude, longitude and the azioni
 * array, then writes back through addMarkerAzione and getListaReazioni. This ties each drawn
 * reaction marker to its azione.
 */
package it.belnovia.common.datamodel;

import com.google.android.gms.maps.model.Marker;

import it.belnovia.common.database.SOSAlarmHouseContract;

import java.util.ArrayList;
import java.util.HashMap;

public class warning extends SOSAlarmHouseContract.acquisti {

	/**
	 * Each constant is "name type", ready to be joined into a table definition; k_data_chiusura
	 * keeps a trailing space inside the string.
	 */
	public static String k_id_alarm= "id_warning integer primary key";
	public static String k_data_apertura="data_apertura text";
	public static String k_data_chiusura="data_chiusura text ";
	
	
	public static String k_fk_id_luogo="fk_id_luogo integer";
	/**
	 * The constant's name says luogo but the column it declares is fk_id_stabile_civico, matching
	 * the int field below.
	 */
	public static String k_fk_id_stabile_luogo="fk_id_stabile_civico integer";
	/**
	 * The column for the warning text is called messaggio, the same name as the field that
	 * getTesto_segnalazione reads.
	 */
	public static String k_testo_segnalazione="messaggio text";		
	public static String k_testo_chiusura="testo_chiusura text";
	
	private String id_warning;
	private String id_luogo;
	private String data_apertura;
	private String data_chiusura;
	/**
	 * This array is the input list of reactions, while mHashAzioni below is filled only with the
	 * ones that got a marker on the map.
	 */
	private azione [] azioni;
	/**
	 * Stays null until getListaReazioni first runs, which creates it on demand.
	 */
	private HashMap<Marker,azione> mHashAzioni;
	private String id_utente_emittente;
	private String nome;
	private String avatar;
	private String nome_luogo;
	
	private String principale;
	
	private String indirizzo;
	
	private String latitudine;
	private String longitudine;
	
	private String numero_azioni_intrarprese;
	
	private String numero_feedback_positivi;
	private String numero_feedback_negativi;
	
	private String mio_feedback;

	/**
	 * Unlike the other ids, this one is an int and is reachable only through private accessors.
	 */
	private int fk_id_stabile_civico;
	
	private String messaggio;
	
	private String testo_chiusura;
	
	/**
	 * Created with the object, so getListaMarkerAzioni never returns null; the caller gets the
	 * live list, and each map load appends to it.
	 */
	private ArrayList<Marker> mListaMarkerAzioni = new ArrayList<Marker>();
	
	private void setId_warning(String id_warning) {
		this.id_warning = id_warning;
	}

	/**
	 * Returns the id_warning field, the column declared by k_id_alarm.
	 */
	public String getId_alarm() {
		return id_warning;
	}
	
	/**
	 * Appends with no duplicate check, so loading the same warning twice keeps the earlier markers
	 * in the list as well.
	 */
	public void addMarkerAzione(Marker p_marker) {
		mListaMarkerAzioni.add(p_marker);
	}
	public ArrayList<Marker> getListaMarkerAzioni(){
		return mListaMarkerAzioni;
	}
	/**
	 * Creates an empty map on first use so callers can put into it directly; after
	 * setListaReazioni(null) the next call creates a fresh one.
	 */
	public HashMap<Marker,azione> getListaReazioni() {
		if (mHashAzioni==null)mHashAzioni=new HashMap<Marker,azione>();
		return mHashAzioni;
	}


	public void setListaReazioni(HashMap<Marker,azione> listaReazioni) {
		this.mHashAzioni = listaReazioni;
	}
	
	public String getAvatar() {
		return avatar;
	}

	public azione [] getAzioni() {
		return azioni;
	}
	/**
	 * Sets the array that getAzioni returns, not the marker map returned by
	 * getListaReazioni.
	 */
	public void setAzioni(azione [] listaReazioni) {
		this.azioni = listaReazioni;
	}

	


	private void setData_apertura(String data_apertura) {
		this.data_apertura = data_apertura;
	}

	public String getData_apertura() {
		return data_apertura;
	}

	public void setData_chiusura(String data_chiusura) {
		this.data_chiusura = data_chiusura;
	}

	public String getData_chiusura() {
		return data_chiusura;
	}

	private void setFk_id_luogo(String fk_id_luogo) {
		this.id_luogo = fk_id_luogo;
	}

	public String getFk_id_luogo() {
		return id_luogo;
	}

	public String getIdUtenteEmittente() {
		return id_utente_emittente;
	}
	
	public void setIdUtenteEmittente(String pId) {
		this.id_utente_emittente=pId;
	}
	
	/**
	 * Returns the nome field, which MapUtils uses as the title of the warning's marker.
	 */
	public String getNomeUtenteEmittente() {
		return nome;
	}
	public String getNomeLuogo() {
		return nome_luogo;
	}

	public void setNomeLuogo(String nomeLuogo) {
		this.nome_luogo = nomeLuogo;
	}
	public String getIsPrincipale() {
		return principale;
	}
	public void setIsPrincipale(String isPrincipale) {
		this.principale = isPrincipale;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	/**
	 * Kept as text; MapUtils treats null, empty or "0" as no position and parses anything else
	 * with Double.parseDouble.
	 */
	public String getLatitudine() {
		return latitudine;
	}
	public void setLatitudine(String latitudine) {
		this.latitudine = latitudine;
	}
	public String getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(String longitudine) {
		this.longitudine = longitudine;
	}
	
	
	public String getNumeroAzioniIntraprese() {
		return numero_azioni_intrarprese;
	}

	public void setNumeroAzioniIntraprese(String numero_azioni_intrarprese) {
		this.numero_azioni_intrarprese = numero_azioni_intrarprese;
	}
	
	public String getNumeroFeedbackPositivi() {
		return numero_feedback_positivi;
	}
	public void setNumeroFeedBackPositivi(String positivi) {
		this.numero_feedback_positivi = positivi;
	}
	public String getNumeroFeedbackNegativi() {
		return numero_feedback_negativi;
	}
	public void setNumeroFeedBackNegativi(String negativi) {
		this.numero_feedback_negativi = negativi;
	}

	public String getMioFeedback() {
		return mio_feedback;
	}
	public void setMioFeedback(String p_feed) {
		this.mio_feedback=p_feed;
	}
	
	private void setFk_id_stabile_civico(int fk_id_stabile_civico) {
		this.fk_id_stabile_civico = fk_id_stabile_civico;
	}
	private int getFk_id_stabile_civico() {
		return fk_id_stabile_civico;
	}
	private void setTesto_segnalazione(String testo_segnalazione) {
		this.messaggio = testo_segnalazione;		
	}
	public String getTesto_segnalazione() {
		return this.messaggio;
	}
	
	public void setTesto_chiusura(String testoChiusura) {
		this.testo_chiusura=testoChiusura;
	}
	
	public String getTesto_chiusura() {
		return this.testo_chiusura;
	}
}
