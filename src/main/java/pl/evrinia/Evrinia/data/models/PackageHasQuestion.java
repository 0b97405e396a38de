/*
 * Represents one row of the packages_has_questions link table, pairing a package id with a
 * question id. This lets a package hold many questions and a question appear in many packages.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * Link between a package and one of its questions.
 */
@Entity(nameInDb = "packages_has_questions")
public class PackageHasQuestion {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    /**
     * Both link ids are nullable Long values, and nothing here checks that the referenced rows
     * exist.
     */
    @Property(nameInDb = "package_id")
    private Long packageId;

    @Property(nameInDb = "question_id")
    private Long questionId;

    public PackageHasQuestion() {
    }

    public PackageHasQuestion(Long id, Long packageId, Long questionId) {
        this.id = id;
        this.packageId = packageId;
        this.questionId = questionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }
}
