/*
 * Represents a user as a serializable record for the contract's users table. Column strings in
 * "name type" form come first, then fields that are mostly written and read through plain set/get
 * pairs. Many flags that are stored as integers are held as Strings, and their is-prefixed getters
 * return those strings unchanged. A few values have no column at all: coordinates, subscription
 * state, tap count, follow state and the house-to-show marker. The user's places are kept as an
 * array whose count can be read even when it is unset. IsHouseToShow, getIsFollowed and the place
 * count read fields; nothing else here acts on them.
 */
package it.belnovia.common.datamodel;

import it.belnovia.common.database.SOSAlarmHouseContract;

import java.io.Serializable;

public class utenti extends SOSAlarmHouseContract.utenti implements Serializable {

    // Auto Create Table
    public static final String k_id_utente = "id_utente integer primary key ";// chiave primaria
    public static final String k_utente_attivo = "utente_attivo integer";
    public static final String k_data_registrazione = "data_registrazione text";
    public static final String k_nome = "nome text";
    public static final String k_cognome = "cognome text";
    public static final String k_nickname = "nickname text";
    public static final String k_email = "email text";
    public static final String k_eula_accettato = "eula_accettato integer";
    public static final String k_condizioni_uso_accettate = "condizioni_uso_accettate integer";
    public static final String k_privacy_accettata = "privacy_accettata integer";
    public static final String k_visibile_su_mappa = "visibile_su_mappa integer";
    public static final String k_visibile_su_lista = "visibile_su_lista integer";
    public static final String k_riceve_allarme_anche_da_non_amici = "riceve_allarme_anche_da_non_amici integer";
    /**
     * Stored as an integer column, while the field riceve_warning_da is a String.
     */
    public static final String k_riceve_warning_da = "riceve_warning_da integer";

    public static final String k_fk_id_classe_reputazione = "fk_id_classe_reputazione integer";
    public static final String k_fk_id_tipologia_utente = "fk_id_tipologia_utente integer";
    /**
     * The three location ids are integer columns, but their fields cityID, stateID and countryID
     * are Strings whose names drop the fk_ prefix.
     */
    public static final String k_fk_cityID = "fk_cityID integer";
    public static final String k_fk_stateID = "fk_stateID integer";
    public static final String k_fk_countryID = "fk_countryID integer";
    public static final String k_city_name = "city_name text";
    public static final String k_state_name = "state_name text";
    public static final String k_country_name = "country_name text";
    public static final String k_indirizzo = "indirizzo text";
    public static final String k_avatar = "avatar text";
    public static final String k_password = "password text";

    public static final String k_unique_token = "unique_token text";
    public static final String k_telefono_emergenze = "telefono_emergenze text";
    public static final String k_sesso = "sesso text";


    private int id_utente;// integer
    private String utente_attivo;// integer ex {Y,N,B} , ora 1,0,2
    /**
     * This field is public, as is eula_accettato, so outside code can change it directly as well
     * as through its setter.
     */
    public String data_registrazione;//String
    private String nome;//String
    private String cognome;//String
    private String nickname;//String
    private String email;//String
    public String eula_accettato;// integer ex True,False, ora 1,0
    private String condizioni_uso_accettate;// integer ex True,False, ora 1,0
    private String privacy_accettata;// integer ex True,False, ora 1,0
    private String visibile_su_mappa;// integer ex True,False, ora 1,0
    private String visibile_su_lista;// integer ex True,False, ora 1,0
    private String riceve_allarme_anche_da_non_amici;// integer ex True,False, ora 1,0
    private String riceve_warning_da;// integer ex {0: Amici,1: Amici e Conoscenti,2: Tutti} , ora 1,0,2

    private int fk_id_classe_reputazione;// integer
    private int fk_id_tipologia_utente;// integer
    private String cityID;
    private String stateID;
    private String countryID;
    private String city_name;
    private String state_name;
    private String country_name;
    private String indirizzo;
    private String avatar;//nome del file preceduto dalla directory , ma senza l'estensione
    private String password;

