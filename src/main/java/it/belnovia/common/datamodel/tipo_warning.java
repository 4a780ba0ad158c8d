/*
 * Models a warning type with an integer id and an Italian and an English description, each backed
 * by a "name type" column string. A fourth, uncolumned field keeps whichever description a caller
 * picks for display. Each field has a public get/set pair that stores or returns the value
 * unchanged.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.database.SOSAlarmHouseContract;

public class tipo_warning extends SOSAlarmHouseContract.tipo_warning {

    // Auto Create Table
    public static final String k_id_tipo_warning = "id_tipo_warning integer primary key";
    /**
     * The two description columns store both languages side by side, so choosing a language
     * happens when a row is read, not in the schema.
     */
    public static final String k_descrizione_tipo_it = "descrizione_tipo_it text";
    public static final String k_descrizione_tipo_en = "descrizione_tipo_en text";

    // Proprietà
    private int id_tipo_warning;
    private String descrizione_tipo_it;//String
    private String descrizione_tipo_en;//String
    private String descrizione_tipo;//String , oppure descrizione_tipo_en o descrizione_tipo_it in base alla localizzazione in uso

    public void setId_tipo_warning(int id_tipo_warning)
    {
        this.id_tipo_warning = id_tipo_warning;
    }//set

    public int getId_tipo_warning(){return id_tipo_warning;}//get

    public void setDescrizione_tipo_it(String descrizione_tipo_it)
    {
        this.descrizione_tipo_it = descrizione_tipo_it;
    }//set

    public String getDescrizione_tipo_it(){return descrizione_tipo_it;}//get

    public void setDescrizione_tipo_en(String descrizione_tipo_en)
    {
        this.descrizione_tipo_en = descrizione_tipo_en;
    }//set

    public String getDescrizione_tipo_en(){return descrizione_tipo_en;}//get

    /**
     * Stores whatever string it is given. It does not itself choose between the Italian and
     * English descriptions; a caller must pass the one to show.
     */
    public void setDescrizione_tipo(String descrizione_tipo)
    {
        this.descrizione_tipo = descrizione_tipo;
    }//set

    public String getDescrizione_tipo(){return descrizione_tipo;}//get
}
