/*
 * Maps Test entities to rows of the "tests" table for greenDAO. It creates and drops the table,
 * binds an entity's fields into insert and update statements, and builds or refills entities from
 * cursor rows. The Properties ordinals, the CREATE TABLE column order, the 1-based bind indices
 * and the cursor offsets all follow one order: column n sits at ordinal n, bind index n+1 and
 * cursor position offset+n. Nullable fields map to SQL NULL and primitive int fields to NOT NULL
 * columns. The three date fields pass through a shared DateStringConverter as TEXT, and entities
 * attached by this DAO receive the session.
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

import java.util.Date;

/**
 * DAO for table "tests".
 */
public class TestDao extends AbstractDao<Test, Long> {

    /**
     * Kept equal to the name quoted literally in createTable and dropTable, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "tests";

    /**
     * Properties of entity Test, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. readEntity reads offset plus that
         * ordinal and bindValues binds ordinal plus one, so reordering these entries without
         * changing those methods misaligns every column.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property ParentId = new Property(1, Long.class, "parentId", false, "parent_id");
        public static final Property PackageId = new Property(2, Long.class, "packageId", false, "package_id");
        public static final Property CategoryId = new Property(3, Long.class, "categoryId", false, "category_id");
        public static final Property PointsCorrect = new Property(4, int.class, "pointsCorrect", false, "points_correct");
        public static final Property PointsBad = new Property(5, int.class, "pointsBad", false, "points_bad");
        public static final Property PointsTotal = new Property(6, Integer.class, "pointsTotal", false, "points_total");
        public static final Property QuestionsCorrect = new Property(7, int.class, "questionsCorrect", false, "questions_correct");
        public static final Property QuestionsBad = new Property(8, int.class, "questionsBad", false, "questions_bad");
        public static final Property QuestionsTotal = new Property(9, int.class, "questionsTotal", false, "questions_total");
        public static final Property AverageCorrectAnswer = new Property(10, int.class, "averageCorrectAnswer", false, "average_correct_answer");
        public static final Property AverageBadAnswer = new Property(11, int.class, "averageBadAnswer", false, "average_bad_answer");
        public static final Property Start = new Property(12, String.class, "start", false, "start");
        public static final Property End = new Property(13, String.class, "end", false, "end");
        public static final Property Created = new Property(14, String.class, "created", false, "created");
        public static final Property Finished = new Property(15, int.class, "finished", false, "finished");
        public static final Property Sync = new Property(16, int.class, "sync", false, "sync");
        public static final Property ExamMode = new Property(17, int.class, "examMode", false, "exam_mode");
    }

    /**
     * One converter instance serves both directions: Date to TEXT in bindValues, and TEXT back to
     * Date in both readEntity overloads.
     */
    private final DateStringConverter dateConverter = new DateStringConverter();
    /**
     * Stays null when the DAO is built with the config-only constructor, in which case
     * attachEntity hands entities a null session.
     */
    private DaoSession daoSession;

