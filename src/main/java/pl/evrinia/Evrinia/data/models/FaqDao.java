/*
 * Moves Faq objects in and out of the four-column faq table for greenDAO. bindValues fills
 * statement slots 1 to 4 with id, question, answer and service. Both readEntity methods read those
 * columns from a cursor starting at an offset. The Properties ordinals, createTable and both
 * methods must therefore keep the same order. The id column is the key, and SQLite fills it when
 * an entity is inserted without one.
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
 * DAO for table "faq".
 */
public class FaqDao extends AbstractDao<Faq, Long> {

    public static final String TABLENAME = "faq";

    /**
     * Properties of entity Faq, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's place in the table and in the cursor, counted from 0.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property Question = new Property(1, String.class, "question", false, "question");
        public static final Property Answer = new Property(2, String.class, "answer", false, "answer");
        /**
         * Typed as Integer, so a NULL service stays distinct from 0.
         */
        public static final Property Service = new Property(3, Integer.class, "service", false, "service");
    }

    public FaqDao(DaoConfig config) {
        super(config);
    }

    public FaqDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // service has no NOT NULL, so a missing service number is stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"faq\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"question\" TEXT," + // 1: question
                "\"answer\" TEXT," + // 2: answer
                "\"service\" INTEGER );"); // 3: service
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"faq\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Faq entity) {
        // A field left null below stays unbound and is written as NULL. Clearing first drops the
        // values left from the statement's previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(2, question);
        }

        String answer = entity.getAnswer();
        if (answer != null) {
            stmt.bindString(3, answer);
        }

        Integer service = entity.getService();
        if (service != null) {
            // The Integer is widened to long, and the INTEGER column keeps it exactly.
            stmt.bindLong(4, service);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Faq entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Faq readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so an absent value comes back as null. With
        // offset 2, service is read from column 5.
        return new Faq( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // question
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // answer
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // service
        );
    }

    @Override
    public void readEntity(Cursor cursor, Faq entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAnswer(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setService(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Faq entity, long rowId) {
        // Copies the rowid from the insert into the entity, so later updates and deletes find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Faq entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Faq entity) {
        // Needs a non-null entity. getKey above accepts null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
