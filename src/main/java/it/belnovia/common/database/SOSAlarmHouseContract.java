/*
 * Defines the SQLite schema as one nested class per table. Each class holds a table name and a
 * CREATE TABLE statement that MessageFormat assembles from column definitions declared as
 * constants in the matching it.belnovia.common.datamodel class. SOSAlarmHouseDBHelper runs these
 * statements in onCreate and uses the table names in onUpgrade, and UtentiOperations uses the
 * utenti table name for its reads and writes. Each statement is built once, when its nested class
 * is first initialized. Changing a column means changing the datamodel constant and, if the number
 * of columns changes, the placeholders here.
 */
package it.belnovia.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.MessageFormat;

/**
 * The nested classes share the simple names of the datamodel classes, so inside this file a bare
 * name such as acquisti means the nested class, and the datamodel constants have to be written
 * with their full package name.
 */
public class SOSAlarmHouseContract {
    private Context context;
    private SQLiteDatabase database;
    private SOSAlarmHouseDBHelper dbHelper;

    private void setContext(Context value) { this.context = value; }
    private Context getContext() { return this.context; }

    private void setDatabase(SQLiteDatabase value) { this.database = value; }
    private SQLiteDatabase getDatabase() { return this.database; }

    private void setDbHelper(SOSAlarmHouseDBHelper value) { this.dbHelper = value; }
    private SOSAlarmHouseDBHelper getDbHelper() { return this.dbHelper; }
    /**
     * Implementing BaseColumns only brings in the _ID and _COUNT name constants; the generated
     * table gets no column beyond the definitions listed in the format call.
     */
    public static abstract class acquisti implements BaseColumns {
        /**
         * TABLE_NAME is package-private so that the helper and UtentiOperations, in this package,
         * can reach it.
         */
        static final String TABLE_NAME = "acquisti";
        private static final String ACQUISTI_ID = "utenti_id";
        /**
         * In each pattern, {0} takes the table name and {1} onward take the arguments in order, so
         * this one needs exactly eight column arguments. An argument beyond the last placeholder
         * is silently dropped, and a placeholder with no argument stays as literal text such as
         * "{9}", which makes execSQL fail.
         */
        private static String statement = "create table {0} ({1},{2},{3},{4},{5},{6},{7},{8} );";

