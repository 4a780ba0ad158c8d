/*
 * Keeps the app's user, account, alarm, push-registration and configuration settings in memory and
 * mirrors each one into the default SharedPreferences of the given Context. The constructor opens
 * the preference files and then calls Refresh, which copies every persisted key into its field and
 * uses a default when the key is absent. After that, getters read only the fields, never the
 * preferences. Every persisting setter updates its field first, then writes the same value under a
 * fixed key and commits synchronously, so field and storage agree after each call. A few fields
 * are set in memory only and are lost when a new instance is built.
 */
package it.belnovia.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Locale;

public class PreferenceStore {
	
	/**
	 * Context received by the constructor and kept for the lifetime of this object.
	 */
	private Context mContext=null;
	/**
	 * Private preference file named "SharedPreferences", opened with MODE_PRIVATE by the
	 * constructor.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Backing store for every persisted value: each setter commits into it and Refresh reads from
	 * it, so it must be assigned before Refresh runs.
	 */
	private SharedPreferences mDefaultPrefs;
	
	private String city_name;
	private String state_name;
	private String country_name;

	private boolean registrato = false;
	private boolean primo_avvio;
	private String email;
	private boolean almeno_un_luogo;
	private String indirizzo;
	private String password;
	private Boolean is_ricordami = false;
	private String tipologia;
	private boolean deve_pagare_luoghi;
	private Date data_inizio_obbligo;
	private Date data_registrazione;
	private String token;
	private String devicemodel;
	private String deviceversion;
	private String deviceuid;
	private String development;
	private SharedPreferences mPref;
	private SharedPreferences mDefaultPref;
	private String id_utente;
	private Boolean utente_attivo;
	private String nome;
	private String cognome;
	private String sesso;
	private String nickname;
	private Boolean profilo_completo;
	private boolean visibile_su_mappa;
	private Boolean visibile_su_lista;
	private Boolean riceve_allarme_anche_da_non_amici;
	private String riceve_warning_da;
	private String cityID;
	private String stateID;
	private String countryID;
	private String telefono_emergenze;
	private String avatar;
	private String unique_token;
	private Boolean subscription_valida;
	private String num_tap_per_allarme = null;
	private String secondi_tap_prolungato = null;
	private String come_lancio_allarme = null;
	private String terms_it;
	private String terms_en;
	private String privacy_it;
	private String privacy_en;
	/**
	 * Fixed when the object is created and returned by getGCMSenderID. Unlike the other GCM
	 * values, it is neither persisted nor reloaded by Refresh.
	 */
	private final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	private String devicetoken;
	private String GCM_REGISTRATION_ID="";
	private String GCM_SERVER_KEY="";
	private String GCM_DEVICE_UUID="";
	private Boolean mostra_help_avvio;
	private String google_SKU;
	private String ultimo_acquisto_fatto_con;
	private String mai_aquistato_con_android;
	private int intervallo_aggiornamento_posizione_secondi;
	private int raggio_metri_nuovi_luoghi;
	private int raggio_metri_per_warnings;
	private int raggio_metri_per_sos;
	private boolean isLogged=false;
	
