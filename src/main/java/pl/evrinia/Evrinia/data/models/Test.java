/*
 * Holds one run's counters, point totals, timestamps and flags as a mutable row of the tests
 * table. It also carries two to-one links: parent, another Test joined through parentId, and pack,
 * the Package joined through packageId. setParent writes the parent object and its id together.
 * getPackage loads the package lazily, using the session handed in through __setDaoSession, and
 * caches it by key. The three dates are stored in text columns and converted both ways by
 * DateStringConverter.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.ToOne;

import java.util.Date;

/**
 * One exam or education run with its scores. packageId is null for an exam; parentId points at
 * the first run of the same session.
 */
@Entity(nameInDb = "tests")
public class Test {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "parent_id")
    private Long parentId;

    @Property(nameInDb = "package_id")
    private Long packageId;

    @Property(nameInDb = "category_id")
    private Long categoryId;

    @Property(nameInDb = "points_correct")
    private int pointsCorrect;

    @Property(nameInDb = "points_bad")
    private int pointsBad;

    /**
     * The only nullable counter; every other points and questions field is a primitive int that
     * starts at 0.
     */
    @Property(nameInDb = "points_total")
    private Integer pointsTotal;

    @Property(nameInDb = "questions_correct")
    private int questionsCorrect;

    @Property(nameInDb = "questions_bad")
    private int questionsBad;

    @Property(nameInDb = "questions_total")
    private int questionsTotal;

    @Property(nameInDb = "average_correct_answer")
    private int averageCorrectAnswer;

    @Property(nameInDb = "average_bad_answer")
    private int averageBadAnswer;

    @Property(nameInDb = "start")
    @Convert(converter = DateStringConverter.class, columnType = String.class)
    private Date start;

    @Property(nameInDb = "end")
    @Convert(converter = DateStringConverter.class, columnType = String.class)
    private Date end;

    @Property(nameInDb = "created")
    @Convert(converter = DateStringConverter.class, columnType = String.class)
    private Date created;

    @Property(nameInDb = "finished")
    private int finished;

    @Property(nameInDb = "sync")
    private int sync;

    @Property(nameInDb = "exam_mode")
    private int examMode;

    @ToOne(joinProperty = "parentId")
    private transient Test parent;

    @ToOne(joinProperty = "packageId")
    private transient Package pack;

    /** Used to resolve relations. */
    private transient DaoSession daoSession;

    /**
     * Key the cached pack was loaded for, compared with packageId on each getPackage call.
     */
    private transient Long pack__resolvedKey;

    public Test() {
    }

    /**
     * Takes every persisted field in column order. The relation fields and the session stay unset,
     * so getPackage throws until a session is supplied.
     */
    public Test(Long id, Long parentId, Long packageId, Long categoryId, int pointsCorrect, int pointsBad,
                Integer pointsTotal, int questionsCorrect, int questionsBad, int questionsTotal,
                int averageCorrectAnswer, int averageBadAnswer, Date start, Date end, Date created,
                int finished, int sync, int examMode) {
        this.id = id;
        this.parentId = parentId;
        this.packageId = packageId;
        this.categoryId = categoryId;
        this.pointsCorrect = pointsCorrect;
        this.pointsBad = pointsBad;
        this.pointsTotal = pointsTotal;
        this.questionsCorrect = questionsCorrect;
        this.questionsBad = questionsBad;
        this.questionsTotal = questionsTotal;
        this.averageCorrectAnswer = averageCorrectAnswer;
        this.averageBadAnswer = averageBadAnswer;
        this.start = start;
        this.end = end;
        this.created = created;
        this.finished = finished;
        this.sync = sync;
        this.examMode = examMode;
    }

    public void setParent(Test parent) {
        // The lock makes the object and the id change as one step. A null parent clears parentId,
        // and so does a parent that has not been inserted yet, because its getId is still null.
        synchronized (this) {
            this.parent = parent;
            parentId = parent == null ? null : parent.getId();
        }
    }

    /** To-one relationship, resolved on first access. */
    public Package getPackage() {
        Long __key = this.packageId;
        // When packageId is null the cached key also stays null, so the lookup runs again on each
        // call. With packageId 3, the first call loads package 3 and later calls reuse it until
        // packageId changes.
        if (pack__resolvedKey == null || !pack__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // A Test that was never given a session through __setDaoSession cannot resolve its
            // package, so the call throws DaoException.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Package packNew = daoSession.getPackageDao().load(__key);
            // Only the assignment pair is locked, which keeps pack and pack__resolvedKey
            // consistent; the database load itself runs unlocked.
            synchronized (this) {
                pack = packNew;
                pack__resolvedKey = __key;
            }
        }
        return pack;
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

    public Long getParentId() {
        return parentId;
    }

    /**
     * Sets the id alone; a parent object already cached by setParent is left as it was.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getPackageId() {
        return packageId;
    }

    /**
     * Changing packageId here makes the next getPackage call reload, because the new value no
     * longer matches pack__resolvedKey.
     */
    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /** The pointsCorrect column. */
    public int getCorrectPoints() {
        return pointsCorrect;
    }

    public void setPointsCorrect(int pointsCorrect) {
        this.pointsCorrect = pointsCorrect;
    }

    public int getPointsBad() {
        return pointsBad;
    }

    public void setPointsBad(int pointsBad) {
        this.pointsBad = pointsBad;
    }

    public Integer getPointsTotal() {
        return pointsTotal;
    }

    public void setPointsTotal(Integer pointsTotal) {
        this.pointsTotal = pointsTotal;
    }

    public int getQuestionsCorrect() {
        return questionsCorrect;
    }

    public void setQuestionsCorrect(int questionsCorrect) {
        this.questionsCorrect = questionsCorrect;
    }

    public int getQuestionsBad() {
        return questionsBad;
    }

    public void setQuestionsBad(int questionsBad) {
        this.questionsBad = questionsBad;
    }

    public int getQuestionsTotal() {
        return questionsTotal;
    }

    public void setQuestionsTotal(int questionsTotal) {
        this.questionsTotal = questionsTotal;
    }

    public int getAverageCorrectAnswer() {
        return averageCorrectAnswer;
    }

    public void setAverageCorrectAnswer(int averageCorrectAnswer) {
        this.averageCorrectAnswer = averageCorrectAnswer;
    }

    public int getAverageBadAnswer() {
        return averageBadAnswer;
    }

    public void setAverageBadAnswer(int averageBadAnswer) {
        this.averageBadAnswer = averageBadAnswer;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getExamMode() {
        return examMode;
    }

    public void setExamMode(int examMode) {
        this.examMode = examMode;
    }
}
