/*
 * Translates between Question objects and the questions table for AbstractDao. Columns keep one
 * order everywhere: Properties ordinal n, bind index n + 1 in bindValues, cursor column offset + n
 * when reading, and the order createTable declares, so a change to one must be mirrored in all.
 * Text columns are nullable and read behind an isNull check, while the three int columns are NOT
 * NULL and read directly. The entity has no relations, so no session is kept and attachEntity is
 * not overridden.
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
 * DAO for table "questions".
 */
public class QuestionDao extends AbstractDao<Question, Long> {

    public static final String TABLENAME = "questions";

    /**
     * Properties of entity Question, for QueryBuilder and column names.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property Question = new Property(1, String.class, "question", false, "question");
        public static final Property Explain = new Property(2, String.class, "explain", false, "explain");
        public static final Property Codex = new Property(3, String.class, "codex", false, "codex");
        public static final Property Paragraph = new Property(4, String.class, "paragraph", false, "paragraph");
        public static final Property Media = new Property(5, String.class, "media", false, "media");
        public static final Property ExamCategory = new Property(6, int.class, "examCategory", false, "exam_category");
        public static final Property Points = new Property(7, int.class, "points", false, "points");
        public static final Property Complete = new Property(8, int.class, "complete", false, "complete");
    }

    public QuestionDao(DaoConfig config) {
        super(config);
    }

    public QuestionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false, an existing questions table makes the statement fail; passing
        // true turns that case into a no-op.
        db.execSQL("CREATE TABLE " + constraint + "\"questions\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"question\" TEXT," + // 1: question
                "\"explain\" TEXT," + // 2: explain
                "\"codex\" TEXT," + // 3: codex
                "\"paragraph\" TEXT," + // 4: paragraph
                "\"media\" TEXT," + // 5: media
                "\"exam_category\" INTEGER NOT NULL," + // 6: examCategory
                "\"points\" INTEGER NOT NULL," + // 7: points
                "\"complete\" INTEGER NOT NULL );"); // 8: complete
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"questions\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Question entity) {
        // Cleared before binding so that a null text field reaches SQLite as NULL instead of a
        // value left over from the previous entity bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String question = entity.getQuestion();
        if (question != null) {
            stmt.bindString(2, question);
        }

        String explain = entity.getExplain();
        if (explain != null) {
            stmt.bindString(3, explain);
        }

        // getCodex substitutes "" for null, so a question whose codex field is null is written
        // with an empty string rather than NULL.
        String codex = entity.getCodex();
        if (codex != null) {
            stmt.bindString(4, codex);
        }

        String paragraph = entity.getParagraph();
        if (paragraph != null) {
            stmt.bindString(5, paragraph);
        }

        // getMediaUrl returns the raw media field, so the stored value is the file name exactly as
        // it was set.
        String media = entity.getMediaUrl();
        if (media != null) {
            stmt.bindString(6, media);
        }
        // The int fields are bound every time, matching their NOT NULL columns.
        stmt.bindLong(7, entity.getExamCategory());
        stmt.bindLong(8, entity.getPoints());
        stmt.bindLong(9, entity.getComplete());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Question entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Question readEntity(Cursor cursor, int offset) {
        // Nullable text columns go through isNull so that NULL stays null; examCategory, points
        // and complete are read with getInt without a check because the table forbids NULL there.
        return new Question( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // question
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // explain
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // codex
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // paragraph
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // media
                cursor.getInt(offset + 6), // examCategory
                cursor.getInt(offset + 7), // points
                cursor.getInt(offset + 8) // complete
        );
    }

    @Override
    public void readEntity(Cursor cursor, Question entity, int offset) {
        // Refills an existing Question in the same column order as the constructor form; both must
        // change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setQuestion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setExplain(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCodex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParagraph(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMedia(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExamCategory(cursor.getInt(offset + 6));
        entity.setPoints(cursor.getInt(offset + 7));
        entity.setComplete(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Question entity, long rowId) {
        // The id column is INTEGER PRIMARY KEY, so SQLite's row id is the key; storing it here
        // makes getId valid right after an insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Question entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Question entity) {
        // A Question built with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
