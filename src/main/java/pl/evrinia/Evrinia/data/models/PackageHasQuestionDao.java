/*
 * Translates between PackageHasQuestion objects and the packages_has_questions table for
 * AbstractDao. Column positions line up across Properties ordinals, bind indices (ordinal + 1) and
 * cursor offsets (offset + ordinal), in the order createTable declares them. Unlike PackageDao it
 * keeps no session and does not override attachEntity, since the entity has no relations to
 * resolve.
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
 * DAO for table "packages_has_questions".
 */
public class PackageHasQuestionDao extends AbstractDao<PackageHasQuestion, Long> {

    public static final String TABLENAME = "packages_has_questions";

    /**
     * Properties of entity PackageHasQuestion, for QueryBuilder and column names.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property PackageId = new Property(1, Long.class, "packageId", false, "package_id");
        public static final Property QuestionId = new Property(2, Long.class, "questionId", false, "question_id");
    }

    public PackageHasQuestionDao(DaoConfig config) {
        super(config);
    }

    public PackageHasQuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The table has no foreign-key or unique constraints. The same package and question pair
        // can therefore be stored more than once, and rows may point at ids that no longer exist.
        db.execSQL("CREATE TABLE " + constraint + "\"packages_has_questions\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"package_id\" INTEGER," + // 1: packageId
                "\"question_id\" INTEGER );"); // 2: questionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"packages_has_questions\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PackageHasQuestion entity) {
        // Reset so that a null field from this entity reaches SQLite as NULL rather than as a
        // binding left over from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound and becomes NULL, which for an INTEGER PRIMARY KEY column
            // makes SQLite assign a new row id on insert.
            stmt.bindLong(1, id);
        }

        Long packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindLong(2, packageId);
        }

        Long questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindLong(3, questionId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PackageHasQuestion entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PackageHasQuestion readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull, so a NULL package or question id reads back as null,
        // not as a number.
        return new PackageHasQuestion( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // packageId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // questionId
        );
    }

    @Override
    public void readEntity(Cursor cursor, PackageHasQuestion entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPackageId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setQuestionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(PackageHasQuestion entity, long rowId) {
        // Copies SQLite's assigned row id into the entity, so getId returns the stored key after
        // an insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PackageHasQuestion entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(PackageHasQuestion entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
