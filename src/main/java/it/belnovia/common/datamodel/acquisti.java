/*
 * Holds one purchase row: the purchase and licence-expiry dates, the purchase ID, the buyer,
 * user-type and purchased-item IDs as ints, and flags for expiry and revocation. Every field
 * accessor is private. Of this class's own members, only the column-name constants and the
 * constructor are public. The constructor just runs the inherited one from
 * SOSAlarmHouseContract.acquisti.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.database.SOSAlarmHouseContract;

import java.util.Date;

/**
 * Rappresenta l'elenco degli abbonamenti/acquisti effettuati/approvati..
 *
 */
public class acquisti extends SOSAlarmHouseContract.acquisti {

    /**
     * Dates are java.util.Date here, while alarm keeps its dates as strings, so moving values
     * between the two needs a conversion.
     */
    private Date data_acquisto;
    private int id_acquisti;
    private int fk_id_utente_compratore;
    private int fk_id_tipologia_utente;
    private int fk_id_oggetto_acquistato;
    private boolean acquisto_con_scadenza;
    private boolean acquisto_revocato;
    private Date data_scadenza_licenza_acquistata;

    /**
     * Column names of the acquisti table. The two fk_ keys map to names without that prefix.
     */
    public static final String k_data_acquisto = "data_acquisto";
    public static final String k_id_acquisti = "id_acquisti";
    /**
     * Unlike the other two foreign keys, the buyer column keeps its fk_ prefix, so it matches the
     * field name exactly.
     */
    public static final String k_fk_id_utente_compratore = "fk_id_utente_compratore";
    public static final String k_fk_id_tipologia_utente = "id_tipologia_utente";
    public static final String k_fk_id_oggetto_acquistato = "id_oggetto_acquistato";
    public static final String k_acquisto_con_scadenza = "acquisto_con_scadenza";
    public static final String k_acquisto_revocato = "acquisto_revocato";
    public static final String k_data_scadenza_licenza_acquistata = "data_scadenza_licenza_acquistata";

    public acquisti() {
        super();
    }

    private void setData_acquisto(Date value) { this.data_acquisto = value; }
    private Date getData_acquisto() { return this.data_acquisto; }

    private void setId_acquisti(int value) { this.id_acquisti = value; }
    private int getId_acquisti() { return this.id_acquisti; }

    private void setFk_id_utente_compratore(int value) { this.fk_id_utente_compratore = value; }
    private int getFk_id_utente_compratore() { return this.fk_id_utente_compratore; }

    private void setFk_id_tipologia_utente(int value) { this.fk_id_tipologia_utente = value; }
    private int getFk_id_tipologia_utente() { return this.fk_id_tipologia_utente; }

    private void setFk_id_oggetto_acquistato(int value) { this.fk_id_oggetto_acquistato = value; }
    private int getFk_id_oggetto_acquistato() { return this.fk_id_oggetto_acquistato; }

    private void setAcquisto_con_scadenza(boolean value) { this.acquisto_con_scadenza = value; }
    private boolean isAcquisto_con_scadenza() { return this.acquisto_con_scadenza; }

    private void setAcquisto_revocato( boolean value) { this.acquisto_revocato = value; }
    private boolean isAcquisto_revocato() { return this.acquisto_revocato; }

    /**
     * The accessor names end in acquistate while the field ends in acquistata; both methods still
     * reach data_scadenza_licenza_acquistata.
     */
    private void setData_scadenza_licenza_acquistate(Date value) { this.data_scadenza_licenza_acquistata = value; }
    private Date getData_scadenza_licenza_acquistate() { return this.data_scadenza_licenza_acquistata; }

}
