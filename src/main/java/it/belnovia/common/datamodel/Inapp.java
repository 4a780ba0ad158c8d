/*
 * Describes one in-app purchase item: its code, description, state, expiry date, price and short
 * state label, all held as plain fields. The static EncodeStato and DecodeStato pair translates
 * between the integer state codes 0 to 3 and EStatoInapp values. An integer state can be turned
 * into a value for setStato, and a state read from getStato can be turned back into its number.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.EStatoInapp;

public class Inapp
{
    private String Codice;
    private String Descrizione;
    private int Id;
    private EStatoInapp Stato;
    private String DataScadenza;
    private String price;
    private String statoShortLabel;

    public int getId() { return this.Id; }
    public String getCodice() {
        return this.Codice;
    }
    public String getDescrizione() {
        return this.Descrizione;
    }
    public EStatoInapp getStato() {
        return this.Stato;
    }
    public String getDataScadenza() { return this.DataScadenza; }
    public String getPrice() { return this.price; }
    public String getStatoShortLabel() { return this.statoShortLabel; }
    public void setCodice(String rCode) {
        this.Codice = rCode;
    }
    public void setDescrizione(String rDesc) {
        this.Descrizione = rDesc;
    }
    public void setStato(EStatoInapp rStato) {
        this.Stato = rStato;
    }
    public void setDataScadenza(String rData) { this.DataScadenza = rData; }
    public void setPrice(String rData) { this.price = rData; }
    public void setStatoShortLabel(String rData) { this.statoShortLabel = rData; }

    public static EStatoInapp EncodeStato(int rStato)
    {
        // Starting from DaComprare means any code outside 0 to 3, for example 7 or -1, matches no
        // case and still returns DaComprare.
        EStatoInapp toRet = EStatoInapp.DaComprare;

        switch(rStato)
        {
            case 0: toRet = EStatoInapp.DaComprare;
                break;
            case 1: toRet = EStatoInapp.Full;
                break;
            case 2: toRet = EStatoInapp.Scadenza;
                break;
            case 3: toRet = EStatoInapp.Disabilitato;
                break;
        }

        return toRet;
    }



    /**
     * Inverse of EncodeStato for the four listed states: Scadenza gives 2, and EncodeStato(2)
     * gives Scadenza back. A null argument makes the enum switch throw NullPointerException, and
     * any constant not listed keeps the starting value 0.
     */
    public static int DecodeStato(EStatoInapp rStato)
    {
        int toRet = 0;
        switch(rStato)
        {
            case DaComprare: toRet = 0;
                break;
            case Full: toRet = 1;
                break;
            case Scadenza: toRet = 2;
                break;
            case Disabilitato: toRet = 3;
                break;
        }
        return toRet;
    }



}