    public TestDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps its own reference to the session so attachEntity can pass it to each entity this DAO
     * attaches.
     */
    public TestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Adding IF NOT EXISTS makes a repeated call do nothing when the table already exists,
        // instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"tests\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"parent_id\" INTEGER," + // 1: parentId
                "\"package_id\" INTEGER," + // 2: packageId
                "\"category_id\" INTEGER," + // 3: categoryId
                "\"points_correct\" INTEGER NOT NULL," + // 4: pointsCorrect
                "\"points_bad\" INTEGER NOT NULL," + // 5: pointsBad
                "\"points_total\" INTEGER," + // 6: pointsTotal
                "\"questions_correct\" INTEGER NOT NULL," + // 7: questionsCorrect
                "\"questions_bad\" INTEGER NOT NULL," + // 8: questionsBad
                "\"questions_total\" INTEGER NOT NULL," + // 9: questionsTotal
                "\"average_correct_answer\" INTEGER NOT NULL," + // 10: averageCorrectAnswer
                "\"average_bad_answer\" INTEGER NOT NULL," + // 11: averageBadAnswer
                "\"start\" TEXT," + // 12: start
                "\"end\" TEXT," + // 13: end
                "\"created\" TEXT," + // 14: created
                "\"finished\" INTEGER NOT NULL," + // 15: finished
                "\"sync\" INTEGER NOT NULL," + // 16: sync
                "\"exam_mode\" INTEGER NOT NULL );"); // 17: examMode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"tests\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Test entity) {
        // Cleared first because the statement may be reused. Without this, any index skipped below
        // for a null field would keep the value bound for the previous entity instead of NULL.
        stmt.clearBindings();

        // An unbound id leaves index 1 NULL. Because the column is INTEGER PRIMARY KEY, SQLite
        // then assigns a new row id on insert, which updateKeyAfterInsert writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(2, parentId);
        }

        Long packageId = entity.getPackageId();
        if (packageId != null) {
            stmt.bindLong(3, packageId);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(4, categoryId);
        }
        // The primitive int fields are bound unconditionally, matching their NOT NULL columns; a
        // field that was never set is written as 0.
        stmt.bindLong(5, entity.getCorrectPoints());
        stmt.bindLong(6, entity.getPointsBad());

        Integer pointsTotal = entity.getPointsTotal();
        if (pointsTotal != null) {
            stmt.bindLong(7, pointsTotal);
        }
        stmt.bindLong(8, entity.getQuestionsCorrect());
        stmt.bindLong(9, entity.getQuestionsBad());
        stmt.bindLong(10, entity.getQuestionsTotal());
        stmt.bindLong(11, entity.getAverageCorrectAnswer());
        stmt.bindLong(12, entity.getAverageBadAnswer());

        // Dates are stored as the converter's string form in TEXT columns, and a null date leaves
        // its column NULL.
        Date start = entity.getStart();
        if (start != null) {
            stmt.bindString(13, dateConverter.convertToDatabaseValue(start));
        }

        Date end = entity.getEnd();
        if (end != null) {
            stmt.bindString(14, dateConverter.convertToDatabaseValue(end));
        }

        Date created = entity.getCreated();
        if (created != null) {
            stmt.bindString(15, dateConverter.convertToDatabaseValue(created));
        }
        stmt.bindLong(16, entity.getFinished());
        stmt.bindLong(17, entity.getSync());
        stmt.bindLong(18, entity.getExamMode());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Test entity) {
        // Wraps the raw Android statement so both statement types share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(Test entity) {
        // After the base class registers the entity, the entity receives this DAO's session so it
        // can reach other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the row's offset; a NULL id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Test readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns starting at offset. Offset 0 reads a plain row, and
        // a larger offset reads this table's block inside a wider joined row: with offset 5, id
        // comes from column 5 and examMode from column 22. Nullable columns are checked with
        // isNull first because getLong and getInt return 0 for NULL.
        return new Test( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parentId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // packageId
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // categoryId
                cursor.getInt(offset + 4), // pointsCorrect
                cursor.getInt(offset + 5), // pointsBad
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // pointsTotal
                cursor.getInt(offset + 7), // questionsCorrect
                cursor.getInt(offset + 8), // questionsBad
                cursor.getInt(offset + 9), // questionsTotal
                cursor.getInt(offset + 10), // averageCorrectAnswer
                cursor.getInt(offset + 11), // averageBadAnswer
                cursor.isNull(offset + 12) ? null : dateConverter.convertToEntityProperty(cursor.getString(offset + 12)), // start
                cursor.isNull(offset + 13) ? null : dateConverter.convertToEntityProperty(cursor.getString(offset + 13)), // end
                cursor.isNull(offset + 14) ? null : dateConverter.convertToEntityProperty(cursor.getString(offset + 14)), // created
                cursor.getInt(offset + 15), // finished
                cursor.getInt(offset + 16), // sync
                cursor.getInt(offset + 17) // examMode
        );
    }

    @Override
    public void readEntity(Cursor cursor, Test entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the
        // constructor-based readEntity; change the two together when a column changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPackageId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCategoryId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPointsCorrect(cursor.getInt(offset + 4));
        entity.setPointsBad(cursor.getInt(offset + 5));
        entity.setPointsTotal(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setQuestionsCorrect(cursor.getInt(offset + 7));
        entity.setQuestionsBad(cursor.getInt(offset + 8));
        entity.setQuestionsTotal(cursor.getInt(offset + 9));
        entity.setAverageCorrectAnswer(cursor.getInt(offset + 10));
        entity.setAverageBadAnswer(cursor.getInt(offset + 11));
        entity.setStart(cursor.isNull(offset + 12) ? null : dateConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setEnd(cursor.isNull(offset + 13) ? null : dateConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setCreated(cursor.isNull(offset + 14) ? null : dateConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setFinished(cursor.getInt(offset + 15));
        entity.setSync(cursor.getInt(offset + 16));
        entity.setExamMode(cursor.getInt(offset + 17));
    }

    @Override
    protected final Long updateKeyAfterInsert(Test entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so after an insert without an id the
        // object carries its new key. For an INTEGER PRIMARY KEY table, the row id and id are the
        // same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Test entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Test entity) {
        // Unlike getKey, this dereferences entity directly, so it must not be called with null. An
        // entity has a key exactly when its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares Test entities mutable to AbstractDao, consistent with updateKeyAfterInsert and
        // the refilling readEntity setting fields on existing objects.
        return true;
    }
}
