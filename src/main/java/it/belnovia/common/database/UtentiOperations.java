package it.belnovia.common.database;

import android.database.sqlite.SQLiteDatabase;

import it.belnovia.common.datamodel.utenti;

public class UtentiOperations {
    /**
     * The caller supplies the open database, so this class keeps no connection of its own.
     */
    public void insert_utenti(SQLiteDatabase p_database, utenti p_utente) {
        throw new UnsupportedOperationException("not implemented");
    }

    public static utenti GetUtenteById(int p_id_utente) {
        throw new UnsupportedOperationException("not implemented");
    }

}