    private String unique_token;
    private String telefono_emergenze;//String
    private String sesso;
    /**
     * Latitude, longitude and altitude have getters but no setter and no column string. No method
     * in this class assigns them, so they get a value only through something that writes fields
     * directly.
     */
    private String longitudine;
    private String latitudine;
    private String altitudine;
    /**
     * Has no column string, so it is not part of the stored table. It is set only through
     * setSubscription_valida.
     */
    private String subscription_valida;
    private String show_house;//non memorizzato nel db. "1" se c'e' una casa vicino da mostrare
    /**
     * Has no column string. It is read and written only through getNumeroTap and setNumeroTap,
     * whose names differ from the field's.
     */
    private String num_tap_per_allarme;
    /**
     * Read through getIsFollowed, which reports "1" while this field is still null.
     */
    private String followed;



    /**
     * Returns true only when show_house is exactly "1". A null value, "0", "true" or any other
     * string gives false; for example "1" gives true and " 1" gives false.
     */
    public Boolean IsHouseToShow(){

        // Starting at false covers every value that is neither null nor "1", so only the equals
        // branch ever sets true.
        Boolean toRet=false;

        // The null check has to come first, because calling equals on a null field would throw
        // NullPointerException.
        if (show_house==null)
        {
            toRet=false;
        }
        else
        {
            if (show_house.equals("1"))
            {
                toRet=true;
            }
        }

        return toRet;

    }

    public String getNumeroTap() {
        return num_tap_per_allarme;
    }

    public void setNumeroTap(String quanti) {
        this.num_tap_per_allarme = quanti;
    }

    public String getLatitudine() {return latitudine;}

    public String getLongitudine() {return longitudine;}

    public String getAltitudine() {return altitudine;}

    public String getSubscription_valida() {return subscription_valida;}

    public void setSubscription_valida(String subscription_valida) {this.subscription_valida = subscription_valida;}

    /**
     * The lower-case "id" in the setter name does not match getId_utente, so tools that pair
     * setters and getters by name will not link these two.
     */
    public void setid_utente(int id_utente)
    {
        this.id_utente = id_utente;
    }//set

    public int getId_utente(){return id_utente;}//get

    public void setUtente_attivo(String utente_attivo)
    {
        this.utente_attivo = utente_attivo;
    }//set

    /**
     * Returns the stored String, such as "1", "0" or "2", and not a boolean, despite the is
     * prefix; it is null when never set.
     */
    public String isUtente_attivo() {
        return utente_attivo;
    }//get

    public void setData_registrazione(String data_registrazione)
    {
        this.data_registrazione = data_registrazione;
    }//set

    public String getData_registrazione() {
        return data_registrazione;
    }//get

    public void setNome(String nome)
    {
        this.nome = nome;
    }//set

    public String getNome() {
        return nome;
    }//get

    public void setCognome(String cognome)
    {
        this.cognome = cognome;
    }//set

