/*
 * Full question data from the server: questions, their answers, package-to-question links, and a
 * separate list of demo entries that uses the same link type. The getters return the lists as
 * stored, which are null when never set.
 */
package pl.evrinia.Evrinia.network.models;

import java.util.List;

import pl.evrinia.Evrinia.data.models.Answer;
import pl.evrinia.Evrinia.data.models.PackageHasQuestion;
import pl.evrinia.Evrinia.data.models.Question;

public class QuestionsResponse extends BaseResponse {

    protected List<Question> questions;
    protected List<PackageHasQuestion> packages_has_questions;
    protected List<PackageHasQuestion> demo_questions;
    protected List<Answer> answers;

    public List<Question> getQuestions() {
        return questions;
    }

    public List<PackageHasQuestion> getPackageHasQuestions() {
        return packages_has_questions;
    }

    public List<PackageHasQuestion> getDemoQuestions() {
        return demo_questions;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

}
