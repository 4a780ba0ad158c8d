/*
 * Serializable bean for one building record: its name, description, address, place ID and name,
 * and map latitude and longitude, all kept as strings, plus an array of utenti. Two more string
 * fields act as flags for whether the building exists and whether the address is already present.
 * They hold whatever text a caller sets, and nothing here parses or checks it.
 */
package it.belnovia.common.datamodel;

import java.io.Serializable;

/**
 * Rappresente un condominio/palazzo/complesso abitativo ecc..
 */
public class StabileCivico implements Serializable {

    /**
     * Explicit serialization version; Java rejects a serialized stream whose ID differs from this
     * value, so change it only when the stored form must break.
     */
    private static final long serialVersionUID = 1L;

    private String id_stabile_civico;
    private String nome_stabile;
    private String descrizione;
    private String indirizzo;
    private String indirizzo_gia_presente;
    private String id_luogo;
    private String nome_luogo;
    private String gmap_latitudine;
    private String gmap_longitudine;
    private String stabile_civico_esiste;

    private utenti[] utenti;


    public String getIDStabileCivico() {
        return this.id_stabile_civico;
    }

    public void setIDStabileCivico(String p_id) {
        this.id_stabile_civico = p_id;
    }


    public String getDescrizione() {
        return this.descrizione;
    }

    public void setDescrizione(String p_desc) {
        this.descrizione = p_desc;
    }

    public String getIsStabileEsistente() {
        return this.stabile_civico_esiste;
    }

    public void setIsStabileEsistente(String p_presente) {
        this.stabile_civico_esiste = p_presente;
    }

    /**
     * Read via getIsIndirizzoPresente and written via setIndirizzoPresente; the names differ, but
     * both use indirizzo_gia_presente.
     */
    public String getIsIndirizzoPresente() {
        return this.indirizzo_gia_presente;
    }
    public void setIndirizzoPresente(String p_indirizzo_presente) {
        this.indirizzo_gia_presente = p_indirizzo_presente;
    }

    public String getNomeStabile() {
        return this.nome_stabile;
    }

    public void setNomeStabile(String p_nome) {
        this.nome_stabile = p_nome;
    }


    /**
     * Private, so the place ID written through the public setIDLuogo can be read only inside this
     * class.
     */
    private String getIDLuogo() {
        return this.id_luogo;
    }

    public void setIDLuogo(String p_id) {
        this.id_luogo = p_id;
    }

    public String getNomeLuogo() {
        return this.nome_luogo;
    }

    public void setNomeLuogo(String p_nome) {
        this.nome_luogo = p_nome;
    }


    public String getIndirizzo() {
        return this.indirizzo;
    }

    public void setIndirizzo(String p_indirizzo) {
        this.indirizzo = p_indirizzo;
    }

    /**
     * Coordinates are stored as text, so callers must parse them to numbers before using them on a
     * map.
     */
    public String getGmapLatitudine() {
        return this.gmap_latitudine;
    }

    public void setGmapLatitudine(String p_lat) {
        this.gmap_latitudine = p_lat;
    }

    public String getGmapLongitudine() {
        return this.gmap_longitudine;
    }

    public void setGmapLongitudine(String p_longi) {
        this.gmap_longitudine = p_longi;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements show through this
     * object.
     */
    public utenti[] getUtenti() { return this.utenti; }
}