        /**
         * Each argument is inserted as it stands between the commas, so it must be a complete
         * column definition. MessageFormat treats apostrophes only in the pattern as quotes, not
         * in the arguments, so definitions may hold quoted SQL literals but the pattern must not.
         */
        public static String DATABASE_CREATE_ACQUISTI = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.acquisti.k_id_acquisti,
                it.belnovia.common.datamodel.acquisti.k_fk_id_utente_compratore,
                it.belnovia.common.datamodel.acquisti.k_fk_id_tipologia_utente,
                it.belnovia.common.datamodel.acquisti.k_fk_id_oggetto_acquistato,
                it.belnovia.common.datamodel.acquisti.k_acquisto_con_scadenza,
                it.belnovia.common.datamodel.acquisti.k_data_acquisto,
                it.belnovia.common.datamodel.acquisti.k_acquisto_revocato,
                it.belnovia.common.datamodel.acquisti.k_data_scadenza_licenza_acquistata);

    }

    /**
     * No id-name constant is declared here; the id column comes only from the datamodel definition
     * k_id_alarm.
     */
    public static abstract class alarm implements BaseColumns {
        static final String TABLE_NAME = "alarm";
        /**
         * The seven placeholders after the table name match the seven alarm definitions below.
         */
        private static String statement = "create table {0} ({1},{2},{3},{4},{5},{6},{7});";

        /**
         * The statement is built when alarm is first used; onCreate runs it last of the seven.
         */
        public static String DATABASE_CREATE_ALARM = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.alarm.k_id_alarm,
                it.belnovia.common.datamodel.alarm.k_data_apertura,
                it.belnovia.common.datamodel.alarm.k_data_chiusura,
                it.belnovia.common.datamodel.alarm.k_fk_id_luogo,
                it.belnovia.common.datamodel.alarm.k_fk_id_stabile_luogo,
                it.belnovia.common.datamodel.alarm.k_testo_segnalazione,
                it.belnovia.common.datamodel.alarm.k_testo_chiusura);

    }

    public static abstract class luogo implements BaseColumns {
        static final String TABLE_NAME = "luogo";
        private static final String LUOGO_ID = "utenti_id";
        /**
         * Placeholders run from {1} to {25}, one per luogo definition in the list below; adding a
         * column means appending {26} here and an argument at the same position.
         */
        private static String statement = "create table {0} ({1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25});";

        public static String DATABASE_CREATE_LUOGO = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.luogo.k_id_luogo,
                it.belnovia.common.datamodel.luogo.k_nome,
                it.belnovia.common.datamodel.luogo.k_ordine_luoghi_utente,
                it.belnovia.common.datamodel.luogo.k_indirizzo,
                it.belnovia.common.datamodel.luogo.k_gmap_formatted_address,
                it.belnovia.common.datamodel.luogo.k_gmap_route,
                it.belnovia.common.datamodel.luogo.k_gmap_street_number,
                it.belnovia.common.datamodel.luogo.k_gmap_via_numero,
                it.belnovia.common.datamodel.luogo.k_gmap_latitudine,
                it.belnovia.common.datamodel.luogo.k_gmap_longitudine,
                it.belnovia.common.datamodel.luogo.k_gmap_postal_code,
                it.belnovia.common.datamodel.luogo.k_gmap_locality,
                it.belnovia.common.datamodel.luogo.k_gmap_state,
                it.belnovia.common.datamodel.luogo.k_gmap_country,
                it.belnovia.common.datamodel.luogo.k_gmap_country_code,
                it.belnovia.common.datamodel.luogo.k_gmap_administrative_area1,
                it.belnovia.common.datamodel.luogo.k_gmap_administrative_area2,
                it.belnovia.common.datamodel.luogo.k_gmap_administrative_area2_short,
                it.belnovia.common.datamodel.luogo.k_gmap_administrative_area3,
                it.belnovia.common.datamodel.luogo.k_fk_id_utente,
                it.belnovia.common.datamodel.luogo.k_fk_id_stabile_civico,
                it.belnovia.common.datamodel.luogo.k_principale,
                it.belnovia.common.datamodel.luogo.k_riceve_avvisi_nuovi_utenti_in_zona,
                it.belnovia.common.datamodel.luogo.k_avviso_app_installata_entro_metri,
                it.belnovia.common.datamodel.luogo.k_ricevo_allarmi_da_questo_luogo_entro_metri);

    }

    public static abstract class oggetti_in_vendita implements BaseColumns {
        static final String TABLE_NAME = "oggetti_in_vendita";
        private static final String OGGETTI_IN_VENDITA_ID = "oggetti_in_vendita_id";
        private static String statement = "create table {0} ({1},{2},{3});";

        public static String DATABASE_CREATE_OGGETTI = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.oggetti_in_vendita.k_id_oggetti_in_vendita,
                it.belnovia.common.datamodel.oggetti_in_vendita.k_descrizione_oggetto,
                it.belnovia.common.datamodel.oggetti_in_vendita.k_durata_oggetto_in_giorni);

    }

    public static abstract class tipo_warning implements BaseColumns {
        static final String TABLE_NAME = "tipo_warning";
        private static final String TIPO_WARNING_ID = "tipo_warning_id";
        /**
         * {1} to {3} take the id and the two description definitions, in that order.
         */
        private static String statement = "create table {0} ({1},{2},{3});";

        public static String DATABASE_CREATE_TIPO_WARNING = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.tipo_warning.k_id_tipo_warning,
                it.belnovia.common.datamodel.tipo_warning.k_descrizione_tipo_it,
                it.belnovia.common.datamodel.tipo_warning.k_descrizione_tipo_en);

    }

    public static abstract class tipologia_azione implements BaseColumns {
        static final String TABLE_NAME = "tipologia_azione";
        private static final String TIPOLOGIA_AZIONE_ID = "tipologia_azione_id";
        /**
         * {1} to {4} take the four definitions passed below, in that order.
         */
        private static String statement = "create table {0} ({1},{2},{3},{4});";

        public static String DATABASE_CREATE_TIPOLOGIA_AZIONE = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.tipologia_azione.k_id_tipologia_azione,
                it.belnovia.common.datamodel.tipologia_azione.k_descrizione_tipologia_it,
                it.belnovia.common.datamodel.tipologia_azione.k_descrizione_tipologia_en,
                it.belnovia.common.datamodel.tipologia_azione.k_ripetibilita
                );

    }

    /**
     * The utenti definitions are Strings, since UtentiOperations passes them to its String-taking
     * colonna helper to recover each column name.
     */
    public static abstract class utenti implements BaseColumns {
        static final String TABLE_NAME = "utenti";
        private static final String UTENTI_ID = "utenti_id";
        /**
         * There are twenty-six column placeholders, with arguments in the same order.
         * UtentiOperations addresses these columns by name, so the order here only fixes the
         * column order in the table.
         */
        private static String statement = "create table {0} ({1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14},{15},{16},{17},{18},{19},{20},{21},{22},{23},{24},{25},{26} );";
        public static String DATABASE_CREATE_UTENTI = MessageFormat.format(statement, TABLE_NAME,
                it.belnovia.common.datamodel.utenti.k_id_utente,
                it.belnovia.common.datamodel.utenti.k_utente_attivo,
                it.belnovia.common.datamodel.utenti.k_data_registrazione,
                it.belnovia.common.datamodel.utenti.k_nome,
                it.belnovia.common.datamodel.utenti.k_cognome,
                it.belnovia.common.datamodel.utenti.k_nickname,
                it.belnovia.common.datamodel.utenti.k_email,
                it.belnovia.common.datamodel.utenti.k_eula_accettato,
                it.belnovia.common.datamodel.utenti.k_condizioni_uso_accettate,
                it.belnovia.common.datamodel.utenti.k_privacy_accettata,
                it.belnovia.common.datamodel.utenti.k_visibile_su_mappa,
                it.belnovia.common.datamodel.utenti.k_visibile_su_lista,
                it.belnovia.common.datamodel.utenti.k_riceve_allarme_anche_da_non_amici,
                it.belnovia.common.datamodel.utenti.k_riceve_warning_da,
                it.belnovia.common.datamodel.utenti.k_fk_id_classe_reputazione,
                it.belnovia.common.datamodel.utenti.k_fk_id_tipologia_utente,
                it.belnovia.common.datamodel.utenti.k_fk_cityID,
                it.belnovia.common.datamodel.utenti.k_city_name,
                it.belnovia.common.datamodel.utenti.k_state_name,
                it.belnovia.common.datamodel.utenti.k_country_name,
                it.belnovia.common.datamodel.utenti.k_indirizzo,
                it.belnovia.common.datamodel.utenti.k_avatar,
                it.belnovia.common.datamodel.utenti.k_password,
                it.belnovia.common.datamodel.utenti.k_unique_token,
                it.belnovia.common.datamodel.utenti.k_telefono_emergenze,
                it.belnovia.common.datamodel.utenti.k_sesso);

    }

    public static abstract class warning implements BaseColumns {
        /**
         * SOSAlarmHouseDBHelper.onUpgrade reads this TABLE_NAME to drop the warning table.
         */
        static final String TABLE_NAME = "warning";
        private static String statement = "create table {0} ({1},{2},{3},{4},{5},{6},{7},{8},{9});";

    }

}
