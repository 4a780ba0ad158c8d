/*
 * Copies users between utenti objects and the utenti table of a caller-supplied SQLite database.
 * Column names are never written out here: colonna recovers each one from the same datamodel
 * definition string used to create the table, so the contract, the model and this class share one
 * set of constants. Writing goes through ContentValues and insert. Reading runs a parameterized
 * query by id and fills a new utenti through its setters.
 */
package it.belnovia.common.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.belnovia.common.datamodel.utenti;

/**
 * insert_utenti is an instance method and GetUtenteById is static, but both take the database as
 * an argument, and the class holds no fields.
 */
public class UtentiOperations {
    /**
     * The caller supplies the open database, so this class keeps no connection of its own.
     * Stores one row of the utenti table; a user whose id is already stored is left as it is.
     */
    public void insert_utenti(SQLiteDatabase p_database, utenti p_utente) {
        ContentValues valori = new ContentValues();
        valori.put(colonna(utenti.k_id_utente), p_utente.getId_utente());
        valori.put(colonna(utenti.k_utente_attivo), p_utente.isUtente_attivo());
        valori.put(colonna(utenti.k_data_registrazione), p_utente.getData_registrazione());
        valori.put(colonna(utenti.k_nome), p_utente.getNome());
        valori.put(colonna(utenti.k_cognome), p_utente.getCognome());
        valori.put(colonna(utenti.k_nickname), p_utente.getNickname());
        valori.put(colonna(utenti.k_email), p_utente.getEmail());
        valori.put(colonna(utenti.k_eula_accettato), p_utente.isEula_accettato());
        valori.put(colonna(utenti.k_condizioni_uso_accettate), p_utente.isCondizioni_uso_accettate());
        valori.put(colonna(utenti.k_privacy_accettata), p_utente.isPrivacy_accettata());
        valori.put(colonna(utenti.k_visibile_su_mappa), p_utente.isVisibile_su_mappa());
        valori.put(colonna(utenti.k_visibile_su_lista), p_utente.isVisibile_su_lista());
        valori.put(colonna(utenti.k_riceve_allarme_anche_da_non_amici), p_utente.isRiceve_allarme_anche_da_non_amici());
        valori.put(colonna(utenti.k_riceve_warning_da), p_utente.getRiceve_warning_da());
        valori.put(colonna(utenti.k_fk_id_classe_reputazione), p_utente.getFk_id_classe_reputazione());
        valori.put(colonna(utenti.k_fk_id_tipologia_utente), p_utente.getFk_id_tipologia_utente());
        valori.put(colonna(utenti.k_fk_cityID), p_utente.getFk_cityID());
        valori.put(colonna(utenti.k_city_name), p_utente.getCity_name());
        valori.put(colonna(utenti.k_state_name), p_utente.getState_name());
        valori.put(colonna(utenti.k_country_name), p_utente.getCountry_name());
        valori.put(colonna(utenti.k_indirizzo), p_utente.getIndirizzo());
        valori.put(colonna(utenti.k_avatar), p_utente.getAvatar());
        valori.put(colonna(utenti.k_password), p_utente.getPassword());
        valori.put(colonna(utenti.k_unique_token), p_utente.getUnique_token());
        valori.put(colonna(utenti.k_telefono_emergenze), p_utente.getTelefono_emergenze());
        valori.put(colonna(utenti.k_sesso), p_utente.getSesso());
        // insert reports a rejected row, such as one refused by a constraint, by returning -1
        // rather than throwing; this method returns nothing, so the caller does not see that
        // value.
        p_database.insert(SOSAlarmHouseContract.utenti.TABLE_NAME, null, valori);
    }

