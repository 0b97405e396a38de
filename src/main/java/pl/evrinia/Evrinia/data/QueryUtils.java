/*
 * Wraps greenDAO calls for the quiz database: saving and deleting categories, FAQ entries,
 * packages, package-question links, questions, answers, tests, test results and the user, plus the
 * queries that pick question lists for practice and exams and the per-package counts. Every DAO
 * comes from the session returned by Cache.getDaoSession(), so that session must exist before any
 * method here runs. Question selection joins questions through the link table to packages. Package
 * 1 is kept apart: getDemoQuestionsIds takes its questions as the demo set, and several
 * category-wide queries exclude it. Progress queries read each question's latest test result from
 * grouped SQL, and the count methods run the matching list query and take its size.
 */
package pl.evrinia.Evrinia.data;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.AnswerDao;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.CategoryDao;
import pl.evrinia.Evrinia.data.models.Faq;
import pl.evrinia.Evrinia.data.models.FaqDao;
import pl.evrinia.Evrinia.data.models.Package;
import pl.evrinia.Evrinia.data.models.PackageDao;
import pl.evrinia.Evrinia.data.models.PackageHasQuestion;
import pl.evrinia.Evrinia.data.models.PackageHasQuestionDao;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.data.models.QuestionDao;
import pl.evrinia.Evrinia.data.models.Test;
import pl.evrinia.Evrinia.data.models.TestDao;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.data.models.TestResultDao;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.data.models.UserDao;
import pl.evrinia.Evrinia.utils.AppUtils;

/**
 * Holds only static methods; the private constructor below stops instances from being made.
 */
public class QueryUtils {
    private QueryUtils() {
    }

    public static void saveAnswers(List<Answer> answers)
    {
        // Runs as one transaction, and rows whose key already exists are overwritten instead of
        // duplicated, so saving the same batch twice leaves one copy of each answer.
        getAnswerDao().insertOrReplaceInTx(answers);
    }

    public static Answer getCorrectAnswer(long questionId)
    {
        // Matches the Correct column against the string "1". unique() returns null when no answer
        // of the question is marked, and throws if more than one row is marked.
        QueryBuilder<Answer> builder =  getAnswerDao().queryBuilder();
        builder.where(builder.and(AnswerDao.Properties.QuestionId.eq(questionId),
                AnswerDao.Properties.Correct.eq("1")));
        return builder.unique();
    }

    public static Answer getAnswer(TestResult testResult)
    {
        // Finds the answer the result points at by comparing the result's selected value with the
        // Type column of answers of the same question. Gives null when nothing matches; two
        // matches make unique() throw.
        QueryBuilder<Answer> builder =  getAnswerDao().queryBuilder();
        builder.where(builder.and(AnswerDao.Properties.QuestionId.eq(testResult.getQuestionId()),
                AnswerDao.Properties.Type.eq(testResult.getSelected())));
        return builder.unique();
    }

    public static List<Answer> getAnswerList(long id)
    {
        // Each custom order sorts by the comparison value, where false sorts before true, so rows
        // typed 'false' go last, rows typed 'true' just before them, and all others first in
        // ascending Type. For types b, false, a, true the order is a, b, true, false.
        return getAnswerDao().queryBuilder().where(AnswerDao.Properties.QuestionId.eq(id))
                .orderCustom(AnswerDao.Properties.Type, "= 'false'")
                .orderCustom(AnswerDao.Properties.Type, "= 'true'")
                .orderAsc(AnswerDao.Properties.Type).list();
    }

    public static Category getCategory(long id)
    {
        // Id lookup: null when the category is absent. The package, link and FAQ lookups below
        // work the same way.
        return getCategoryDao().queryBuilder().where(CategoryDao.Properties.Id.eq(id)).unique();
    }

    public static List<Category> getCategoryList()
    {
        return getCategoryDao().queryBuilder()
                .orderAsc(CategoryDao.Properties.Name)
                .list();
    }

    public static List<Faq> getFaqList()
    {
        // Keeps only entries whose Service value is 1 or 3; saveFaq stores entries with other
        // values, but they are never listed here. No order is set, so the database decides it.
        QueryBuilder<Faq> builder =  getFaqDao().queryBuilder();
        builder.where(builder.or(FaqDao.Properties.Service.eq(1),
                FaqDao.Properties.Service.eq(3)));
        return builder.list();
    }

