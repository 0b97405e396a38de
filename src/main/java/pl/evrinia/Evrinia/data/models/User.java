/*
 * Local record of one account stored as a "users" row, with a Category loaded lazily through
 * categoryId. getCategory and update work only after UserDao attaches the entity via
 * __setDaoSession; on a detached instance they throw DaoException. isVerified and
 * getSubscriptionExpirationDate derive display state from the subscription fields without touching
 * the database.
 */
package pl.evrinia.Evrinia.data.models;

import android.content.Context;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToOne;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.evrinia.Evrinia.R;

/**
 * The logged-in account (local only). subscriptionStatus 2 means an active subscription.
 */
@Entity(nameInDb = "users")
public class User {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "name")
    private String name;

    @Property(nameInDb = "email")
    private String email;

    @Property(nameInDb = "token")
    private String token;

    @Property(nameInDb = "category_id")
    private Long categoryId;

    @Property(nameInDb = "subscription_expire")
    private Date subscriptionExpire;

    @Property(nameInDb = "subscription_days")
    private Integer subscriptionDays;

    @Property(nameInDb = "subscription_status")
    private Integer subscriptionStatus;

    @Property(nameInDb = "avatar")
    private String avatar;

    /**
     * Cached related entity, valid only while category__resolvedKey equals categoryId.
     */
    @ToOne(joinProperty = "categoryId")
    private transient Category category;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

    /**
     * Key for which category was last loaded or set; null means getCategory takes the load path on
     * its next call.
     */
    private transient Long category__resolvedKey;

    public User() {
    }

    public User(Long id, String name, String email, String token, Long categoryId, Date subscriptionExpire,
                Integer subscriptionDays, Integer subscriptionStatus, String avatar) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.token = token;
        this.categoryId = categoryId;
        this.subscriptionExpire = subscriptionExpire;
        this.subscriptionDays = subscriptionDays;
        this.subscriptionStatus = subscriptionStatus;
        this.avatar = avatar;
    }

    /**
     * Active subscription (status 2) whose expiry date has not passed yet.
     */
    public boolean isVerified() {
        // All four checks must hold. With status 2 but an expiry one second in the past, after()
        // is false, and so is the result; a null status or date returns false before any
        // comparison.
        return subscriptionStatus != null && subscriptionStatus == 2
                && subscriptionExpire != null && subscriptionExpire.after(new Date());
    }

    /**
     * Formatted expiry date, or the "no subscription" text when there is none.
     */
    public String getSubscriptionExpirationDate(Context context, SimpleDateFormat format) {
        // The caller's format decides how the date is shown; a missing date shows the localized
        // subscription_none string instead.
        return subscriptionExpire != null ? format.format(subscriptionExpire)
                : context.getString(R.string.subscription_none);
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        Long __key = this.categoryId;
        // Reloads when nothing was resolved yet or categoryId changed since the last load. After
        // setCategoryId(4) with a category cached for key 3, the keys differ and key 4 is loaded.
        // A null resolved key never passes this check, so every call with a null categoryId goes
        // through the load path again.
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Category categoryNew = daoSession.getCategoryDao().load(__key);
            // The load runs outside the lock, and the cached category and its key are written
            // together as one step.
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    public void setCategory(Category category) {
        synchronized (this) {
            this.category = category;
            // Keeps the foreign key and cache in step, so for a category with an id, a following
            // getCategory returns it without a database load. Passing null clears both the id and
            // the cache key.
            categoryId = category == null ? null : category.getId();
            category__resolvedKey = categoryId;
        }
    }

    /** Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Works only after UserDao has attached this entity and set myDao; otherwise it throws.
        myDao.update(this);
    }

    /** Called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both fields are set together: a null session also clears myDao, detaching the entity for
        // update and getCategory.
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Date getSubscriptionExpire() {
        return subscriptionExpire;
    }

    public void setSubscriptionExpire(Date subscriptionExpire) {
        this.subscriptionExpire = subscriptionExpire;
    }

    public Integer getSubscriptionDays() {
        return subscriptionDays;
    }

    public void setSubscriptionDays(Integer subscriptionDays) {
        this.subscriptionDays = subscriptionDays;
    }

    public Integer getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(Integer subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