    /**
     * Reads the stored user with this id from the supplied database, or null when there is none.
     */
    public static utenti GetUtenteById(SQLiteDatabase p_database, int p_id_utente) {
        utenti toRet = null;
        // A null column list selects every column, and the id is bound through the ? placeholder
        // as a string argument instead of being concatenated into the SQL.
        Cursor c = p_database.query(SOSAlarmHouseContract.utenti.TABLE_NAME, null,
                colonna(utenti.k_id_utente) + " = ?", new String[] { String.valueOf(p_id_utente) },
                null, null, null);
        try {
            // moveToFirst is false on an empty cursor, leaving toRet null; if several rows share
            // the id, only the first is read.
            if (c.moveToFirst()) {
                toRet = new utenti();
                // getColumnIndexOrThrow throws IllegalArgumentException when a name from colonna
                // is not a column of the table, which happens if a datamodel definition changes
                // after the table was created.
                toRet.setid_utente(c.getInt(c.getColumnIndexOrThrow(colonna(utenti.k_id_utente))));
                toRet.setUtente_attivo(testo(c, utenti.k_utente_attivo));
                toRet.setData_registrazione(testo(c, utenti.k_data_registrazione));
                toRet.setNome(testo(c, utenti.k_nome));
                toRet.setCognome(testo(c, utenti.k_cognome));
                toRet.setNickname(testo(c, utenti.k_nickname));
                toRet.setEmail(testo(c, utenti.k_email));
                toRet.setEula_accettato(testo(c, utenti.k_eula_accettato));
                toRet.setCondizioni_uso_accettate(testo(c, utenti.k_condizioni_uso_accettate));
                toRet.setPrivacy_accettata(testo(c, utenti.k_privacy_accettata));
                toRet.setVisibile_su_mappa(testo(c, utenti.k_visibile_su_mappa));
                toRet.setVisibile_su_lista(testo(c, utenti.k_visibile_su_lista));
                toRet.setRiceve_allarme_anche_da_non_amici(testo(c, utenti.k_riceve_allarme_anche_da_non_amici));
                toRet.setRiceve_warning_da(testo(c, utenti.k_riceve_warning_da));
                // The two foreign-key ids are read with getInt, which gives 0 for a NULL value;
                // every other field except the id is read as text, whatever its stored type.
                toRet.setFk_id_classe_reputazione(c.getInt(c.getColumnIndexOrThrow(colonna(utenti.k_fk_id_classe_reputazione))));
                toRet.setFk_id_tipologia_utente(c.getInt(c.getColumnIndexOrThrow(colonna(utenti.k_fk_id_tipologia_utente))));
                toRet.setFk_cityID(testo(c, utenti.k_fk_cityID));
                toRet.setCity_name(testo(c, utenti.k_city_name));
                toRet.setState_name(testo(c, utenti.k_state_name));
                toRet.setCountry_name(testo(c, utenti.k_country_name));
                toRet.setIndirizzo(testo(c, utenti.k_indirizzo));
                toRet.setAvatar(testo(c, utenti.k_avatar));
                toRet.setPassword(testo(c, utenti.k_password));
                toRet.setUnique_token(testo(c, utenti.k_unique_token));
                toRet.setTelefono_emergenze(testo(c, utenti.k_telefono_emergenze));
                toRet.setSesso(testo(c, utenti.k_sesso));
            }
        } finally {
            // The cursor is closed in finally, so it is released even when a column lookup throws.
            c.close();
        }
        return toRet;
    }

    /**
     * The column name is the first word of its definition in the datamodel (e.g. "nome text"),
     * the same definition the table was created from.
     */
    private static String colonna(String p_definizione) {
        // Example: "  email text " trims to "email text", splits to ["email", "text"] and yields
        // "email"; a definition with no space is returned whole, and one separated by a tab is not
        // split.
        return p_definizione.trim().split(" ")[0];
    }

    /**
     * Serves all text columns: the column name comes from colonna, and the cursor's getString
     * returns null for a NULL value.
     */
    private static String testo(Cursor c, String p_definizione) {
        return c.getString(c.getColumnIndexOrThrow(colonna(p_definizione)));
    }

}
