/*
 * Pages through a question list, asking a QuestionFragmentCreator for a video or photo fragment
 * depending on whether the question has a video. onPageSelected must be called on each page
 * change, because it moves the focused state from the last selected page to the new one.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.misc.BasePagerAdapter;
import pl.evrinia.Evrinia.misc.FocusFragment;

public class QuestionAdapter extends BasePagerAdapter<Question, FocusFragment> {

    /**
     * Index of the page that currently holds focus. It starts at 0 to match a pager that opens on
     * its first page.
     */
    private int mPreviousIndex = 0;
    private QuestionFragmentCreator fragmentCreator;
    private List<Question> questionList;

    public QuestionAdapter(FragmentManager fm, List<Question> questions, QuestionFragmentCreator fragmentCreator) {
        super(fm, questions);
        this.questionList = questions;
        this.fragmentCreator = fragmentCreator;
    }

    @Override
    protected FocusFragment getFragmentFor(Question question) {
        // The position given to fragments is 1-based; for example, the third question gets 3.
        // indexOf uses equality, so a repeated question always gets the index of its first
        // occurrence.
        int itemIndex = questionList.indexOf(question) + 1;
        if (question.hasVideo()) {
            return fragmentCreator.newVideoInstance(question.getId(), itemIndex);
        } else {
            return fragmentCreator.newPhotoInstance(question.getId(), itemIndex);
        }
    }

    public void onPageSelected(int position) {
        getItem(position).setFocused(true);

        // Selecting the same page again only re-focuses it. Otherwise the old page is unfocused,
        // if its fragment still exists, and becomes the new previous page.
        if (position != mPreviousIndex) {
            FocusFragment previousFragment = getItem(mPreviousIndex);
            if (previousFragment != null) {
                previousFragment.setFocused(false);
            }
            mPreviousIndex = position;
        }
    }

}