    public static Package getPackage(long id)
    {
        return getPackageDao().queryBuilder().where(PackageDao.Properties.Id.eq(id)).unique();
    }

    public static PackageHasQuestion getPackageHasQuestion(long id)
    {
        return getPackageHasQuestionDao().queryBuilder().where(PackageHasQuestionDao.Properties.Id.eq(id)).unique();
    }

    public static Faq getFaq(long id)
    {
        return getFaqDao().queryBuilder().where(FaqDao.Properties.Id.eq(id)).unique();
    }

    public static List<Package> getPackageList(long categoryId)
    {
        // Takes packages of the given category plus those with no category, always without package
        // 1, ordered by Priority and then by Id so that equal priorities keep a fixed order.
        QueryBuilder<Package> builder = getPackageDao().queryBuilder();
        WhereCondition condition = builder.or(PackageDao.Properties.CategoryId.eq(categoryId),
                PackageDao.Properties.CategoryId.isNull());
        builder.where(builder.and(PackageDao.Properties.Id.notEq(1L), condition));
        builder.orderAsc(PackageDao.Properties.Priority);
        builder.orderAsc(PackageDao.Properties.Id);
        return builder.list();
    }

    public static List<Package> getPackageList(long categoryId, boolean main)
    {
        // Same filter and order as the one-argument overload, narrowed to packages whose Main
        // column is 1 when main is true and 0 when it is false.
        QueryBuilder<Package> builder = getPackageDao().queryBuilder();
        WhereCondition condition = builder.or(PackageDao.Properties.CategoryId.eq(categoryId),
                PackageDao.Properties.CategoryId.isNull());
        builder.where(builder.and(PackageDao.Properties.Id.notEq(1L), PackageDao.Properties.Main.eq(main ? 1 : 0), condition));
        builder.orderAsc(PackageDao.Properties.Priority);
        builder.orderAsc(PackageDao.Properties.Id);
        return builder.list();
    }

    public static void savePackageHasQuestions(List<PackageHasQuestion> phqs) {
        getPackageHasQuestionDao().insertOrReplaceInTx(phqs);
    }

    /**
     * Unlike getPackageList, this keeps package 1 and does not break priority ties by id. Callers
     * use only the ids, and getMainDownloadQuestionList strips id 1 itself.
     */
    private static List<Package> getMainSubpackageList(Long categoryId) {
        QueryBuilder<Package> builder = getPackageDao().queryBuilder();
        WhereCondition condition = builder
                .or(PackageDao.Properties.CategoryId.eq(categoryId), PackageDao.Properties.CategoryId.isNull());
        builder.where(condition);
        builder.orderAsc(PackageDao.Properties.Priority);
        return builder.list();
    }

    public static void saveQuestion(Question question) {
        getQuestionDao().insertOrReplace(question);
    }

    public static void saveQuestions(List<Question> questions)
    {
        getQuestionDao().insertOrReplaceInTx(questions);
    }

    public static void saveFaq(List<Faq> faq)
    {
        getFaqDao().insertOrReplaceInTx(faq);
    }

    public static void savePackages(List<Package> packages)
    {
        getPackageDao().insertOrReplaceInTx(packages);
    }

    public static void saveCategories(List<Category> categories)
    {
        getCategoryDao().insertOrReplaceInTx(categories);
    }

    public static List<TestResult> getTestResult(long testId) {
        QueryBuilder<TestResult> builder =  getTestResultDao().queryBuilder();
        builder.where(TestResultDao.Properties.TestId.eq(testId));
        return builder.list();
    }

    /**
     * unique() allows at most one result row per test and question; a second row for the same pair
     * makes it throw.
     */
    public static TestResult getTestResult(long testId, long questionId) {
        QueryBuilder<TestResult> builder =  getTestResultDao().queryBuilder();
        builder.where(builder.and(TestResultDao.Properties.TestId.eq(testId),
                TestResultDao.Properties.QuestionId.eq(questionId)));
        return builder.unique();
    }

