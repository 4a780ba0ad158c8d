/*
 * Describes a type of action with column strings for its id, two localized descriptions, a
 * repeatability flag and an alarm/warning marker. Most accessors are private; code outside the
 * class can only call the getters for the id, the display description and the alarm/warning value.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.database.SOSAlarmHouseContract;

public class tipologia_azione extends SOSAlarmHouseContract.tipologia_azione {

    // Auto Create Table
    public static final String k_id_tipologia_azione = "id_tipologia_azione integer primary key";
    public static final String k_descrizione_tipologia_it = "descrizione_tipologia_it text";
    public static final String k_descrizione_tipologia_en = "descrizione_tipologia_en text";
    public static final String k_ripetibilita = "ripetibilita integer";
    /**
     * This string holds only a column name with no type, unlike the others, so a column list built
     * from it gets an untyped alarm_warning column.
     */
    public static final String k_alarm_warning = "alarm_warning";

    // Proprietà
    private int id_tipologia_azione;
    private String descrizione_tipologia_it;//String
    private String descrizione_tipologia_en;//String
    private String descrizione_tipologia;
    private String alarm_warning;
    /**
     * Held as a boolean, while its column is declared integer, so any mapping from a stored row
     * must convert between 0/1 and false/true.
     */
    private boolean ripetibilita;

    /**
     * The setter is private, so outside code cannot assign the id that getId_tipologia_azione
     * returns.
     */
    private void setId_tipologia_azione(int id_tipologia_azione)
    {
        this.id_tipologia_azione = id_tipologia_azione;
    }//set

    public int getId_tipologia_azione(){return id_tipologia_azione;}//get

    /**
     * Returns the display description, which has no column of its own. It is null unless code
     * inside this class sets it, because its setter is private.
     */
    public String getDescrizione_tipologia(){return descrizione_tipologia;}//get

    private void setDescrizione_tipologia(String descrizione_tipologia)
    {
        this.descrizione_tipologia = descrizione_tipologia;
    }//set

    private void setDescrizione_tipologia_it(String descrizione_tipologia_it)
    {
        this.descrizione_tipologia_it = descrizione_tipologia_it;
    }//set

    private String getDescrizione_tipologia_it(){return descrizione_tipologia_it;}//get

    private void setDescrizione_tipologia_en(String descrizione_tipologia_en)
    {
        this.descrizione_tipologia_en = descrizione_tipologia_en;
    }//set

    private String getDescrizione_tipologia_en(){return descrizione_tipologia_en;}//get

    private void setRipetibilita(boolean ripetibilita)
    {
        this.ripetibilita = ripetibilita;
    }//set

    private boolean isRipetibilita(){return ripetibilita;}//get

    private void setAlarm_warning(String alarm_warning)
    {
        this.alarm_warning = alarm_warning;
    }//set

    public String getAlarm_warning(){return alarm_warning;}//get
}
