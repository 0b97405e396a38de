/*
 * Row of the answers table: one possible answer to a question, linked by questionId, with a type,
 * a text label and whether it is the right one. For the two boolean types, getLabel(Context)
 * returns localized yes/no strings in place of the stored label.
 */
package pl.evrinia.Evrinia.data.models;

import android.content.Context;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

import pl.evrinia.Evrinia.R;

/**
 * Answer of a question: type "a", "b", "c" (ABC) or "true", "false" (yes/no).
 */
@Entity(nameInDb = "answers")
public class Answer {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "question_id")
    private Long questionId;

    @Property(nameInDb = "type")
    private String type;

    @Property(nameInDb = "label")
    private String label;

    /**
     * AnswerDao stores this as an INTEGER column, 1 for true and 0 for false.
     */
    @Property(nameInDb = "correct")
    private boolean correct;

    public Answer() {
    }

    public Answer(Long id, Long questionId, String type, String label, boolean correct) {
        this.id = id;
        this.questionId = questionId;
        this.type = type;
        this.label = label;
        this.correct = correct;
    }

    /**
     * True only for the exact strings "true" and "false". A null type or any other type, such as
     * "a", gives false.
     */
    public boolean isBooleanType() {
        return "true".equals(type) || "false".equals(type);
    }

    /**
     * Yes/no text for a boolean type, the label otherwise.
     */
    public String getLabel(Context context) {
        // These checks run before the fallback, so for "true" or "false" the stored label is
        // ignored even when it is set.
        if ("true".equals(type)) {
            return context.getString(R.string.answer_yes);
        }
        if ("false".equals(type)) {
            return context.getString(R.string.answer_no);
        }
        return label;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
