/*
 * Runs an exam for one category. The arguments carry only the category id, and onCreate loads that
 * category's exam questions unless ids are already listed. Every question page is created with the
 * exam variants in exam answer mode.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import android.os.Bundle;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;
import pl.evrinia.Evrinia.modules.exam.question.ExamQuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.ExamQuestionVideoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionVideoFragment;

public class ExamQuestionsFragment extends ExamBaseQuestionsFragment {

    protected long mCategoryId = -1;
    private static final String CATEGORY_ID = "QuestionsFragment.CATEGORY_ID";
    private static final String ID_LIST = "QuestionsFragment.ID_LIST";

    public static ExamQuestionsFragment newInstance(final Long categoryId) {
        Bundle args = new Bundle(1);
        args.putLong(CATEGORY_ID, categoryId);
        ExamQuestionsFragment fragment = new ExamQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCategoryId = getArguments().getLong(CATEGORY_ID, -1);
        }
        // idList is never filled in this class, so the category query runs unless ids were added
        // elsewhere first.
        if (idList.isEmpty()) {
            mQuestionList = QueryUtils.getExamQuestionList(mCategoryId);
        } else {
            for(Long l:idList) {
                mQuestionList.add(QueryUtils.getQuestion(l));
            }
        }
    }

    @Override
    public QuestionPhotoFragment newPhotoInstance(long questionId, int questionNumber) {
        // Exam variants of the question fragments are paired with Mode.EXAM here.
        return ExamQuestionPhotoFragment.newInstance(questionId, questionNumber, AnswersPresenter.Mode.EXAM);
    }

    @Override
    public QuestionVideoFragment newVideoInstance(long questionId, int questionNumber) {
        return ExamQuestionVideoFragment.newInstance(questionId, questionNumber, AnswersPresenter.Mode.EXAM);
    }
}
