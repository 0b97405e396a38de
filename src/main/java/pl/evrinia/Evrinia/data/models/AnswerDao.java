/*
 * Maps Answer objects to rows of the answers table and back for greenDAO. bindValues writes an
 * entity's fields to statement slots 1 to 5 in column order. The two readEntity methods read the
 * same five columns from a cursor, starting at a given offset. Both sides must keep the order id,
 * question_id, type, label, correct. The key is the id column, which SQLite fills on insert when
 * the entity has none.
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
 * DAO for table "answers".
 */
public class AnswerDao extends AbstractDao<Answer, Long> {

    public static final String TABLENAME = "answers";

    /**
     * Properties of entity Answer, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It must match the slot used in bindValues and
         * the offset used in readEntity.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property QuestionId = new Property(1, Long.class, "questionId", false, "question_id");
        public static final Property Type = new Property(2, String.class, "type", false, "type");
        public static final Property Label = new Property(3, String.class, "label", false, "label");
        /** int, not boolean: QueryUtils compares it with "1", which a boolean Property rejects. */
        public static final Property Correct = new Property(4, int.class, "correct", false, "correct");
    }

    public AnswerDao(DaoConfig config) {
        super(config);
    }

    public AnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring "id" as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert without an
        // id gets a new one, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"answers\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"question_id\" INTEGER," + // 1: questionId
                "\"type\" TEXT," + // 2: type
                "\"label\" TEXT," + // 3: label
                "\"correct\" INTEGER NOT NULL );"); // 4: correct
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"answers\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Answer entity) {
        // A statement is reused between entities. Without clearing, a null field would keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindLong(2, questionId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
        // correct is a primitive and is always bound: true gives 1 and false gives 0, matching the
        // NOT NULL column.
        stmt.bindLong(5, entity.isCorrect() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Answer entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Answer readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader take an Answer out of a wider cursor. For example, with
        // offset 3 the id is read from column 3 and correct from column 7. A NULL column gives
        // null for the boxed fields, and correct is true for any nonzero value.
        return new Answer( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // questionId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
                cursor.getShort(offset + 4) != 0 // correct
        );
    }

    @Override
    public void readEntity(Cursor cursor, Answer entity, int offset) {
        // Refreshes an existing object in place, using the same column layout as the constructor
        // call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCorrect(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(Answer entity, long rowId) {
        // Called after an insert with SQLite's new rowid, so the entity's id matches its stored
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Answer entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Answer entity) {
        // Assumes a non-null entity, unlike getKey, which returns null for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