    /**
     * Returns every question linked to any package of the category or with no category, package 1
     * included, with no completeness filter. distinct() keeps a question linked to several of
     * these packages from appearing more than once.
     */
    public static List<Question> getMainQuestionList(Long categoryId) {
        List<Package> packages = QueryUtils.getMainSubpackageList(categoryId);

        QueryBuilder<Question> builder = getQuestionDao().queryBuilder().distinct();
        Join join1 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        builder.join(join1, PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id).where(PackageDao.Properties.Id.in(packagesToIds(packages)));

        return builder.list();
    }

    /**
     * Picks the category's questions whose Complete column is 1, or not 1 when completed is false.
     * The link and package joins then limit them to the category's packages, or to package 1 alone
     * for a guest in demo mode.
     */
    public static List<Question> getMainDownloadQuestionList(Long categoryId, boolean completed, boolean demo) {
        List<Package> packages = getMainSubpackageList(categoryId);

        QueryBuilder<Question> builder = getQuestionDao().queryBuilder()
                .where(completed ? QuestionDao.Properties.Complete.eq(1)
                : QuestionDao.Properties.Complete.notEq(1))
                .distinct();
        Join join1 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        Join<Question, Package> join2 = builder.join(join1, PackageHasQuestionDao.Properties.PackageId,
                Package.class, PackageDao.Properties.Id);

        List<Long> packageIds = packagesToIds(packages);
        // Removes the value 1, not the element at index 1: a Long argument selects
        // List.remove(Object), whereas an int literal would choose remove(int) and drop the second
        // id.
        packageIds.remove(Long.valueOf(1));
        // With no user and demo set, only package 1 counts. Any other case uses every category
        // package except 1, so logged-in users never get the demo package in this list.
        if (!AppUtils.hasUser() && demo) {
            join2.where(PackageDao.Properties.Id.in(1));
        } else {
            join2.where(PackageDao.Properties.Id.in(packageIds));
        }

        return builder.list();
    }

    public static int getMainDownloadQuestionCount(Long categoryId, boolean completed, boolean demo) {
        // Runs the full list query and counts the rows; nothing is cached between calls.
        return getMainDownloadQuestionList(categoryId, completed, demo).size();
    }

    /**
     * Type picks the list: 0 completed questions, 1 solved, 2 unsolved, 3 latest answer correct, 4
     * latest answer wrong. A main package spans its whole category, while any other package uses
     * only its own id. Any other type gives an empty list.
     */
    public static List<Question> getQuestionList(Package p, int type, boolean demo) {

        switch (type) {
            case 0:
                return p.isMain() ? getMainDownloadQuestionList(p.getCategoryId(), true, demo)
                        : getDownloadQuestionList(p.getId(), true, demo);
            case 1:
                return p.isMain() ? getMainSolvedQuestionList(p.getCategoryId(), demo)
                        : getSolvedQuestionList(p.getId(), demo);
            case 2:
                return p.isMain() ? getMainUnsolvedQuestionList(p.getCategoryId(), demo)
                        : getUnsolvedQuestionList(p.getId(), demo);
            case 3:
                return p.isMain() ? getMainQuestionList(p.getCategoryId(), true, demo)
                        : getQuestionList(p.getId(), true, demo);
            case 4:
                return p.isMain() ? getMainQuestionList(p.getCategoryId(), false, demo)
                        : getQuestionList(p.getId(), false, demo);
            default:
                return new ArrayList<>();
        }
    }

    /**
     * Returns completed category questions that have at least one stored test result; the inner
     * join with test results drops the rest. Package 1 is not excluded here.
     */
    private static List<Question> getMainSolvedQuestionList(long categoryId, boolean demo) {
        List<Package> packages = getMainSubpackageList(categoryId);

        QueryBuilder<Question> builder = getQuestionDao().queryBuilder()
                .where(QuestionDao.Properties.Complete.eq(1))
                .distinct();
        Join join1 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        builder.join(join1, PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id).where(PackageDao.Properties.Id.in(packagesToIds(packages)));
        builder.join(join1, PackageHasQuestionDao.Properties.QuestionId, TestResult.class, TestResultDao.Properties.QuestionId);
        // RANDOM() shuffles the list on every call, so two calls can return the same questions in
        // a different order.
        List<Question> list = builder.orderRaw("RANDOM()").list();
        // The demo limit runs in memory after the query: the ids of package 1 are loaded once and
        // every question outside them is removed.
        if (!AppUtils.hasUser() && demo) {
            List<Long> demoIds = getDemoQuestionsIds();
            list.removeIf((p) -> !demoIds.contains(p.getId()));
        }
        return list;
    }

