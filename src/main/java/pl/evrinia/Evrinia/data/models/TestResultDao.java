/*
 * Maps TestResult entities to the "tests_results" table for greenDAO. Properties ordinal n is
 * CREATE TABLE column n, bind index n+1 and cursor column offset+n. Null ids and a null selected
 * string become SQL NULL, while correct and answerTime are primitives bound to NOT NULL columns.
 * No session is kept or handed to entities, and there is no attachEntity override.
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
 * DAO for table "tests_results".
 */
public class TestResultDao extends AbstractDao<TestResult, Long> {

    /**
     * Must stay equal to the table name written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "tests_results";

    /**
     * Properties of entity TestResult, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that bindValues and both readEntity methods
         * rely on. The order here, in the CREATE TABLE string and in those methods must agree.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property TestId = new Property(1, Long.class, "testId", false, "test_id");
        public static final Property QuestionId = new Property(2, Long.class, "questionId", false, "question_id");
        public static final Property Selected = new Property(3, String.class, "selected", false, "selected");
        public static final Property Correct = new Property(4, int.class, "correct", false, "correct");
        public static final Property AnswerTime = new Property(5, int.class, "answerTime", false, "answer_time");
    }

    public TestResultDao(DaoConfig config) {
        super(config);
    }

    public TestResultDao(DaoConfig config, DaoSession daoSession) {
        // The session only reaches the base class; it is not stored or passed on to entities.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"tests_results\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"test_id\" INTEGER," + // 1: testId
                "\"question_id\" INTEGER," + // 2: questionId
                "\"selected\" TEXT," + // 3: selected
                "\"correct\" INTEGER NOT NULL," + // 4: correct
                "\"answer_time\" INTEGER NOT NULL );"); // 5: answerTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tests_results\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TestResult entity) {
        // Cleared first so a reused statement does not keep the previous entity's values at
        // indices skipped for null fields.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long testId = entity.getTestId();
        if (testId != null) {
            stmt.bindLong(2, testId);
        }

        Long questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindLong(3, questionId);
        }

        // A null selected string leaves index 4 NULL, which readEntity turns back into null.
        String selected = entity.getSelected();
        if (selected != null) {
            stmt.bindString(4, selected);
        }
        // Always bound, because their columns are NOT NULL.
        stmt.bindLong(5, entity.getCorrect());
        stmt.bindLong(6, entity.getAnswerTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TestResult entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TestResult readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+5. With offset 0 that is the row itself; with offset
        // 6 it is a block following six earlier columns in a joined row.
        return new TestResult( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // testId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // questionId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // selected
                cursor.getInt(offset + 4), // correct
                cursor.getInt(offset + 5) // answerTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, TestResult entity, int offset) {
        // Same mapping as the constructor form, but writes into an existing object; change both
        // together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setQuestionId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSelected(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCorrect(cursor.getInt(offset + 4));
        entity.setAnswerTime(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(TestResult entity, long rowId) {
        // Writes the row id SQLite chose back into the entity; because id is INTEGER PRIMARY KEY,
        // this value is its primary key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TestResult entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TestResult entity) {
        // Dereferences entity, so null input throws, unlike getKey above.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
