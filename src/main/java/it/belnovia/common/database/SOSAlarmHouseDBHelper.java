/*
 * Opens and maintains the app's SQLite database through SQLiteOpenHelper. onCreate builds the
 * tables from the create statements in SOSAlarmHouseContract, and onUpgrade discards every listed
 * table and builds them again. The file name, cursor factory and version come from the caller of
 * the constructor.
 */
package it.belnovia.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.MessageFormat;

public class SOSAlarmHouseDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "SOSAlarmHhouse.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * SQLiteOpenHelper compares the version passed here with the one stored in the file; a higher
     * value makes the next open call onUpgrade.
     */
    public SOSAlarmHouseDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Runs only when the database file is first created; the statements have no IF NOT EXISTS, so
     * they fail on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.acquisti.DATABASE_CREATE_ACQUISTI);
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.luogo.DATABASE_CREATE_LUOGO);
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.utenti.DATABASE_CREATE_UTENTI);
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.oggetti_in_vendita.DATABASE_CREATE_OGGETTI);
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.tipologia_azione.DATABASE_CREATE_TIPOLOGIA_AZIONE);
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.tipo_warning.DATABASE_CREATE_TIPO_WARNING);
        sqLiteDatabase.execSQL(SOSAlarmHouseContract.alarm.DATABASE_CREATE_ALARM);

    }

    /**
     * All stored rows are lost on upgrade. The drops must come before onCreate, whose CREATE TABLE
     * statements fail on existing tables, and IF EXISTS lets a drop pass for an absent table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        final String Drop = "DROP TABLE IF EXISTS {0}";
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.acquisti.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.luogo.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.utenti.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.oggetti_in_vendita.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.tipologia_azione.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.tipo_warning.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.warning.TABLE_NAME));
        sqLiteDatabase.execSQL(MessageFormat.format(Drop, SOSAlarmHouseContract.alarm.TABLE_NAME));

        onCreate(sqLiteDatabase);
    }
}
