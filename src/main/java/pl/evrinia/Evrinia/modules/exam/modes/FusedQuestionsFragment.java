/*
 * Builds an exam run from one question package, either every question of a requested type or only
 * the IDs passed in, such as bookmarked ones. The factory packs the package ID, type and ID list
 * into the arguments bundle, and onCreate unpacks them and fills the inherited question list
 * before any view exists. Pages are created as exam-mode photo or video fragments, and pressing
 * finish ends the test through the host ExamActivity.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.exam.answers.AnswersPresenter;
import pl.evrinia.Evrinia.modules.exam.question.ExamQuestionVideoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionVideoFragment;

public class FusedQuestionsFragment extends ExamBaseQuestionsFragment {

    private static final String PACKAGE_ID = "QuestionsFragment.PACKAGE_ID";
    private static final String QUESTIONS_TYPE = "QuestionsFragment.QUESTIONS_TYPE";
    private static final String ID_LIST = "QuestionsFragment.ID_LIST";

    /**
     * Stays -1 when no arguments were supplied, and that value is then passed to the package
     * lookup.
     */
    private long mPackageId = -1;
    private int mQuestionsType;

    private pl.evrinia.Evrinia.data.models.Package mPackage;

    public static FusedQuestionsFragment newInstance(Long packageId, int questionsType) {
        return newInstance(packageId, questionsType, null);
    }

    /**
     * packageId must be non-null because putLong unboxes it. A null or empty bookmark list gives
     * an empty ID list, which onCreate reads as "load the whole package".
     */
    public static FusedQuestionsFragment newInstance(Long packageId, int questionsType, List<Long> bookmarkedQuestions) {

        ArrayList<Integer> bookmarkedQuestionsInts = new ArrayList<>();
        if (bookmarkedQuestions != null) {
            for (Long item : bookmarkedQuestions) {
                // IDs are narrowed to int to fit the bundle's Integer list and widened back to
                // long in onCreate.
                bookmarkedQuestionsInts.add((int) item.longValue());
            }
        }

        Bundle args = new Bundle(3);
        args.putLong(PACKAGE_ID, packageId);
        args.putInt(QUESTIONS_TYPE, questionsType);
        args.putIntegerArrayList(ID_LIST, bookmarkedQuestionsInts);
        FusedQuestionsFragment fragment = new FusedQuestionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The defaults of -1 and Type.ALL apply only when a key is missing, since the factory
        // always sets all three.
        if (getArguments() != null) {
            mPackageId = getArguments().getLong(PACKAGE_ID, -1);
            mQuestionsType = getArguments().getInt(QUESTIONS_TYPE, ExamActivity.Type.ALL);

            List<Integer> idList = getArguments().getIntegerArrayList(ID_LIST);

            if (idList != null) {
                for (int id : idList) {
                    this.idList.add((long) id);
                }
            }

        }

        mPackage = QueryUtils.getPackage(mPackageId);

        // With no IDs the package query decides order and content. Otherwise questions are fetched
        // one by one in ID-list order, so a duplicated ID gives a duplicated page.
        if (this.idList.isEmpty()) {

            // load all questions from package
            mQuestionList = QueryUtils.getQuestionList(mPackage, mQuestionsType, true);
        } else {

            // Load only the selected questions
            for (long id : this.idList) {
                mQuestionList.add(QueryUtils.getQuestion(id));
            }
        }
    }

    @Override
    public QuestionPhotoFragment newPhotoInstance(long id, int position) {
        return QuestionPhotoFragment.newInstance(id, position, AnswersPresenter.Mode.EXAM);
    }

    @Override
    public QuestionVideoFragment newVideoInstance(long id, int position) {
        return ExamQuestionVideoFragment.newInstance(id, position, AnswersPresenter.Mode.EXAM);
    }

    @Override
    protected void onFinished() {
        // The activity can be null once the fragment is detached, so the end-test call is skipped
        // then. The second argument passes on the inherited isFinished flag.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((ExamActivity) activity).endTest(true, isFinished);
        }
    }
}
