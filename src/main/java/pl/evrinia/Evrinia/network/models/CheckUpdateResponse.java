/*
 * Incremental data update from the server: a version number plus, for each entity type, a list of
 * records under PUT and a list of integer ids under DELETE. Each getter checks both the Update
 * wrapper and the requested list for null, and returns a new empty list when either is missing, so
 * callers can loop over the result without checks. Answers expose only their PUT list.
 */
package pl.evrinia.Evrinia.network.models;

import java.util.ArrayList;
import java.util.List;

import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.Faq;
import pl.evrinia.Evrinia.data.models.Package;
import pl.evrinia.Evrinia.data.models.PackageHasQuestion;
import pl.evrinia.Evrinia.data.models.Question;

public class CheckUpdateResponse extends BaseResponse {

    /**
     * Update version number, returned by getUpdateVersion.
     */
    protected int update;

    /**
     * Any of these wrappers may be null, and so may PUT or DELETE inside one; the getters below
     * treat every such case as an empty list.
     */
    protected Update<Category> categories;
    protected Update<Package> packages;
    protected Update<PackageHasQuestion> packages_has_questions;
    protected Update<Faq> faq;
    protected Update<Question> questions;
    protected Update<Answer> answers;

    public int getUpdateVersion() {
        return update;
    }

    public List<Category> getUpdateCategory() {
        // When present, the response's own list is returned, not a copy, so changes made by a
        // caller show up in later calls; the empty fallback is a new list on each call.
        if (categories != null && categories.PUT != null)
            return categories.PUT;
        else
            return new ArrayList<>();
    }

    public List<Integer> getDeleteCategory() {
        if (categories != null && categories.DELETE != null)
            return categories.DELETE;
        else
            return new ArrayList<>();
    }

    public List<Package> getUpdatePackage() {
        if (packages != null && packages.PUT != null)
            return packages.PUT;
        else
            return new ArrayList<>();
    }

    public List<Integer> getDeletePackage() {
        if (packages != null && packages.DELETE != null)
            return packages.DELETE;
        else
            return new ArrayList<>();
    }

    public List<PackageHasQuestion> getUpdatePackageHasQuestion() {
        if (packages_has_questions != null && packages_has_questions.PUT != null)
            return packages_has_questions.PUT;
        else
            return new ArrayList<>();
    }

    public List<Integer> getDeletePackageHasQuestion() {
        if (packages_has_questions != null && packages_has_questions.DELETE != null)
            return packages_has_questions.DELETE;
        else
            return new ArrayList<>();
    }

    public List<Faq> getUpdateFaq() {
        if (faq != null && faq.PUT != null)
            return faq.PUT;
        else
            return new ArrayList<>();
    }

    public List<Integer> getDeleteFaq() {
        if (faq != null && faq.DELETE != null)
            return faq.DELETE;
        else
            return new ArrayList<>();
    }

    public List<Question> getUpdateQuestion() {
        if (questions != null && questions.PUT != null)
            return questions.PUT;
        else
            return new ArrayList<>();
    }

    public List<Integer> getDeleteQuestion() {
        if (questions != null && questions.DELETE != null)
            return questions.DELETE;
        else
            return new ArrayList<>();
    }

    /**
     * Answers are the only type without a delete getter, so answers.DELETE is never read in this
     * class.
     */
    public List<Answer> getUpdateAnswer() {
        if (answers != null && answers.PUT != null)
            return answers.PUT;
        else
            return new ArrayList<>();
    }

    /**
     * Shared shape for every entity field: DELETE always holds Integer ids, whatever the record
     * type T is.
     */
    class Update<T> {
        public List<T> PUT;
        public List<Integer> DELETE;
    }

}
