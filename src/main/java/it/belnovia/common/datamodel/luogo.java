/*
 * Holds one place belonging to a user as a plain mutable record. It has public column strings,
 * each a column name followed by its SQL type, and private fields that are written and read
 * through matching set/get pairs. No method here reads a constant, so whoever builds the table and
 * copies stored values into the setters must keep each column and its field in step. Several
 * fields have no column string and carry values joined from other tables. No setter checks or
 * converts anything: each one stores its argument as given, null included.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.database.SOSAlarmHouseContract;

public class luogo extends SOSAlarmHouseContract.luogo {

    // Auto Create Table
    public static final String k_id_luogo = "id_luogo integer primary key";// chiave primaria giusta
    public static final String k_nome = "nome text";
    public static final String k_ordine_luoghi_utente = "ordine_luoghi_utente integer";
    /**
     * The column name inside this string is k_indirizzo, with the prefix, while the field is
     * indirizzo. Any SQL that reads or writes this column must use k_indirizzo.
     */
    public static final String k_indirizzo = "k_indirizzo text";
    public static final String k_gmap_formatted_address = "gmap_formatted_address text";
    public static final String k_gmap_route = "gmap_route text";
    public static final String k_gmap_street_number = "gmap_street_number text";
    public static final String k_gmap_via_numero = "gmap_via_numero text";
    public static final String k_gmap_latitudine = "gmap_latitudine text";
    public static final String k_gmap_longitudine = "gmap_longitudine text";
    public static final String k_gmap_postal_code = "gmap_postal_code text";
    /**
     * The column is named g_map_locality, with an extra underscore, while the field is
     * gmap_locality. Column and field names cannot be assumed to match when mapping rows.
     */
    public static final String k_gmap_locality = "g_map_locality text";// City
    public static final String k_gmap_state = "gmap_state text";// State
    public static final String k_gmap_country = "gmap_country text";
    public static final String k_gmap_country_code = "gmap_country_code text";
    public static final String k_gmap_administrative_area1 = "gmap_administrative_area_1 text";
    public static final String k_gmap_administrative_area2 = "gmap_administrative_area_2 text";// Provincia
    public static final String k_gmap_administrative_area2_short = "gmap_administrative_area_2_short text";// Provincia
    public static final String k_gmap_administrative_area3 = "gmap_administrative_area_3 text";// Comune

    public static final String k_fk_id_utente = "fk_id_utente integer";
    public static final String k_fk_id_stabile_civico = "fk_id_stabile_civico integer";
    public static final String k_principale = "principale integer";
    public static final String k_riceve_avvisi_nuovi_utenti_in_zona = "riceve_avvisi_nuovi_utenti_in_zona integer";
    /**
     * This column is declared real and its name keeps the k_ prefix, but the field it pairs with,
     * avviso_app_installata_entro_metri, is a String. Converting between the two is up to the
     * caller.
     */
    public static final String k_avviso_app_installata_entro_metri = "k_avviso_app_installata_entro_metri real";
    /**
     * Declared as text, so a distance stored here is read back as a string and is not compared
     * numerically by this class.
     */
    public static final String k_ricevo_allarmi_da_questo_luogo_entro_metri = "ricevo_allarmi_da_questo_luogo_entro_metri text";


    /**
     * Fields roughly follow the column list, but nome_stabile_civico and nome_cognome_proprietario
     * have no column string, so they exist only in memory once a caller fills them.
     */
    private int id_luogo;
    private String nome_stabile_civico; // joined
    private String nome_luogo; // U Home , 2° Appartamento
    private String nome_cognome_proprietario; // joined
    private int ordine_luoghi_utente;
    private String indirizzo;
    private String gmap_formatted_address;
    private String gmap_route;//via
    private String gmap_street_number;//in alcuni luoghi il numero civico. Es Milazzo - Ragusa
    private String gmap_via_numero;
    /**
     * Coordinates are kept as text, matching their text columns. Nothing here checks that they
     * parse as numbers.
     */
    private String gmap_latitudine;
    private String gmap_longitudine;
    private String gmap_postal_code;
    private String gmap_locality;
    private String gmap_state;//Sicilia
    private String gmap_country;// Italia
    private String gmap_country_code;
    private String gmap_administrative_area_1;//Libero - Libero - Libero - Libero
    private String gmap_administrative_area_2;//Palermo - region - Messina - Ragusa
    private String gmap_administrative_area_2_short;//PA - region - ME - RG
    private String gmap_administrative_area_3;//comune

    private int fk_id_utente;
    /**
     * Paired with column fk_id_stabile_civico, which is declared integer, yet held as a String.
     * setFk_id_stabile_civico and getFk_id_stabile_civico are its only accessors.
     */
    private String id_stabile_civico;
    private String principale;// in realta' boolean. Indica che l'indirizzo e' l'abitazione principale
    private String riceve_avvisi_nuovi_utenti_in_zona;
    private String avviso_app_installata_entro_metri;
    private String ricevo_allarmi_da_questo_luogo_entro_metri;
    /**
     * No column string exists for this field, so the table built from the k_ constants cannot
     * store it; it lives only on the object.
     */
    private String ricevo_warning_da_questo_luogo_entro_metri;

    public void setId_luogo(int id_luogo)
    {
        this.id_luogo = id_luogo;
    }//set

    public int getId_luogo(){return id_luogo;}//get

    public void setNomeCognomeProprietario(String nome_cognome_proprietario)
    {
        this.nome_cognome_proprietario = nome_cognome_proprietario;
    }//set

    public String getNomeCognomeProprietario(){return nome_cognome_proprietario;}//get

    /**
     * Writes nome_luogo, whose column constant is k_nome ("nome"). The accessor name follows the
     * column, not the field.
     */
    public void setNome(String nome_luogo)
    {
        this.nome_luogo = nome_luogo;
    }//set

    public String getNome() {
        return nome_luogo;
    }//get

    public void setOrdine_luoghi_utente(int ordine_luoghi_utente)
    {
        this.ordine_luoghi_utente = ordine_luoghi_utente;
    }//set

    public int getOrdine_luoghi_utente() {
        return ordine_luoghi_utente;
    }//get

    public void setIndirizzo(String indirizzo)
    {
        this.indirizzo = indirizzo;
    }//set

    public String getIndirizzo() {
        return indirizzo;
    }//get

    public void setGmap_formatted_address(String gmap_formatted_address)
    {
        this.gmap_formatted_address = gmap_formatted_address;
    }//set

    public String getGmap_formatted_address() {
        return gmap_formatted_address;
    }//get

    public void setGmap_route(String gmap_route)
    {
        this.gmap_route = gmap_route;
    }//set

    public String getGmap_route() {
        return gmap_route;
    }//get

    public void setGmap_street_number(String gmap_street_number)
    {
        this.gmap_street_number = gmap_street_number;
    }//set

    public String getGmap_street_number() {
        return gmap_street_number;
    }//get

    public void setGmap_via_numero(String gmap_via_numero)
    {
        this.gmap_via_numero = gmap_via_numero;
    }//set

    public String getGmap_via_numero() {
        return gmap_via_numero;
    }//get

    public void setGmap_latitudine(String gmap_latitudine)
    {
        this.gmap_latitudine = gmap_latitudine;
    }//set

    public String getGmap_latitudine() {
        return gmap_latitudine;
    }//get

    public void setGmap_longitudine(String gmap_longitudine)
    {
        this.gmap_longitudine = gmap_longitudine;
    }//set

    public String getGmap_longitudine() {
        return gmap_longitudine;
    }//get

    public void setGmap_postal_code(String gmap_postal_code)
    {
        this.gmap_postal_code = gmap_postal_code;
    }//set

    public String getGmap_postal_code() {
        return gmap_postal_code;
    }//get

    public void setGmap_locality(String gmap_locality)
    {
        this.gmap_locality = gmap_locality;
    }//set

    public String getGmap_locality() {
        return gmap_locality;
    }//get

    public void setGmap_state(String gmap_state)
    {
        this.gmap_state = gmap_state;
    }//set

    public String getGmap_state() {
        return gmap_state;
    }//get

    public void setGmap_country(String gmap_country)
    {
        this.gmap_country = gmap_country;
    }//set

    public String getGmap_country() {
        return gmap_country;
    }//get

    public void setGmap_country_code(String gmap_country_code)
    {
        this.gmap_country_code = gmap_country_code;
    }//set

    public String getGmap_country_code() {
        return gmap_country_code;
    }//get

    public void setGmap_administrative_area_1(String gmap_administrative_area_1)
    {
        this.gmap_administrative_area_1 = gmap_administrative_area_1;
    }//set

    public String getGmap_administrative_area_1() {
        return gmap_administrative_area_1;
    }//get

    public void setGmap_administrative_area_2(String gmap_administrative_area_2)
    {
        this.gmap_administrative_area_2 = gmap_administrative_area_2;
    }//set

    public String getGmap_administrative_area_2() {
        return gmap_administrative_area_2;
    }//get

    public void setGmap_administrative_area_2_short(String gmap_administrative_area_2_short)
    {
        this.gmap_administrative_area_2_short = gmap_administrative_area_2_short;
    }//set

    public String getGmap_administrative_area_2_short() {
        return gmap_administrative_area_2_short;
    }//get

    public void setGmap_administrative_area_3(String gmap_administrative_area_3)
    {
        this.gmap_administrative_area_3 = gmap_administrative_area_3;
    }//set

    public String getGmap_administrative_area_3() {
        return gmap_administrative_area_3;
    }//get

    public void setFk_id_utente(int fk_id_utente)
    {
        this.fk_id_utente = fk_id_utente;
    }//set

    public int getFk_id_utente(){return fk_id_utente;}//get

    /**
     * The parameter carries the fk_ prefix but is stored in id_stabile_civico, so a search for a
     * field named fk_id_stabile_civico finds nothing.
     */
    public void setFk_id_stabile_civico(String fk_id_stabile_civico)
    {
        this.id_stabile_civico = fk_id_stabile_civico;
    }//set

    public String getFk_id_stabile_civico(){return id_stabile_civico;}//get

    /**
     * Fills the joined building name, which has no column of its own. It stays null unless a
     * caller sets it after a join.
     */
    public void set_nome_stabile_civico(String nome_stabile_civico)
    {
        this.nome_stabile_civico = nome_stabile_civico;
    }//set

    public String get_nome_stabile_civico(){return nome_stabile_civico;}//get

    public void setPrincipale(String principale)
    {
        this.principale = principale;
    }//set

    /**
     * Despite the is prefix, this returns the raw String and not a boolean. Callers must compare
     * the value themselves and must expect null when it was never set.
     */
    public String isPrincipale() {
        return principale;
    }//get

    public void setRiceve_avvisi_nuovi_utenti_in_zona(String riceve_avvisi_nuovi_utenti_in_zona)
    {
        this.riceve_avvisi_nuovi_utenti_in_zona = riceve_avvisi_nuovi_utenti_in_zona;
    }//set

    /**
     * Like isPrincipale, this returns the stored String unchanged, null when unset, and is not a
     * boolean test.
     */
    public String isRiceve_avvisi_nuovi_utenti_in_zona() {
        return riceve_avvisi_nuovi_utenti_in_zona;
    }//get

    public void setAvviso_app_installata_entro_metri(String avviso_app_installata_entro_metri) {
        this.avviso_app_installata_entro_metri = avviso_app_installata_entro_metri;
    }

    /**
     * Returned as a String even though the matching column is declared real.
     */
    public String getAvviso_app_installata_entro_metri() {
        return avviso_app_installata_entro_metri;
    }

    public void setRicevo_allarmi_da_questo_luogo_entro_metri(String ricevo_allarmi_da_questo_luogo_entro_metri) {
        this.ricevo_allarmi_da_questo_luogo_entro_metri = ricevo_allarmi_da_questo_luogo_entro_metri;
    }

    public String getRicevo_allarmi_da_questo_luogo_entro_metri() {
        return ricevo_allarmi_da_questo_luogo_entro_metri;
    }

    public void setRicevo_warning_da_questo_luogo_entro_metri(String ricevo_warning_da_questo_luogo_entro_metri) {
        this.ricevo_warning_da_questo_luogo_entro_metri = ricevo_warning_da_questo_luogo_entro_metri;
    }

    public String getRicevo_warning_da_questo_luogo_entro_metri() {
        return ricevo_warning_da_questo_luogo_entro_metri;
    }
}
