/*
 * Plain greenDAO entity for one row of the "tests_results" table. It holds its own id, the ids of
 * its test and question, the selected text and two NOT NULL integers, and TestResultDao reads and
 * writes it through the full constructor and the accessors.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * One answered question of a test: the chosen answer type, 1/0 for correct and the time in seconds.
 */
@Entity(nameInDb = "tests_results")
public class TestResult {

    /**
     * Null until the entity is inserted; TestResultDao then sets it to the row id SQLite assigned.
     */
    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "test_id")
    private Long testId;

    @Property(nameInDb = "question_id")
    private Long questionId;

    @Property(nameInDb = "selected")
    private String selected;

    /**
     * A primitive, so it is never null and maps to a NOT NULL column; an unset value is stored as
     * 0.
     */
    @Property(nameInDb = "correct")
    private int correct;

    @Property(nameInDb = "answer_time")
    private int answerTime;

    public TestResult() {
    }

    /**
     * Argument order matches the column order TestResultDao.readEntity reads, so a new column has
     * to be added here in the same position.
     */
    public TestResult(Long id, Long testId, Long questionId, String selected, int correct, int answerTime) {
        this.id = id;
        this.testId = testId;
        this.questionId = questionId;
        this.selected = selected;
        this.correct = correct;
        this.answerTime = answerTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTestId() {
        return testId;
    }

    public void setTestId(Long testId) {
        this.testId = testId;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(int answerTime) {
        this.answerTime = answerTime;
    }
}