    public static int getMainSolvedQuestionCount(long categoryId, boolean demo) {

        return getMainSolvedQuestionList(categoryId, demo).size();
    }

    /**
     * Completed questions minus solved ones. The solved list is fetched with demo false so that
     * the subtraction sees every solved question; the first list already holds only package 1 for
     * a demo guest. removeAll compares elements with Question.equals.
     */
    public static List<Question> getMainUnsolvedQuestionList(long categoryId, boolean demo) {
        List<Question> list = getMainDownloadQuestionList(categoryId, true, demo);
        list.removeAll(getMainSolvedQuestionList(categoryId, false));
        return list;
    }

    /**
     * Returns completed questions of the category, package 1 excluded, whose most recent result is
     * correct, or wrong when correct is false.
     */
    private static List<Question> getMainQuestionList(long categoryId, boolean correct, boolean demo) {
        QueryBuilder<Question> builder = getQuestionDao().queryBuilder();
        Join join1 = builder.join(TestResult.class, TestResultDao.Properties.QuestionId);
        builder.join(join1, TestResultDao.Properties.TestId, Test.class, TestDao.Properties.Id);
        Join join2 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        builder.join(join2, PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id);
        // T = questions, J1 = test results, J2 = tests, J3 = package links, J4 = packages
        String condition = "T.\"complete\" = 1 AND " +
                "(J4.\"category_id\" = " + categoryId + " OR J4.\"category_id\" IS NULL) AND J4.\"id\" != 1" +
                " GROUP BY T.\"id\" \n" +
                "HAVING MAX(J2.\"start\") AND J1.\"correct\" = " + (correct ? 1 : 0);

        // The condition text goes after WHERE, so its GROUP BY and HAVING close the clause and
        // orderRaw appends ORDER BY after them. Grouping by question id removes duplicate rows
        // from the joins. SQLite takes a bare column such as J1.correct from the row that holds
        // the single MAX of its group, so correct is read from the test with the latest start.
        List<Question> list = builder
                .where(new WhereCondition.StringCondition(condition))
                .orderRaw("RANDOM()")
                .list();
        // The demo limit is applied after the query, as in the solved list, by keeping only ids
        // that also belong to package 1.
        if (!AppUtils.hasUser() && demo) {
            List<Long> demoIds = getDemoQuestionsIds();
            list.removeIf((p) -> !demoIds.contains(p.getId()));
        }
        return list;
    }

    public static int getMainQuestionCount(long categoryId, boolean correct, boolean demo) {
        return getMainQuestionList(categoryId, correct, demo).size();
    }

    /**
     * Builds a paper from six independent random draws: exam category 1 gives 10 three-point, 6
     * two-point and 4 one-point questions; category 2 gives 6, 4 and 2. When every pool is full
     * that is 32 questions worth 30+12+4+18+8+2 = 74 points. A question has a single category and
     * points value, so draws cannot repeat each other, but a small pool makes the list shorter.
     */
    public static List<Question> getExamQuestionList(Long categoryId) {
        List<Question> questions = new ArrayList<>();
        questions.addAll(getExamQuestionList(categoryId, 1, 3, 10));
        questions.addAll(getExamQuestionList(categoryId, 1, 2, 6));
        questions.addAll(getExamQuestionList(categoryId, 1, 1, 4));
        questions.addAll(getExamQuestionList(categoryId, 2, 3, 6));
        questions.addAll(getExamQuestionList(categoryId, 2, 2, 4));
        questions.addAll(getExamQuestionList(categoryId, 2, 1, 2));
        return questions;
    }

