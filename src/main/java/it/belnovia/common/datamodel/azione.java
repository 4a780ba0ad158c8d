/*
 * Holds one reaction to an alarm: who reacted (ID, first and last name), when, from which
 * coordinates, the reaction text, an avatar string and the map Marker drawn for it. Every field is
 * a string except the Marker, which holds a Google Maps object. Unlike the location beans, azione
 * does not implement Serializable.
 */
package it.belnovia.common.datamodel;

import com.google.android.gms.maps.model.Marker;

public class azione {

    private String avatar;
    private String id_azione;
    private String id_utente_che_reagisce;
    private String nome_utente_che_reagisce;
    private String cognome_utente_che_reagisce;
    private String data_reazione;
    private String gmap_latitudine_utente_che_reagisce;
    private String gmap_longitudine_utente_che_reagisce;
    private String testo_reazione;
    /**
     * Holds the Marker object itself; alarm keys its reaction map by Marker, so the same object
     * can link a marker to its action both ways.
     */
    private Marker marker_azione;

    public String getAvatar() { return avatar; }
    public void setAvatar(String p_ava) { this.avatar = p_ava; }

    public void setMarkerAzione(Marker p_marker) {
        this.marker_azione = p_marker;
    }
    public Marker getMarkerAzione() {
        return this.marker_azione;
    }

    public String getIdAzione() {
        return this.id_azione;
    }
    /**
     * Setters for the ID and user fields start with a capital S, unlike the others, so callers
     * must use SetIdAzione rather than setIdAzione.
     */
    public void SetIdAzione(String value) {
        this.id_azione = value;
    }

    public String getIdUtenteCheReagisce() {
        return this.id_utente_che_reagisce;
    }
    public void SetIdUtenteCheReagisce(String value) {
        this.id_utente_che_reagisce = value;
    }

    public String getTestoReazione() {
        return this.testo_reazione;
    }
    public void setTestoReazione(String value) {
        this.testo_reazione = value;
    }

    public String getNomeUtenteCheReagisce() {
        return this.nome_utente_che_reagisce;
    }
    public void SetNomeUtenteCheReagisce(String value) {
        this.nome_utente_che_reagisce = value;
    }

    public String getCognomeUtenteCheReagisce() {
        return this.cognome_utente_che_reagisce;
    }
    public void SetCognomeUtenteCheReagisce(String value) {
        this.cognome_utente_che_reagisce = value;
    }


    public String getDataReazione() {
        return this.data_reazione;
    }
    public void setDataReazione(String value) {
        this.data_reazione = value;
    }

    /**
     * Coordinates are strings and must be parsed to double before building a LatLng for the map.
     */
    public String getLatitudineUtenteCheReagisce() {
        return this.gmap_latitudine_utente_che_reagisce;
    }
    public void setLatitudineUtenteCheReagisce(String value) {
        this.gmap_latitudine_utente_che_reagisce = value;
    }

    public String getLongitudineUtenteCheReagisce() {
        return this.gmap_longitudine_utente_che_reagisce;
    }
    public void setLongitudineUtenteCheReagisce(String value) {
        this.gmap_longitudine_utente_che_reagisce = value;
    }

}