	public boolean getIsLogged()
	{
		return this.isLogged;
	}
	/**
	 * Updates the flag and commits it under "is_logged". Refresh reads that key back with a
	 * default of false, so a store that has never been logged in reports false.
	 */
	public void setIsLogged(boolean p_log)
	{
		this.isLogged=p_log;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("is_logged", p_log);
		edt.commit();
	}
	public String getUltimoAcquistoCon()
	{
		return this.ultimo_acquisto_fatto_con;
	}
	public void setUltimoAcquistoCon(String p_con)
	{
		this.ultimo_acquisto_fatto_con=p_con;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("ultimo_acquisto_fatto_con", p_con);
		edt.commit();
	}
	/**
	 * Returns true only when the stored text is exactly "1". Null (never set), "" (the Refresh
	 * default) and "0" all yield false, so the caller never receives null.
	 */
	public Boolean getMaiAcquistatoAndroid()
	{
		Boolean toRet=false;
		if(this.mai_aquistato_con_android!=null)
			if(this.mai_aquistato_con_android.equals("1"))
				toRet=true;
		return toRet;
	}
	/**
	 * Stores the raw string, not a boolean, and getMaiAcquistatoAndroid interprets it later.
	 * Passing "true" would read back as false, because only "1" counts.
	 */
	public void setMaiAcquistatoAndroid(String p_mai)
	{
		this.mai_aquistato_con_android=p_mai;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("mai_aquistato_con_android", p_mai);
		edt.commit();
	}
	public String getGoogleSKU()
	{
		return this.google_SKU;
	}
	public void setGoogleSKU(String p_sku)
	{
		this.google_SKU=p_sku;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("google_SKU", p_sku);
		edt.commit();
	}
	public Boolean getMostraHelpAvvio()
	{
		return this.mostra_help_avvio;
	}
	/**
	 * putBoolean unboxes the argument, so p_mostra must not be null. Refresh defaults this flag to
	 * true when it was never saved.
	 */
	public void setMostraHelpAvvio(Boolean p_mostra)
	{
		this.mostra_help_avvio=p_mostra;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("mostra_help_avvio", p_mostra);
		edt.commit();
	}
	public String getGCMSenderID()
	{
		return this.GCM_SENDER_ID;
	}
	/**
	 * Registration ID, server key and device UUID come from Refresh or from the setters below; the
	 * registration ID and device UUID default to "".
	 */
	public String getGCMRegistrationID()
	{
		return this.GCM_REGISTRATION_ID;
	}
	public String getGCMServerKey()
	{
		return this.GCM_SERVER_KEY;
	}
	public String getGCMDeviceUUID()
	{
		return this.GCM_DEVICE_UUID;
	}
	public void setGCMDeviceUUID(String value)
	{
		GCM_DEVICE_UUID=value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("GCM_DEVICE_UUID", value);
		edt.commit();
	}
	public void setGCMRegistrationID(String value)
	{
		GCM_REGISTRATION_ID=value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("GCM_REGISTRATION_ID", value);
		edt.commit();
	}
	public void setGCMServerKey(String value)
	{
		GCM_SERVER_KEY=value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("GCM_SERVER_KEY", value);
		edt.commit();
	}
	/**
	 * Two-letter ISO language code of the JVM default locale, for example "it" on an Italian
	 * device. It is read on each call, so it follows locale changes.
	 */
	public String getLang()
	{
		return Locale.getDefault().getLanguage();
	}

	public String getTermsIT() {
		return terms_it;
	}

	public String getTermsEN() {
		return terms_en;
	}
	/**
	 * Picks the Italian text only when getLang returns "it". Any other language, for example "de",
	 * falls back to the English text, which is "" if setTermsEN was never called.
	 */
	public String getTerms()
	{
		return getLang().equals("it")?getTermsIT():getTermsEN();
	}

	public void setTermsIT(String value) {
		terms_it = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("terms_it", value);
		edt.commit();
	}

	public void setTermsEN(String value) {
		terms_en = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("terms_en", value);
		edt.commit();
	}

	public String getPrivacyIT() {
		return privacy_it;
	}

	public String getPrivacyEN() {
		return privacy_en;
	}
	/**
	 * Same language rule as getTerms, applied to the stored privacy texts.
	 */
	public String getPrivacy()
	{
		return getLang().equals("it")?getPrivacyIT():getPrivacyEN();
	}

	public void setPrivacyIT(String value) {
		privacy_it = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("privacy_it", value);
		edt.commit();
	}

	public void setPrivacyEN(String value) {
		privacy_en = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("privacy_en", value);
		edt.commit();
	}
	public String getTipologiaLancioAllarme() {
		return come_lancio_allarme;
	}
	/**
	 * Refresh falls back to "tap" when no mode has been saved.
	 */
	public void setTipologiaLancioAllarme(String tipo)
	{
		come_lancio_allarme = tipo;
		this.mDefaultPrefs.edit().putString("come_lancio_allarme", tipo).commit();
	}
	public void setNumeroTap(String num) {
		num_tap_per_allarme = num;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("num_tap_per_allarme", num);
		edt.commit();  
	}
	/**
	 * Parses the stored digits on every call. Null gives 0, while a non-numeric string such as
	 * "three" makes Integer.parseInt throw NumberFormatException. Refresh defaults the value to
	 * "3", so a fresh store returns 3.
	 */
	public int getNumeroTap() {
		return num_tap_per_allarme != null ? Integer.parseInt(num_tap_per_allarme) : 0;
	}
	public void setNumeroSecondi(String num) {
		secondi_tap_prolungato = num;
		this.mDefaultPrefs.edit().putString("secondi_tap_prolungato", num).commit();
	}
	/**
	 * Parses the same way as getNumeroTap; the Refresh default "0" yields 0 seconds.
	 */
	public int getSecondi() {
		return secondi_tap_prolungato != null ? Integer.parseInt(secondi_tap_prolungato) : 0;
	}
	/* Configurazioni  */
	
