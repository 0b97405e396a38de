/*
 * Factory contract that lets the pager adapter build question pages without knowing the mode.
 */
package pl.evrinia.Evrinia.modules.exam.modes;

import pl.evrinia.Evrinia.modules.exam.question.QuestionPhotoFragment;
import pl.evrinia.Evrinia.modules.exam.question.QuestionVideoFragment;

/**
 * Each method receives the question ID and its 1-based position in the list.
 */
public interface QuestionFragmentCreator {
    QuestionPhotoFragment newPhotoInstance(long id, int position);
    QuestionVideoFragment newVideoInstance(long id, int position);
}
