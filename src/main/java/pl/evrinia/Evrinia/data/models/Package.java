/*
 * Maps a row of the packages table to a mutable object and lazily resolves its category. The DAO
 * fills the fields through the constructor or setters and hands the object its session when
 * attaching it. getCategory then uses that session to load the Category whose key equals
 * categoryId and caches it. The cached object is reused only while categoryId still matches the
 * key it was loaded for.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * Question package. A null categoryId means the package belongs to every category; a main package
 * stands for its whole category.
 */
@Entity(nameInDb = "packages")
public class Package {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "name")
    private String name;

    @Property(nameInDb = "category_id")
    private Long categoryId;

    /**
     * Primitive, so it defaults to false and is never null; the table declares its column NOT
     * NULL.
     */
    @Property(nameInDb = "main")
    private boolean main;

    @Property(nameInDb = "priority")
    private Integer priority;

    @Property(nameInDb = "questions_count")
    private Integer questionsCount;

    @ToOne(joinProperty = "categoryId")
    private transient Category category;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /**
     * Key that the cached category was loaded for; null until the first lookup completes.
     */
    private transient Long category__resolvedKey;

    public Package() {
    }

    public Package(Long id, String name, Long categoryId, boolean main, Integer priority, Integer questionsCount) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.main = main;
        this.priority = priority;
        this.questionsCount = questionsCount;
    }

    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        Long __key = this.categoryId;
        // Reloads when nothing is cached yet or when categoryId has changed. With categoryId 5 the
        // first call loads category 5 and later calls return it; after setCategoryId(7) the next
        // call loads category 7.
        if (category__resolvedKey == null || !category__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Category categoryNew = daoSession.getCategoryDao().load(__key);
            // The load runs outside the lock, and only the pair of assignments is guarded, so the
            // cached object and its key are always updated together.
            synchronized (this) {
                category = categoryNew;
                category__resolvedKey = __key;
            }
        }
        return category;
    }

    /** Called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getQuestionsCount() {
        return questionsCount;
    }

    public void setQuestionsCount(Integer questionsCount) {
        this.questionsCount = questionsCount;
    }
}