	public void setIntervalloAggiornamentoPosizione(String p_inter)
	{
		// Null or "" is ignored and the previous interval is kept. Otherwise the text is parsed
		// before anything is written, so a non-numeric value throws NumberFormatException and
		// leaves both field and preferences unchanged. Example: "30" stores 30 under an int key.
		if(p_inter!=null && !p_inter.equals(""))
		{
			this.intervallo_aggiornamento_posizione_secondi=Integer.parseInt(p_inter);
			this.mDefaultPrefs.edit().putInt("intervallo_aggiornamento_posizione_secondi", this.intervallo_aggiornamento_posizione_secondi).commit();
		}
	}
	public int getIntervalloAggiornamentoPosizione()
	{
		return this.intervallo_aggiornamento_posizione_secondi;
	}
	public void setRaggioMetriPerWarnings(String p_raggio)
	{
		// Follows the same rule as setIntervalloAggiornamentoPosizione: empty input is skipped and
		// the value is stored as an int, which Refresh reads with getInt.
		if(p_raggio!=null && !p_raggio.equals(""))
		{
			this.raggio_metri_per_warnings=Integer.parseInt(p_raggio);
			Editor edt = this.mDefaultPrefs.edit();
			edt.putInt("raggio_metri_per_warnings", this.raggio_metri_per_warnings);
			edt.commit();
		}
	}
	public int getRaggioMetriPerWanings()
	{
		return this.raggio_metri_per_warnings;
	}
	public void setRaggioMetriPerSOS(String p_raggio)
	{
		// Empty input keeps the previous radius; Refresh defaults it to 5000 when never saved.
		if(p_raggio!=null && !p_raggio.equals(""))
		{
			this.raggio_metri_per_sos=Integer.parseInt(p_raggio);
			Editor edt = this.mDefaultPrefs.edit();
			edt.putInt("raggio_metri_per_sos", this.raggio_metri_per_sos);
			edt.commit();
		}
	}
	public int getRaggioMetriPerSOS()
	{
		return this.raggio_metri_per_sos;
	}
	public void setRaggioNuoviLuoghi(String p_raggio)
	{
		// Empty input keeps the previous radius; Refresh defaults it to 10000 when never saved.
		if(p_raggio!=null && !p_raggio.equals(""))
		{
			this.raggio_metri_nuovi_luoghi=Integer.parseInt(p_raggio);
			Editor edt = this.mDefaultPrefs.edit();
			edt.putInt("raggio_metri_nuovi_luoghi", this.raggio_metri_nuovi_luoghi);
			edt.commit();
		}
	}
	public int getRaggioNuoviLuoghi()
	{
		return this.raggio_metri_nuovi_luoghi;
	}
	public String getIDUtente() {
		return id_utente;
	}

	public void setIDUtente(String value) {
		id_utente = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("id_utente", value);
		edt.commit();
	}
	
	public Boolean getUtenteAttivo() {
		return utente_attivo;
	}

	/**
	 * Turns the server's flag string into a boolean, where only "1" means true, so "0", "true" and
	 * "" all store false. value must not be null, because equals is called on it.
	 */
	public void setUtenteAttivo(String value) {
		utente_attivo = value.equals("1") ? true : false;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("utente_attivo", utente_attivo);
		edt.commit();
	}
	
	public String getNome() {
		return nome;
	}

	public void setNome(String value) {
		nome = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("nome", value);
		edt.commit();
	}
	public String getCognome() {
		return cognome;
	}

	public void setCognome(String value) {
		cognome = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("cognome", value);
		edt.commit();
	}
	public String getSesso() {
		return sesso;
	}

	public void setSesso(String value) {
		sesso = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("sesso", value);
		edt.commit();
	}
	public String getNickname() {
		return nickname;
	}

