/*
 * Keeps a single row, id 1, in a local SQLite table. The row holds a flag for using the stored
 * reader profile, plus that profile's frequency and baud rate. The profile is also held in memory:
 * updateProfileFromDB fills it from the row, setProfile replaces it, and insertResultIntoDB writes
 * it back. A profile must therefore be set or read before it is saved. The check and uncheck
 * methods write the flag on its own.
 */
package solmevia.comandaeletronica.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Keeps on the tablet (SQLite) the magnetic reader's profile found by AutoConfig, and whether to
 * connect with it.
 */
public class ProfileDatabase extends SQLiteOpenHelper {
    private StructConfigParameters profile;

    public ProfileDatabase(Context context) {
        super(context, "profile.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table perfil (id integer primary key, usaAutoConfig integer default 0, frequencia integer, baudRate integer)");
        // The one row is created at once with usaAutoConfig 0 and a null frequency and baud rate.
        // Later updates therefore need no where clause and touch exactly this row.
        db.execSQL("insert into perfil (id) values (1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int versaoAnterior, int versaoNova) {
    }

    public void initializeDB() {
        // Opening the database for writing runs onCreate on first use, so the table exists before
        // any read.
        getWritableDatabase();
    }

    public boolean getIsUseAutoConfigProfile() {
        try (Cursor c = getReadableDatabase().rawQuery("select usaAutoConfig from perfil", null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    /**
     * Reads the stored profile; false when AutoConfig never stored one.
     */
    public boolean updateProfileFromDB() {
        // While frequencia is still null the row matches nothing, and the method returns false
        // without touching the in-memory profile.
        try (Cursor c = getReadableDatabase().rawQuery("select frequencia, baudRate from perfil where frequencia is not null", null)) {
            if (!c.moveToFirst())
                return false;
            profile = new StructConfigParameters();
            profile.setFrequencia(c.getInt(0));
            profile.setBaudRate(c.getInt(1));
            return true;
        }
    }

    public StructConfigParameters getProfile() {
        return profile;
    }

    public void setProfile(StructConfigParameters profile) {
        this.profile = profile;
    }

    public void insertResultIntoDB() {
        ContentValues v = new ContentValues();
        v.put("frequencia", profile.getFrequencia());
        v.put("baudRate", profile.getBaudRate());
        getWritableDatabase().update("perfil", v, null, null);
    }

    public void checkOnUseAutoConfigProfile() {
        GravaUsaAutoConfig(1);
    }

    public void uncheckOnUseAutoConfigProfile() {
        GravaUsaAutoConfig(0);
    }

    private void GravaUsaAutoConfig(int valor) {
        ContentValues v = new ContentValues();
        v.put("usaAutoConfig", valor);
        getWritableDatabase().update("perfil", v, null, null);
    }

    public void closeDB() {
        close();
    }
}
