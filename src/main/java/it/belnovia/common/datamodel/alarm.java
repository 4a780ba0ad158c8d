/*
 * Models one alarm event. Its opening and closing dates, issuer, place, address, coordinates and
 * feedback counts are strings, and the actions taken on it are tied to map markers. Reactions live
 * in a Marker-to-azione HashMap that getListaReazioni creates on first use and setListaReazioni
 * can replace, while getReazioniAsList copies the map's values into a fresh list. A separate
 * marker list grows through addMarkerAzione. The static k_ strings pair each column name with its
 * SQL type.
 */
package it.belnovia.common.datamodel;

import com.google.android.gms.maps.model.Marker;

import it.belnovia.common.database.SOSAlarmHouseContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Qualsiasi evento che renda necessario L'intervento umano o comuque che abbia upa durata temporale con un esito valutabile come positivo o negativo
 * e quindi con possibilita di feedback
 *
 */

public class alarm extends SOSAlarmHouseContract.acquisti {

    private String avatar;
    private azione[] azioni;
    /**
     * Null until getListaReazioni or setListaReazioni runs. getReazioniAsList treats null as empty
     * instead of creating the map.
     */
    private HashMap<Marker, azione> mHashAzioni;
    private String id_allarme;
    private String data_apertura;
    private String data_chiusura;
    private String id_utente_emittente;
    private String nome_luogo;
    private String indirizzo;
    private String latitudine;
    private String longitudine;
    private String numero_azioni_intrarprese;
    private String numero_feedback_positivi;
    private String numero_feedback_negativi;
    private String mio_feedback;
    private String id_luogo;
    private String nome;
    private String principale;
    private int fk_id_stabile_civico;
    private String tipo_alarm;
    private String testo_segnalazione;
    private String testo_chiusura;

    /**
     * Unlike the plain names in acquisti, each of these strings carries its SQL type, and
     * k_id_alarm also marks the primary key, so they read as column definitions rather than bare
     * names.
     */
    public static String k_id_alarm = "id_alarm integer primary key";
    public static String k_data_apertura = "data_apertura text";
    public static String k_data_chiusura = "data_chiusura text ";
    public static String k_fk_id_luogo = "fk_id_luogo integer";
    public static String k_fk_id_stabile_luogo = "fk_id_stabile_civico integer";
    public static String k_testo_segnalazione = "testo_segnalazione text";
    public static String k_testo_chiusura = "testo_chiusura text";

    /**
     * Created eagerly, so getListaMarkerAzioni never returns null. Nothing here removes entries or
     * rejects the same marker added twice.
     */
    private ArrayList<Marker> mListaMarkerAzioni = new ArrayList<Marker>();

    public void addMarkerAzione(Marker p_marker) {
        this.mListaMarkerAzioni.add(p_marker);
    }
    /**
     * Returns the live list, so changes a caller makes alter this alarm's markers.
     */
    public ArrayList<Marker> getListaMarkerAzioni() {
        return this.mListaMarkerAzioni;
    }

    public String getAvatar() { return avatar; }
    private void setId_alarm(String value) { this.id_allarme = value; }
    public String getId_alarm() { return this.id_allarme; }
    public String getTipo_alarm() { return this.tipo_alarm; }
    public void setTipo_alarm(String p_ala) { this.tipo_alarm = p_ala; }
    public String getMioFeedback() { return this.mio_feedback; }
    public void setMioFeedback(String value) { this.mio_feedback = value; }
    public azione[] getAzioni() { return this.azioni; }
    /**
     * Creates the map on first call and then keeps returning that same instance, so callers can
     * put entries straight into the returned map.
     */
    public HashMap<Marker, azione>  getListaReazioni() {
        if (this.mHashAzioni == null ) {
            this.mHashAzioni = new HashMap<Marker, azione>();
        }
        return this.mHashAzioni;
    }

    /**
     * Replaces the map wholesale. Passing null makes the next getListaReazioni start a new empty
     * map, dropping any earlier entries.
     */
    public void setListaReazioni(HashMap<Marker, azione> value) { this.mHashAzioni = value; }

    /**
     * Order follows HashMap iteration, not insertion: three markers give three actions in no fixed
     * order. The list is new, but the azione objects are shared, and one azione stored under two
     * markers appears twice.
     */
    public ArrayList<azione> getReazioniAsList() {
        ArrayList<azione> toRet = new ArrayList<azione>();
        if (this.mHashAzioni != null) {
            for(Map.Entry<Marker, azione> entry : this.mHashAzioni.entrySet()) {
                toRet.add( entry.getValue());
            }
        }
        return toRet;
    }

    public void setData_apertura(String value) { this.data_apertura = value; }
    public String getData_apertura() { return this.data_apertura; }
    public void setData_chiusura(String value) { this.data_chiusura = value; }
    public String getData_chiusura() { return this.data_chiusura; }
    /**
     * The place ID field id_luogo is reached only through these private accessors, which are named
     * after the fk_id_luogo column.
     */
    private void setFk_id_luogo(String value) { this.id_luogo = value; }
    private String getFk_id_luogo() { return this.id_luogo; }
    public String getIdUtenteEmittente() { return this.id_utente_emittente; }
    public void setIdUtenteEmittente(String value) { this.id_utente_emittente = value; }
    /**
     * The issuer's name is stored in the field nome.
     */
    public String getNomeEmittente() { return this.nome; }
    public void setNomeEmittente(String value) { this.nome = value; }
    public String getNomeLuogo() { return this.nome_luogo; }
    public void setNomeLuogo(String value) { this.nome_luogo = value; }
    public String getIsPrincipale() { return this.principale; }
    public void setIsPrincipale(String value) { this.principale = value; }
    public String getIndirizzo() { return this.indirizzo; }
    public void setIndirizzo(String value) { this.indirizzo = value; }
    public String getLatitudine() { return this.latitudine; }
    public void setLatitudine(String value) { this.latitudine = value; }
    public String getLongitudine() { return this.longitudine; }
    public void setLongitudine(String value) { this.longitudine = value; }
    /**
     * Counts are kept as strings, so adding or comparing them needs parsing first.
     */
    public String getNumeroAzioniIntraprese() { return numero_azioni_intrarprese; }
    public void setNumeroAzioniIntraprese(String value) { this.numero_azioni_intrarprese = value; }
    public String getNumeroFeedbackPositivi() { return this.numero_feedback_positivi; }
    public void setNumeroFeedBackPositivi(String value) { this.numero_feedback_positivi = value; }
    public String getNumeroFeedbackNegativi() { return this.numero_feedback_negativi; }
    public void setNumeroFeedBackNegativi(String value) { this.numero_feedback_negativi = value; }
    /**
     * These accessors for the building ID and the report and closing texts are private, so code
     * outside this class cannot read or set those fields.
     */
    private void setFk_id_stabile_civico(int value) { this.fk_id_stabile_civico = value; }
    private int getFk_id_stabile_civico() { return this.fk_id_stabile_civico; }
    private void setTesto_segnalazione(String value) { this.testo_segnalazione = value; }
    private String getTesto_segnalazione() { return this.testo_segnalazione; }
    private void setTesto_chiusura(String value) { this.testo_chiusura = value; }
    private String getTesto_chiusura() { return this.testo_chiusura; }
}
