/*
 * Holds three integer settings, an id, a position update interval in seconds and a nearness radius
 * in kilometres. Every accessor is private and the class extends no contract type. It also
 * declares no column strings, so it takes no part in the table definitions kept in this package.
 */
package it.belnovia.common.datamodel;

public class system_settings {

    private int id_system_settings;//integer
    private int intervallo_aggiornamento_posizione_secondi;//integer
    private int raggio_area_vicinanza_utente_km;

    /**
     * This setter and the others are private, so outside code cannot assign or read these settings
     * through them.
     */
    private void setId_system_settings(int id_system_settings)
    {
        this.id_system_settings = id_system_settings;
    }//set

    private int getId_system_settings(){return id_system_settings;}//get

    private void setIntervallo_aggiornamento_posizione_secondi(int intervallo_aggiornamento_posizione_secondi)
    {
        this.intervallo_aggiornamento_posizione_secondi = intervallo_aggiornamento_posizione_secondi;
    }//set

    private int getIntervallo_aggiornamento_posizione_secondi(){return intervallo_aggiornamento_posizione_secondi;}//get

    private void setRaggio_area_vicinanza_utente_km(int raggio_area_vicinanza_utente_km)
    {
        this.raggio_area_vicinanza_utente_km = raggio_area_vicinanza_utente_km;
    }//set

    private int getRaggio_area_vicinanza_utente_km(){return raggio_area_vicinanza_utente_km;}//get
}