	public void setNickName(String value) {
		nickname = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("nickname", value);
		edt.commit();
	}
	public Boolean getProfiloCompleto() {
		return profilo_completo;
	}

	/**
	 * Uses the same "1"-means-true conversion as setUtenteAttivo and saves it as a boolean key;
	 * Refresh defaults it to false.
	 */
	public void setProfiloCompleto(String value) {
		profilo_completo = value.equals("1") ? true : false;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("profilo_completo", profilo_completo);
		edt.commit();
	}
	public Boolean getVisibileSuMappa() {
		return visibile_su_mappa;
	}

	public void setVisibileSuMappa(String value) {
		visibile_su_mappa = value.equals("1") ? true : false;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("visibile_su_mappa", visibile_su_mappa);
		edt.commit();
	}
	public Boolean getVisibileSuLista() {
		return visibile_su_lista;
	}

	public void setVisibileSuLista(String value) {
		visibile_su_lista = value.equals("1") ? true : false;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("visibile_su_lista", visibile_su_lista);
		edt.commit();
	}
	public Boolean getRiceveAllarmeAncheDaNonAmici() {
		return riceve_allarme_anche_da_non_amici;
	}

	public void setRiceveAllarmiAncheDaNonAmici(String value) {
		riceve_allarme_anche_da_non_amici = value.equals("1") ? true : false;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("riceve_allarme_anche_da_non_amici", riceve_allarme_anche_da_non_amici);
		edt.commit();
	}
	public String getRiceveWarningDa() {
		return riceve_warning_da;
	}

	public void SetRiceveWarningDa(String value) {
		riceve_warning_da = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("riceve_warning_da", value);
		edt.commit();
	}
	
	public String GetCityID() {
		return cityID;
	}

	/**
	 * City, state and country IDs and names are six independent keys, so setting an ID does not
	 * update the matching name.
	 */
	public void SetCityID(String value) {
		cityID = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("cityID", value);
		edt.commit();
	}
	public String GetStateID() {
		return stateID;
	}

	public void SetStateID(String value) {
		stateID = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("stateID", value);
		edt.commit();
	}
	
	public String GetCountryID() {
		return countryID;
	}

	public void SetCountryID(String value) {
		countryID = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("countryID", value);
		edt.commit();
	}

	public String GetCityName() {
		return city_name;
	}

	public void SetCityName(String value) {
		city_name = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("city_name", value);
		edt.commit();
	}
	public String GetStateName() {
		return state_name;
	}

	public void SetStateName(String value) {
		state_name = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("state_name", value);
		edt.commit();
	}
	
	public String GetCountryName() {
		return country_name;
	}