    /**
     * The builder is raw-typed, so the list is returned without a compile-time element type check.
     * Only completed questions with the given exam category and points value qualify.
     */
    private static List<Question> getExamQuestionList(Long categoryId, Integer category, Integer points, int limit) {
        QueryBuilder builder = getQuestionDao().queryBuilder();
        builder.where(builder.and(QuestionDao.Properties.Complete.eq(1),
                QuestionDao.Properties.ExamCategory.eq(category),
                QuestionDao.Properties.Points.eq(points)))
                .distinct();
        // Link rows pointing to package 1 are dropped before the package join. A question that is
        // also linked to another package of the category still qualifies through that link.
        Join join1 = builder.join(builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId)
                        .where(PackageHasQuestionDao.Properties.PackageId.notEq(1)),
                PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id);
        join1.where(join1.or(PackageDao.Properties.CategoryId.isNull(), PackageDao.Properties.CategoryId.eq(categoryId)));
        // SQL applies ORDER BY before LIMIT whatever the call order, so the result is a random
        // sample of at most limit questions rather than the first rows.
        return builder.limit(limit).orderRaw("RANDOM()").list();
    }

    /**
     * Returns a new mutable list in the packages' order; getMainDownloadQuestionList relies on
     * being able to remove from it.
     */
    private static List<Long> packagesToIds(List<Package> packages) {
        List<Long> ids = new ArrayList<>();
        for (Package p : packages)
            ids.add(p.getId());
        return ids;
    }

    public static Question getQuestion(long questionId) {
        return getQuestionDao().queryBuilder().where(QuestionDao.Properties.Id.eq(questionId)).unique();
    }

    /**
     * Lists every question linked to the package, complete or not. Without distinct, a duplicated
     * link row would list a question twice.
     */
    public static List<Question> getQuestionList(long packageId) {
        QueryBuilder<Question> builder = getQuestionDao().queryBuilder();
        Join join1 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        builder.join(join1, PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id).where(PackageDao.Properties.Id.eq(packageId));
        return builder.list();
    }

    /**
     * Per-package counterpart of getMainDownloadQuestionList. The completed flag picks Complete =
     * 1 or Complete != 1, and the package joins limit the questions to this package.
     */
    public static List<Question> getDownloadQuestionList(long packageId, boolean completed, boolean demo) {
        QueryBuilder<Question> builder = getQuestionDao().queryBuilder()
                .where(completed ? QuestionDao.Properties.Complete.eq(1)
                        : QuestionDao.Properties.Complete.notEq(1));
        Join join1 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        Join<Question, Package> join2 = builder.join(join1, PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id);
        // The string condition must stay the last where clause, because its GROUP BY and HAVING
        // have to follow every AND term. With packageId 1 the IN list holds one package,
        // COUNT(DISTINCT) can only reach 1, and the result is empty.
        if (!AppUtils.hasUser() && demo) {
            // questions that belong both to this package and to the demo package; completeness
            // is filtered by the where above
            String condition = "J2.\"id\" IN (" + packageId + ", 1) GROUP BY T.\"id\" HAVING COUNT(DISTINCT J1.\"package_id\") = 2";
            return builder.where(new WhereCondition.StringCondition(condition)).list();
        } else {
            // Logged-in users, or callers with demo false, get every question linked to the
            // package.
            join2.where(PackageDao.Properties.Id.eq(packageId));
        }
        return builder.list();
    }

    public static int getDownloadQuestionCount(long packageId, boolean completed, boolean demo) {
        return getDownloadQuestionList(packageId, completed, demo).size();
    }

    /**
     * Solved questions of one package are completed questions with at least one stored test
     * result.
     */
    private static List<Question> getSolvedQuestionList(long packageId, boolean demo) {
        QueryBuilder<Question> builder = getQuestionDao().queryBuilder()
                .where(QuestionDao.Properties.Complete.eq(1))
                .distinct();
        Join join1 = builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        Join<Question, Package> join2 = builder.join(join1, PackageHasQuestionDao.Properties.PackageId, Package.class, PackageDao.Properties.Id);
        // Joining test results keeps only questions with a stored result, in both branches. It is
        // the third join, so J1 and J2 below are still the link and package tables.
        builder.join(join1, PackageHasQuestionDao.Properties.QuestionId, TestResult.class, TestResultDao.Properties.QuestionId);
        // The demo branch returns without RANDOM(), so its order is left to the database, while
        // the other branch is shuffled.
        if (!AppUtils.hasUser() && demo) {
            String condition = "T.\"complete\" = 1 AND J2.\"id\" IN (" + packageId + ", 1) GROUP BY T.\"id\" HAVING COUNT(DISTINCT J1.\"package_id\") = 2";
            return builder.where(new WhereCondition.StringCondition(condition)).list();
        } else {
            join2.where(PackageDao.Properties.Id.eq(packageId));
        }
        return builder.orderRaw("RANDOM()").list();
    }

    public static int getSolvedQuestionCount(long packageId, boolean demo) {
        return getSolvedQuestionList(packageId, demo).size();
    }

    /**
     * Completed questions minus solved ones. The solved side uses demo false so that it covers
     * everything solved; the first list already carries the demo limit.
     */
    public static List<Question> getUnsolvedQuestionList(long packageId, boolean demo) {
        List<Question> list = getDownloadQuestionList(packageId, true, demo);
        list.removeAll(getSolvedQuestionList(packageId, false));
        return list;
    }

    /**
     * Per-package version of the latest-answer query. J3 is the link table here because it is the
     * third join, after test results (J1) and tests (J2).
     */
    public static List<Question> getQuestionList(long packageId, boolean correct, boolean demo) {
        QueryBuilder<Question> builder = getQuestionDao().queryBuilder();
        Join join1 = builder.join(TestResult.class, TestResultDao.Properties.QuestionId);
        builder.join(join1, TestResultDao.Properties.TestId, Test.class, TestDao.Properties.Id);
        builder.join(PackageHasQuestion.class, PackageHasQuestionDao.Properties.QuestionId);
        String condition = "T.\"complete\" = 1 " +
                "AND J3.\"package_id\" = " + packageId +
                " GROUP BY T.\"id\" HAVING " +
                "MAX(J2.\"end\") AND " +
                "J1.\"correct\" = " + (correct ? 1 : 0);
        // Unlike the category variant, the latest result is taken by MAX(J2."end") rather than by
        // start time. Grouping by question id also removes duplicate rows.
        List<Question> list = builder
                .where(new WhereCondition.StringCondition(condition))
                .orderRaw("RANDOM()")
                .list();
        if (!AppUtils.hasUser() && demo) {
            List<Long> demoIds = getDemoQuestionsIds();
            list.removeIf((p) -> !demoIds.contains(p.getId()));
        }
        return list;
    }

    /**
     * Demo ids are the ids of every question linked to package 1, in query order.
     */
    public static List<Long> getDemoQuestionsIds() {
        return QueryUtils.getQuestionList(1).stream().map(Question::getId).collect(Collectors.toList());
    }

    public static int getQuestionCount(long packageId, boolean correct, boolean demo)
    {
        return getQuestionList(packageId, correct, demo).size();
    }

    public static void deleteQuestion(Question question)
    {
        getQuestionDao().delete(question);
    }

    public static void deleteCategory(Category category)
    {
        getCategoryDao().delete(category);
    }

    /**
     * Deletes every table that holds downloaded content. Tests, test results and the user are left
     * as they are. Each deleteAll runs on its own, with no shared transaction.
     */
    public static void clearDB()
    {
        getCategoryDao().deleteAll();
        getFaqDao().deleteAll();
        getPackageDao().deleteAll();
        getPackageHasQuestionDao().deleteAll();
        getAnswerDao().deleteAll();
        getQuestionDao().deleteAll();
    }

    public static void deletePackage(Package pack) {
        getPackageDao().delete(pack);
    }

    public static void deletePackageHasQuestion(PackageHasQuestion packageHasQuestion) {
        getPackageHasQuestionDao().delete(packageHasQuestion);
    }

    public static void deleteFaq(Faq faq) {
        getFaqDao().delete(faq);
    }

    public static void deleteQuestions(Question ...questions)
    {
        getQuestionDao().deleteInTx(questions);
    }

    /**
     * Plain insert, so a test whose id already exists is not replaced; the returned value is the
     * new row id.
     */
    public static long saveTest(Test test) {
        return getTestDao().insert(test);
    }

    public static void saveTestList(List<Test> tests) {
        getTestDao().insertOrReplaceInTx(tests);
    }

    public static void saveTestResultList(List<TestResult> results) {
        getTestResultDao().insertOrReplaceInTx(results);
    }

    public static Test getTest(long testId) {
        return getTestDao().queryBuilder().where(TestDao.Properties.Id.eq(testId)).unique();
    }

    public static List<Test> getTestList() {
        return getTestDao().loadAll();
    }

    /**
     * Tests whose Sync column is 0; saveTestList overwrites rows by key once their state changes.
     */
    public static List<Test> getNotSyncTestList() {
        return getTestDao().queryBuilder()
                .where(TestDao.Properties.Sync.eq(0))
                .list();
    }

    public static void deleteTestList() {
        getTestDao().deleteAll();
    }

    public static void deleteTestResults() {
        getTestResultDao().deleteAll();
    }

    /**
     * The three conditions are combined with AND: finished tests of the category that are not
     * bound to a package.
     */
    public static List<Test> getStatsTestList(Long categoryId) {
        return getTestDao().queryBuilder()
                .where(TestDao.Properties.CategoryId.eq(categoryId), TestDao.Properties.Finished.eq(1),
                        TestDao.Properties.PackageId.isNull())
                .list();
    }

    public static void saveTestResults(List<TestResult> results) {
        getTestResultDao().insertOrReplaceInTx(results);
    }

    public static void setUser(User user) {
        getUserDao().insertOrReplace(user);
    }

    /**
     * Treats the user table as holding one row: null when it is empty, and unique() throws when it
     * holds two or more.
     */
    public static User getUser() {
        return getUserDao().queryBuilder().unique();
    }

    /**
     * Always removes the user. Tests and results go only when deleteTests is true, and their
     * content remains for anyone who signs in later.
     */
    public static void dropUser(boolean deleteTests) {
        getUserDao().deleteAll();
        if (deleteTests) {
            getTestDao().deleteAll();
            getTestResultDao().deleteAll();
        }
    }

    /**
     * Returns, for each category package, a Pair of the questions whose latest answer (by test
     * start) is correct and the completed questions it covers. A main package counts across the
     * whole category, and any other package counts only its own links. For package 7 with 10
     * completed questions and 4 latest-correct ones, the map holds 7 to (4, 10).
     */
    public static Map<Long, Pair<Integer, Integer>> getPackagesCount(Long categoryId) {
        boolean demo = !AppUtils.hasUser();
        // The six arguments fill the ? marks in order as category and excluded id pairs. For a
        // guest the excluded id becomes -1 instead of 1, so package 1 stays in every count and in
        // the row list. The inner subqueries reuse the alias p, which inside them hides the outer
        // package.
        Cursor cursor = QueryUtils.getDatabase().rawQuery("SELECT *, " +
                "case when p.main = 1 then " +
                    "(SELECT COUNT(DISTINCT(q.id)) as download_questions FROM packages p " +
                    "LEFT JOIN packages_has_questions h ON h.package_id = p.id " +
                    "LEFT JOIN questions q ON h.question_id = q.id WHERE (p.category_id = ? OR p.category_id IS NULL) AND p.id != ? AND q.complete = 1) " +
                    "else " +
                    "(SELECT COUNT(DISTINCT(q.id)) FROM questions q " +
                    "JOIN packages_has_questions h ON h.question_id = q.id WHERE h.package_id = p.id AND q.complete = 1 ) " +
                    "end as download_questions, " +
                "CASE WHEN p.main = 1 then "+
                "(SELECT COUNT(*) FROM " +
                "(SELECT * FROM tests t " +
                "JOIN tests_results r ON t.id = r.test_id " +
                "JOIN questions q ON q.id = r.question_id " +
                "JOIN packages_has_questions h ON h.question_id = q.id " +
                "JOIN packages p ON p.id = h.package_id WHERE q.complete = 1  " +
                "AND (p.category_id = ? OR p.category_id IS NULL) AND p.id != ? " +
                "GROUP BY q.id HAVING MAX(t.start) AND r.correct = 1)) " +
                "else " +
                "(SELECT COUNT(*) FROM " +
                " (SELECT q.id FROM tests t " +
                "JOIN tests_results r ON t.id = r.test_id " +
                "JOIN questions q ON q.id = r.question_id " +
                "JOIN packages_has_questions h ON h.question_id = q.id AND h.package_id = p.id " +
                "WHERE q.complete = 1 " +
                "GROUP BY q.id HAVING MAX(t.start) AND r.correct = 1)) " +
                "end as correctprogress " +
                "FROM packages p WHERE (p.category_id = ? OR p.category_id IS NULL) AND p.id != ? " +
                "ORDER BY p.priority, p.id", new String[]{categoryId.toString(), demo ? "-1" : "1", categoryId.toString(), demo ? "-1" : "1",
                categoryId.toString(), demo ? "-1" : "1",});
        // SELECT * puts the outer package columns first, so "id" is read from the package row; the
        // two computed columns are found by their aliases.
        int idIndex = cursor.getColumnIndex("id");
        int correctIndex = cursor.getColumnIndex("correctprogress");
        int downloadIndex = cursor.getColumnIndex("download_questions");
        Map<Long, Pair<Integer, Integer>>result = new HashMap<>();
        while (cursor.moveToNext()) {
            // The map's key order is not kept, so the priority order in SQL is lost here and
            // callers look packages up by id.
            result.put(cursor.getLong(idIndex), Pair.create(cursor.getInt(correctIndex), cursor.getInt(downloadIndex)));
        }
        cursor.close();
        return result;
    }

    /**
     * Groups results by calendar day of the test start and counts, per day, the questions whose
     * latest answer that day was correct; AVG then averages those daily counts. Unlike
     * getPackagesCount, package 1 is always excluded here.
     */
    public static int getDailyAverage(Long categoryId) {
        Cursor cursor = QueryUtils.getDatabase().rawQuery("SELECT AVG(co) FROM (SELECT COUNT(*) as co FROM " +
                "(SELECT * FROM tests t " +
                "JOIN tests_results r ON t.id = r.test_id " +
                "JOIN questions q ON q.id = r.question_id " +
                "JOIN packages_has_questions h ON h.question_id = q.id " +
                "JOIN packages p ON p.id = h.package_id WHERE q.complete = 1  " +
                "AND (p.category_id = ? OR p.category_id IS NULL) AND p.id != 1 " +
                "GROUP BY date(t.start), q.id HAVING MAX(t.start) AND r.correct = 1) GROUP BY date(start))", new String[]{categoryId.toString()});

        try {
            // The aggregate always yields a row, and getInt truncates the average: days with 3 and
            // 4 correct give 3.5, read back as 3. With no results, AVG is NULL, which getInt reads
            // as 0.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Each getter asks Cache for the session again on every call, so no DAO reference is kept in
     * this class.
     */
    private static AnswerDao getAnswerDao()
    {
        return Cache.getDaoSession().getAnswerDao();
    }

    private static CategoryDao getCategoryDao()
    {
        return Cache.getDaoSession().getCategoryDao();
    }

    private static FaqDao getFaqDao()
    {
        return Cache.getDaoSession().getFaqDao();
    }

    private static PackageDao getPackageDao()
    {
        return Cache.getDaoSession().getPackageDao();
    }

    private static PackageHasQuestionDao getPackageHasQuestionDao() {
        return Cache.getDaoSession().getPackageHasQuestionDao();
    }

    private static QuestionDao getQuestionDao()
    {
        return Cache.getDaoSession().getQuestionDao();
    }

    private static TestDao getTestDao() {
        return Cache.getDaoSession().getTestDao();
    }

    private static TestResultDao getTestResultDao() {
        return Cache.getDaoSession().getTestResultDao();
    }

    private static UserDao getUserDao() {
        return Cache.getDaoSession().getUserDao();
    }

    /**
     * Raw database handle for the SQL in getPackagesCount and getDailyAverage, whose table and
     * column names must match the mapped entities.
     */
    private static Database getDatabase(){
        return Cache.getDaoSession().getDatabase();
    }
}
