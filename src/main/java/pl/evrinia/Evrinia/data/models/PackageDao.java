/*
 * Translates between Package objects and the packages table for AbstractDao. Each column keeps one
 * position everywhere: Properties ordinal n, statement parameter n + 1 in bindValues, cursor
 * column offset + n in readKey and readEntity, and the order in which createTable declares it.
 * Adding or moving a column therefore means changing all of these together. Entities loaded or
 * inserted here get the session through attachEntity, which is what lets Package.getCategory run.
 */
package pl.evrinia.Evrinia.data.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "packages".
 */
public class PackageDao extends AbstractDao<Package, Long> {

    public static final String TABLENAME = "packages";

    /**
     * Properties of entity Package, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name; only
         * Id sets the flag.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property Name = new Property(1, String.class, "name", false, "name");
        public static final Property CategoryId = new Property(2, Long.class, "categoryId", false, "category_id");
        public static final Property Main = new Property(3, boolean.class, "main", false, "main");
        public static final Property Priority = new Property(4, Integer.class, "priority", false, "priority");
        public static final Property QuestionsCount = new Property(5, Integer.class, "questionsCount", false, "questions_count");
    }

    /**
     * Set only by the two-argument constructor. With the other constructor it stays null, and
     * entities attached through that DAO throw DaoException from getCategory.
     */
    private DaoSession daoSession;

    public PackageDao(DaoConfig config) {
        super(config);
    }

    public PackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "packages" (...),
        // which does nothing when the table already exists instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"packages\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"category_id\" INTEGER," + // 2: categoryId
                "\"main\" INTEGER NOT NULL," + // 3: main
                "\"priority\" INTEGER," + // 4: priority
                "\"questions_count\" INTEGER );"); // 5: questionsCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"packages\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Package entity) {
        // A statement may be reused, and each null field is simply left unbound, which SQLite
        // reads as NULL. Clearing first keeps the previous entity's values from leaking into this
        // row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
        // Stored as 1 or 0 to satisfy the NOT NULL column; readEntity treats any nonzero value as
        // true.
        stmt.bindLong(4, entity.isMain() ? 1L : 0L);

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(5, priority);
        }

        Integer questionsCount = entity.getQuestionsCount();
        if (questionsCount != null) {
            stmt.bindLong(6, questionsCount);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Package entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Package entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Package readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, so a NULL comes back as null rather than
        // as a number.
        return new Package( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // categoryId
                cursor.getShort(offset + 3) != 0, // main
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // priority
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // questionsCount
        );
    }

    @Override
    public void readEntity(Cursor cursor, Package entity, int offset) {
        // Same mapping as the constructor form, but it overwrites an existing object in place; the
        // two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMain(cursor.getShort(offset + 3) != 0);
        entity.setPriority(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setQuestionsCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Package entity, long rowId) {
        // id is an INTEGER PRIMARY KEY, so SQLite's row id is the key itself; a Package inserted
        // with a null id receives its key here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Package entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Package entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