	public void SetCountryName(String value) {
		country_name = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("country_name", value);
		edt.commit();
	}
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String p_ava) {
		avatar = p_ava;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("avatar", p_ava);
		edt.commit();
	}
	public String GetUniqueToken() {
		return unique_token;
	}

	public void SetUniqueToken(String value) {
		unique_token = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("unique_token", value);
		edt.commit();
	}
	public Boolean getSubscriptionAttiva() {
		return subscription_valida;
	}

	/**
	 * Converts with the "1"-means-true rule but, unlike the other flags, persists the result as
	 * the string "1" or "0". Refresh reads it back as a string and treats anything other than "0"
	 * as true, so both sides must keep this format.
	 */
	public void setSubscriptionAttiva(String value) {
		subscription_valida = value.equals("1") ? true : false;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("subscription_valida", subscription_valida?"1":"0");
		edt.commit();
	}
	public String GetTelefonoEmergenze() {
		return telefono_emergenze;
	}

	public void SetTelefonoEmergenze(String value) {
		telefono_emergenze = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("telefono_emergenze", value);
		edt.commit();
	}
	/**
	 * Reloads every persisted field from mDefaultPrefs and overwrites the in-memory values. The
	 * second argument of each get is the value used when the key was never written. Fields kept
	 * only in memory, such as tipologia, are left as they are.
	 */
	public void Refresh() {
		// Defaults to true, so a store with no saved "is_primo_avvio" reports a first run until
		// setPrimo_avvio(false) is committed.
		primo_avvio = mDefaultPrefs.getBoolean("is_primo_avvio", true);
		this.registrato = mDefaultPrefs.getBoolean("is_registrato", false);
		is_ricordami = mDefaultPrefs.getBoolean("is_ricordami", false);
		password = mDefaultPrefs.getString("password", "");
		email = mDefaultPrefs.getString("email", "");
		unique_token = mDefaultPrefs.getString("unique_token", "");
		// Compares against the string "0": a missing key gives "0" and thus false, while a stored
		// "1" gives true.
		subscription_valida = mDefaultPrefs.getString("subscription_valida", "0").equals("0") ? false : true; 
		
		// A missing user id reads as the string "0", not as null or "".
		id_utente = mDefaultPrefs.getString("id_utente", "0");
		// Unlike the other profile flags, the active state defaults to true.
		utente_attivo = mDefaultPrefs.getBoolean("utente_attivo", true);
		nome = mDefaultPrefs.getString("nome", "");
		cognome = mDefaultPrefs.getString("cognome", "");
		sesso = mDefaultPrefs.getString("sesso", "");
		nickname = mDefaultPrefs.getString("nickname", "");
		profilo_completo = mDefaultPrefs.getBoolean("profilo_completo", false);
		visibile_su_mappa = mDefaultPrefs.getBoolean("visibile_su_mappa", false);
		visibile_su_lista = mDefaultPrefs.getBoolean("visibile_su_lista", false);
		riceve_allarme_anche_da_non_amici = mDefaultPrefs.getBoolean("riceve_allarme_anche_da_non_amici", false);
		riceve_warning_da = mDefaultPrefs.getString("riceve_warning_da", "");
		cityID = mDefaultPrefs.getString("cityID", "");
		city_name = mDefaultPrefs.getString("city_name", "");
		state_name = mDefaultPrefs.getString("state_name", "");
		stateID = mDefaultPrefs.getString("stateID", "");
		country_name = mDefaultPrefs.getString("country_name", "");
		countryID = mDefaultPrefs.getString("countryID", "");
		telefono_emergenze = mDefaultPrefs.getString("telefono_emergenze", "");
		this.indirizzo = mDefaultPrefs.getString("indirizzo", "");
		this.almeno_un_luogo = mDefaultPrefs.getBoolean("ha_almeno_un_luogo", false);
		//Configurazioni
		this.intervallo_aggiornamento_posizione_secondi= mDefaultPrefs.getInt("intervallo_aggiornamento_posizione_secondi", 20);  
		this.avatar = mDefaultPrefs.getString("avatar", "");
		// Defaults for the alarm trigger: three taps, zero seconds of long press and the "tap"
		// mode. All are kept as strings that getNumeroTap and getSecondi parse.
		this.num_tap_per_allarme = mDefaultPrefs.getString("num_tap_per_allarme", "3");
		this.secondi_tap_prolungato = mDefaultPrefs.getString("secondi_tap_prolungato", "0");
		this.come_lancio_allarme = mDefaultPrefs.getString("come_lancio_allarme", "tap");
		terms_it = mDefaultPrefs.getString("terms_it", "");
		terms_en = mDefaultPrefs.getString("terms_en", "");
		privacy_it = mDefaultPrefs.getString("privacy_it", "");
		privacy_en = mDefaultPrefs.getString("privacy_en", "");
		GCM_REGISTRATION_ID= mDefaultPrefs.getString("GCM_REGISTRATION_ID", "");
		// When no server key is stored, the literal given here is used instead of "".
		GCM_SERVER_KEY= mDefaultPrefs.getString("GCM_SERVER_KEY", "YOUR_GCM_SERVER_KEY");
		GCM_DEVICE_UUID= mDefaultPrefs.getString("GCM_DEVICE_UUID", "");
		privacy_it = mDefaultPrefs.getString("privacy_it", "");
		privacy_en = mDefaultPrefs.getString("privacy_en", "");
		terms_it = mDefaultPrefs.getString("terms_it", "");
		terms_en = mDefaultPrefs.getString("terms_en", "");
		mostra_help_avvio = mDefaultPrefs.getBoolean("mostra_help_avvio", true);
		// Without a saved SKU, the value of helper.DEFAULT_SKU_TO_BUY is used.
		google_SKU= mDefaultPrefs.getString("google_SKU", helper.DEFAULT_SKU_TO_BUY);
		
		ultimo_acquisto_fatto_con= mDefaultPrefs.getString("ultimo_acquisto_fatto_con", "");
		mai_aquistato_con_android= mDefaultPrefs.getString("mai_aquistato_con_android", "");
		
		// Radius defaults for settings never configured: 10000 for new places, 5000 for warnings
		// and 5000 for SOS. The position interval above defaults to 20.
		this.raggio_metri_nuovi_luoghi=mDefaultPrefs.getInt("raggio_metri_nuovi_luoghi", 10000);
		this.raggio_metri_per_warnings=mDefaultPrefs.getInt("raggio_metri_per_warnings", 5000);
		this.raggio_metri_per_sos=mDefaultPrefs.getInt("raggio_metri_per_sos", 5000);
		this.isLogged=mDefaultPrefs.getBoolean("is_logged", false);
		
	}
	/**
	 * Persists under "is_primo_avvio", the key Refresh reads, which differs from the method name.
	 */
	public void setPrimo_avvio(boolean value) {
		primo_avvio = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("is_primo_avvio", value);
		edt.commit();
	}
	public boolean isPrimo_avvio(){
		return primo_avvio;
	}
	public void setRegistrato(boolean value) {
		registrato = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("is_registrato", value);
		edt.commit();
	}
	public boolean isRegistrato(){
		return registrato;
	}
	public void setAlmeno_un_luogo(boolean value) {
		almeno_un_luogo = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("ha_almeno_un_luogo", value);
		edt.commit();
	}
	public boolean isAlmeno_un_luogo() {
		return almeno_un_luogo;
	}
	public void setEmail(String value) {
		email = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("email", value);
		edt.commit();
	}
	public String getEmail() {
		return email;
	}
	public void setIndirizzo(String value) {
		indirizzo = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("indirizzo", value);
		edt.commit();
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setPassword(String value) {
		password = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("password", value);
		edt.commit();
	}
	public String getPassword() {
		return password;
	}
	public void setIsRicordami(boolean value) {
		is_ricordami = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putBoolean("is_ricordami", value);
		edt.commit();
	}
	public boolean isRicordami(){
		return is_ricordami;
	}
	/**
	 * Not persisted: tipologia, deve_pagare_luoghi and data_inizio_obbligo live only in this
	 * instance, and Refresh does not touch them.
	 */
	public void setTipologia(String value) {
		tipologia = value;
	}
	public String getTipologia(){
		return tipologia;
	}
	public void setDeve_pagare_luoghi(boolean value) {
		deve_pagare_luoghi = value;
	}
	public boolean isDeve_pagare_luoghi(){
		return deve_pagare_luoghi;
	}
	public void setData_inizio_obbligo(Date value) {
		data_inizio_obbligo = value;
	}
	public Date getData_inizio_obbligo(){
		return data_inizio_obbligo;
	}
	/**
	 * Writes the same "unique_token" key and field as SetUniqueToken, so either setter replaces
	 * the value returned by both getToken and GetUniqueToken.
	 */
	public void setToken(String value) {
		unique_token = value;
		Editor edt = this.mDefaultPrefs.edit();
		edt.putString("unique_token", value);
		edt.commit();
	}
	public String getToken(){
		return unique_token;
	}
	/**
	 * Holds a caller-supplied SharedPreferences reference that getMPref returns; the setters and
	 * Refresh keep using mDefaultPrefs.
	 */
	public void setMPref(SharedPreferences value) {
		mPref = value;
	}
	public SharedPreferences getMPref(){
		return mPref;
	}
	private void setMDefaultPref(SharedPreferences value) {
		mDefaultPref = value;
	}
	private SharedPreferences getMDefaultPref(){
		return mDefaultPref;
	}
	/**
	 * Call order matters: both preference handles are assigned before Refresh, which dereferences
	 * mDefaultPrefs, so every field is loaded by the time the constructor returns.
	 */
	public PreferenceStore(Context p_ctx)
	{
		mContext = p_ctx;
		// MODE_PRIVATE is a static constant of Context, reached here through the instance.
		mPrefs=p_ctx.getSharedPreferences("SharedPreferences", p_ctx.MODE_PRIVATE);
		mDefaultPrefs=PreferenceManager.getDefaultSharedPreferences(p_ctx);
		Refresh();
	}
}
