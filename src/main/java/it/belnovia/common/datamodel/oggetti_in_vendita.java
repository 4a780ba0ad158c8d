/*
 * Describes an item offered for sale, made of an id, a description and a duration in days, with
 * one column string per field in "name type" form. Every accessor is private, so only code inside
 * this class can set or read these values.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.database.SOSAlarmHouseContract;

public class oggetti_in_vendita extends SOSAlarmHouseContract.oggetti_in_vendita {
    /**
     * Unlike the id strings in the other tables of this package, this one has no primary key
     * clause, so a table built from it gets a plain integer id column.
     */
    public static final String k_id_oggetti_in_vendita = "id_oggetti_in_vendita integer";
    public static final String k_descrizione_oggetto = "descrizione_oggetto text";
    public static final String k_durata_oggetto_in_giorni = "durata_oggetto_in_giorni integer";

    private int id_oggetti_in_vendita;
    private String descrizione_oggetto;
    private int durata_oggetto_in_giorni;

    /**
     * Being private, this setter and the others cannot be called from outside the class.
     */
    private void setId_oggetti_in_vendita(int id_oggetti_in_vendita)
    {
        this.id_oggetti_in_vendita = id_oggetti_in_vendita;
    }//set

    private int getId_oggetti_in_vendita(){return id_oggetti_in_vendita;}//get

    private void setDescrizione_oggetto(String descrizione_oggetto)
    {
        this.descrizione_oggetto = descrizione_oggetto;
    }//set

    private String getDescrizione_oggetto(){return descrizione_oggetto;}//get

    private void setDurata_oggetto_in_giorni(int durata_oggetto_in_giorni)
    {
        this.durata_oggetto_in_giorni = durata_oggetto_in_giorni;
    }//set

    private int getDurata_oggetto_in_giorni(){return durata_oggetto_in_giorni;}//get
}
