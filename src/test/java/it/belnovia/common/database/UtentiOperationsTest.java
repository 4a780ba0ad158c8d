/*
 * Robolectric test that stores a utenti row through UtentiOperations in a SQLite database and
 * reads it back by id. A second insert with the same id checks that the first row is kept, and a
 * lookup of an id never inserted returns null.
 */
package it.belnovia.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import it.belnovia.common.datamodel.utenti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtentiOperationsTest {

    @Test
    public void utenteSalvatoERiletto() {
        // Database file named test_utenti.db at version 1, opened on Robolectric's application
        // context.
        SOSAlarmHouseDBHelper dbHelper = new SOSAlarmHouseDBHelper(
                RuntimeEnvironment.getApplication(), "test_utenti.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            utenti u = new utenti();
            u.setid_utente(42);
            u.setNome("Mario");
            u.setCognome("Rossi");
            u.setEmail("mario@example.org");
            u.setRiceve_warning_da("amici");
            u.setVisibile_su_mappa("1");
            u.setFk_cityID("1234");
            u.setFk_id_tipologia_utente(2);
            new UtentiOperations().insert_utenti(db, u);

            // A second insert with the same id keeps the stored row.
            utenti doppio = new utenti();
            doppio.setid_utente(42);
            doppio.setNome("Altro");
            new UtentiOperations().insert_utenti(db, doppio);

            // Each field set on the first object must come back unchanged, showing that the
            // duplicate with name "Altro" replaced nothing.
            utenti letto = UtentiOperations.GetUtenteById(db, 42);
            assertEquals(42, letto.getId_utente());
            assertEquals("Mario", letto.getNome());
            assertEquals("Rossi", letto.getCognome());
            assertEquals("mario@example.org", letto.getEmail());
            assertEquals("amici", letto.getRiceve_warning_da());
            assertEquals("1", letto.isVisibile_su_mappa());
            assertEquals("1234", letto.getFk_cityID());
            assertEquals(2, letto.getFk_id_tipologia_utente());
            // Sesso was never set, so it reads back as null.
            assertNull(letto.getSesso());

            // Id 7 was never inserted, so the lookup gives null rather than throwing.
            assertNull(UtentiOperations.GetUtenteById(db, 7));
        } finally {
            // Closing in finally releases the database even when an assertion fails.
            dbHelper.close();
        }
    }
}
