/*
 * Maps User entities to the "users" table for greenDAO. It creates and drops the table, binds each
 * field into statements, and rebuilds or refills users from cursor rows. Properties ordinal n,
 * CREATE TABLE column n, bind index n+1 and cursor column offset+n stay aligned. Every field is
 * nullable and becomes SQL NULL when unset, and subscriptionExpire is stored as epoch milliseconds
 * in an INTEGER column. attachEntity hands the session to each entity so User.getCategory and
 * User.update can work.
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
 * DAO for table "users".
 */
public class UserDao extends AbstractDao<User, Long> {

    /**
     * Must equal the name quoted literally in createTable and dropTable.
     */
    public static final String TABLENAME = "users";

    /**
     * Properties of entity User, for QueryBuilder and column names.
     */
    public static class Properties {
        /**
         * Ordinals here drive the column positions used by bindValues and readEntity; reordering
         * one place without the others misaligns fields.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property Name = new Property(1, String.class, "name", false, "name");
        public static final Property Email = new Property(2, String.class, "email", false, "email");
        public static final Property Token = new Property(3, String.class, "token", false, "token");
        public static final Property CategoryId = new Property(4, Long.class, "categoryId", false, "category_id");
        public static final Property SubscriptionExpire = new Property(5, Date.class, "subscriptionExpire", false, "subscription_expire");
        public static final Property SubscriptionDays = new Property(6, Integer.class, "subscriptionDays", false, "subscription_days");
        public static final Property SubscriptionStatus = new Property(7, Integer.class, "subscriptionStatus", false, "subscription_status");
        public static final Property Avatar = new Property(8, String.class, "avatar", false, "avatar");
    }

    /**
     * Null when the DAO is built with the config-only constructor; attachEntity then gives
     * entities a null session, leaving them detached.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike the tests table, no column here is NOT NULL, matching the all-object fields of
        // User.
        db.execSQL("CREATE TABLE " + constraint + "\"users\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"name\" TEXT," + // 1: name
                "\"email\" TEXT," + // 2: email
                "\"token\" TEXT," + // 3: token
                "\"category_id\" INTEGER," + // 4: categoryId
                "\"subscription_expire\" INTEGER," + // 5: subscriptionExpire
                "\"subscription_days\" INTEGER," + // 6: subscriptionDays
                "\"subscription_status\" INTEGER," + // 7: subscriptionStatus
                "\"avatar\" TEXT );"); // 8: avatar
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"users\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Cleared first so indices skipped for null fields are NULL rather than left over from an
        // earlier entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Without an id, SQLite picks the row id for this INTEGER PRIMARY KEY column, and
            // updateKeyAfterInsert copies it into the entity.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }

        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(4, token);
        }

        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(5, categoryId);
        }

        Date subscriptionExpire = entity.getSubscriptionExpire();
        if (subscriptionExpire != null) {
            // Stored as milliseconds since the epoch: a Date 1.5 seconds after the epoch is
            // written as 1500, and new Date(1500) in readEntity restores the same instant.
            stmt.bindLong(6, subscriptionExpire.getTime());
        }

        Integer subscriptionDays = entity.getSubscriptionDays();
        if (subscriptionDays != null) {
            stmt.bindLong(7, subscriptionDays);
        }

        Integer subscriptionStatus = entity.getSubscriptionStatus();
        if (subscriptionStatus != null) {
            stmt.bindLong(8, subscriptionStatus);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(9, avatar);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected final void attachEntity(User entity) {
        super.attachEntity(entity);
        // Wires the entity to the session after the base class attaches it; without this,
        // User.getCategory and User.update throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before reading, since all are nullable and getLong or
        // getInt would give 0 for NULL. The offset shifts the block, so offset 3 reads id from
        // column 3 and avatar from column 11.
        return new User( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // token
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // categoryId
                cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)), // subscriptionExpire
                cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // subscriptionDays
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // subscriptionStatus
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // avatar
        );
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Same mapping as the constructor form, applied to an existing User; both must change
        // together when a column is added.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setToken(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategoryId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSubscriptionExpire(cursor.isNull(offset + 5) ? null : new Date(cursor.getLong(offset + 5)));
        entity.setSubscriptionDays(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setSubscriptionStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setAvatar(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies SQLite's assigned row id into the entity after insert; here that value is also
        // the primary key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // Unlike getKey, this throws on null input.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, in line with the methods above that change fields of an existing User.
        return true;
    }
}
