package pl.evrinia.Evrinia.data;

import android.content.Context;

import pl.evrinia.Evrinia.data.models.DaoMaster;
import pl.evrinia.Evrinia.data.models.DaoSession;

/**
 * Holds the app's single database and its greenDAO session.
 */
public class Cache {
    private static final String DB_NAME = "evrinia.db";

    private static DaoMaster.DevOpenHelper sHelper;
    private static DaoSession sDaoSession;

    private Cache() {
    }

    /**
     * Opens the database (creating its tables) unless it is already open.
     */
    public static synchronized void init(Context context) {
        if (sDaoSession != null) {
            return;
        }
        sHelper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        sDaoSession = new DaoMaster(sHelper.getWritableDb()).newSession();
    }

    /**
     * Closes the database; a later init opens it again.
     */
    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sDaoSession = null;
    }

    public static DaoSession getDaoSession() {
        return sDaoSession;
    }
}
