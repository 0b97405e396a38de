/*
 * Gives access to one DAO per entity of the schema, built from the configs DaoMaster registered.
 * For each DAO, the constructor copies its config, gives the copy an identity scope of the
 * requested type, builds the DAO on that copy and registers it under its entity class. The getters
 * and greenDAO's generic per-entity session methods therefore reach the same DAO. Because the
 * scopes live in these copies, two sessions share no cached objects, and clear resets only this
 * session's cache.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own identity scope (one object per row).
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These configs are kept so that clear can reach each DAO's identity scope after construction.
     */
    private final DaoConfig answerDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig faqDaoConfig;
    private final DaoConfig packageDaoConfig;
    private final DaoConfig packageHasQuestionDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig testDaoConfig;
    private final DaoConfig testResultDaoConfig;
    private final DaoConfig userDaoConfig;

    private final AnswerDao answerDao;
    private final CategoryDao categoryDao;
    private final FaqDao faqDao;
    private final PackageDao packageDao;
    private final PackageHasQuestionDao packageHasQuestionDao;
    private final QuestionDao questionDao;
    private final TestDao testDao;
    private final TestResultDao testResultDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // These nine lookups must name the same DAO classes DaoMaster registered. A missing one
        // makes config throw.
        answerDaoConfig = config(daoConfigMap, AnswerDao.class, type);
        categoryDaoConfig = config(daoConfigMap, CategoryDao.class, type);
        faqDaoConfig = config(daoConfigMap, FaqDao.class, type);
        packageDaoConfig = config(daoConfigMap, PackageDao.class, type);
        packageHasQuestionDaoConfig = config(daoConfigMap, PackageHasQuestionDao.class, type);
        questionDaoConfig = config(daoConfigMap, QuestionDao.class, type);
        testDaoConfig = config(daoConfigMap, TestDao.class, type);
        testResultDaoConfig = config(daoConfigMap, TestResultDao.class, type);
        userDaoConfig = config(daoConfigMap, UserDao.class, type);

        // Passing this lets each DAO reach the session it belongs to.
        answerDao = new AnswerDao(answerDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        faqDao = new FaqDao(faqDaoConfig, this);
        packageDao = new PackageDao(packageDaoConfig, this);
        packageHasQuestionDao = new PackageHasQuestionDao(packageHasQuestionDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        testDao = new TestDao(testDaoConfig, this);
        testResultDao = new TestResultDao(testResultDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Maps entity classes to DAOs so generic calls such as insert(entity) find the right DAO
        // from the object's class.
        registerDao(Answer.class, answerDao);
        registerDao(Category.class, categoryDao);
        registerDao(Faq.class, faqDao);
        registerDao(Package.class, packageDao);
        registerDao(PackageHasQuestion.class, packageHasQuestionDao);
        registerDao(Question.class, questionDao);
        registerDao(Test.class, testDao);
        registerDao(TestResult.class, testResultDao);
        registerDao(User.class, userDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // Cloning leaves DaoMaster's config untouched, and initIdentityScope then gives this copy
        // its own cache. get returns null for an unregistered class, and clone on that null throws
        // a NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    /** Empties every identity scope. */
    public void clear() {
        // After clearing, a load builds a fresh object from the row, even if the caller still
        // holds an earlier object for that id.
        answerDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        faqDaoConfig.clearIdentityScope();
        packageDaoConfig.clearIdentityScope();
        packageHasQuestionDaoConfig.clearIdentityScope();
        questionDaoConfig.clearIdentityScope();
        testDaoConfig.clearIdentityScope();
        testResultDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public FaqDao getFaqDao() {
        return faqDao;
    }

    public PackageDao getPackageDao() {
        return packageDao;
    }

    public PackageHasQuestionDao getPackageHasQuestionDao() {
        return packageHasQuestionDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    public TestDao getTestDao() {
        return testDao;
    }

    public TestResultDao getTestResultDao() {
        return testResultDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
