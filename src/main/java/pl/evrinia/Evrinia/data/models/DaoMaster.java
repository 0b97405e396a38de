/*
 * Ties the nine DAO classes of the schema together for greenDAO. createAllTables and dropAllTables
 * call each DAO's static table method. The constructor registers each DAO class so that newSession
 * can hand their configs to a DaoSession. The open helpers decide when tables are built or
 * rebuilt, and DevOpenHelper's upgrade path discards every stored row.
 */
package pl.evrinia.Evrinia.data.models;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper. Raising it makes the helper call onUpgrade on an existing
     * database, which DevOpenHelper empties.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database tables using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone. With false, an existing table
        // makes execSQL fail.
        AnswerDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        FaqDao.createTable(db, ifNotExists);
        PackageDao.createTable(db, ifNotExists);
        PackageHasQuestionDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        TestDao.createTable(db, ifNotExists);
        TestResultDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database tables using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AnswerDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        FaqDao.dropTable(db, ifExists);
        PackageDao.dropTable(db, ifExists);
        PackageHasQuestionDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        TestDao.dropTable(db, ifExists);
        TestResultDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets an entry in daoConfigMap. DaoSession looks up a config for
        // all nine classes and fails if one is missing here.
        registerDaoClass(AnswerDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(FaqDao.class);
        registerDaoClass(PackageDao.class);
        registerDaoClass(PackageHasQuestionDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(TestDao.class);
        registerDaoClass(TestResultDao.class);
        registerDaoClass(UserDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With Session scope, a row loaded twice within one session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Runs for a database that has no tables yet, so plain CREATE TABLE is used.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps a table absent from the old schema from stopping the upgrade. All
            // tables are then rebuilt empty, so going from version 1 to 2 loses every stored row.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