    public String getCognome() {
        return cognome;
    }//get

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }//set

    public String getNickname() {
        return nickname;
    }//get

    public void setEmail(String email)
    {
        this.email = email;
    }//set

    public String getEmail() {
        return email;
    }//get

    public void setEula_accettato(String eula_accettato)
    {
        this.eula_accettato = eula_accettato;
    }//set

    public String isEula_accettato() {
        return eula_accettato;
    }//get

    public void setCondizioni_uso_accettate(String condizioni_uso_accettate)
    {
        this.condizioni_uso_accettate = condizioni_uso_accettate;
    }//set

    public String isCondizioni_uso_accettate() {
        return condizioni_uso_accettate;
    }//get

    public void setPrivacy_accettata(String privacy_accettata)
    {
        this.privacy_accettata = privacy_accettata;
    }//set

    public String isPrivacy_accettata() {
        return privacy_accettata;
    }//get

    public void setVisibile_su_mappa(String visibile_su_mappa)
    {
        this.visibile_su_mappa = visibile_su_mappa;
    }//set

    public String isVisibile_su_mappa() {
        return visibile_su_mappa;
    }//get

    public void setVisibile_su_lista(String visibile_su_lista)
    {
        this.visibile_su_lista = visibile_su_lista;
    }//set

    public String isVisibile_su_lista() {
        return visibile_su_lista;
    }//get

    public void setRiceve_allarme_anche_da_non_amici(String riceve_allarme_anche_da_non_amici)
    {
        this.riceve_allarme_anche_da_non_amici = riceve_allarme_anche_da_non_amici;
    }//set

    public String isRiceve_allarme_anche_da_non_amici() {
        return riceve_allarme_anche_da_non_amici;
    }//get

    public void setRiceve_warning_da(String riceve_warning_da)
    {
        this.riceve_warning_da = riceve_warning_da;
    }//set

    /**
     * Returns the raw String as stored, without converting it to a number or checking its range.
     */
    public String getRiceve_warning_da() {
        return riceve_warning_da;
    }//get

    public void setFk_id_classe_reputazione(int fk_id_classe_reputazione)
    {
        this.fk_id_classe_reputazione = fk_id_classe_reputazione;
    }//set

    public int getFk_id_classe_reputazione(){return fk_id_classe_reputazione;}//get

    public void setFk_id_tipologia_utente(int fk_id_tipologia_utente)
    {
        this.fk_id_tipologia_utente = fk_id_tipologia_utente;
    }//set

    public int getFk_id_tipologia_utente(){return fk_id_tipologia_utente;}//get

    /**
     * Stores the value in cityID, not in a field named fk_cityID. setFk_stateID and
     * setFk_countryID follow the same pattern.
     */
    public void setFk_cityID(String fk_cityID)
    {
        this.cityID = fk_cityID;
    }//set

    public String getFk_cityID(){return cityID;}//get

    public void setFk_stateID(String fk_stateID)
    {
        this.stateID = fk_stateID;
    }//set

    public String getFk_stateID(){return stateID;}//get

    public void setFk_countryID(String fk_countryID)
    {
        this.countryID = fk_countryID;
    }//set

    public String getFk_countryID(){return countryID;}//get

    public void setCity_name(String city_name)
    {
        this.city_name = city_name;
    }//set

    public String getCity_name(){return city_name;}//get

    public void setState_name(String state_name)
    {
        this.state_name = state_name;
    }//set

    public String getState_name(){return state_name;}//get

    public void setCountry_name(String country_name)
    {
        this.country_name = country_name;
    }//set

    public String getCountry_name(){return country_name;}//get

    public void setIndirizzo(String indirizzo)
    {
        this.indirizzo = indirizzo;
    }//set

    public String getIndirizzo() {
        return indirizzo;
    }//get

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }//set

    public String getAvatar() {
        return avatar;
    }//get

    /**
     * Keeps the value exactly as passed, with no transformation in this class.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }//set

    public String getPassword() {
        return password;
    }//get

    public void setUnique_token(String unique_token)
    {
        this.unique_token = unique_token;
    }//set

    public String getUnique_token() {
        return unique_token;
    }//get

    public void setTelefono_emergenze(String telefono_emergenze)
    {
        this.telefono_emergenze = telefono_emergenze;
    }//set

    public String getTelefono_emergenze() {
        return telefono_emergenze;
    }//get

    public void setSesso(String sesso)
    {
        this.sesso = sesso;
    }//set

    public String getSesso() {
        return sesso;
    }//get

    // Property
    public int getQuantiLuoghi(){int toRet=0;if (luoghi!=null){toRet=luoghi.length;}return toRet;}//Number of Places

    /**
     * Falls back to "1" when followed was never set, so an unset user reads as followed. Any value
     * that was set, including "0", is returned as is.
     */
    public String getIsFollowed(){String toRet="1";if (followed!=null){toRet=followed;}return toRet;}//get

    public void setIsFollowed(String followed) {
        this.followed = followed;
    }//set

    // Other Properties
    luogo[] luoghi;

    /**
     * Returns the array reference itself, so changes a caller makes to its elements show up in
     * this object. It returns null while unset, whereas getQuantiLuoghi reports 0 in that case. No
     * setter exists; luoghi has package access, so only code in this package can assign it.
     */
    public luogo[] getLuoghi() {
        return luoghi;
    }//get
}
