package pl.evrinia.Evrinia.modules.exam.answers;

import android.view.View;

import pl.evrinia.Evrinia.data.models.Answer;

/**
 * Decides how one kind of answer is laid out and colored. AnswersPresenter picks an implementation
 * from the first answer in the list.
 */
public interface AnswerType {
    /**
     * Setup view of single answer
     *
     * @param answer answer
     * @param view   view
     * @param index  index of answer
     */
    void setupAnswer(Answer answer, View view, int index);

    /**
     * Colorize view of single answer
     *
     * @param view  view
     * @param color color
     * @param fill  is fill
     */
    void colorizeAnswer(View view, int color, boolean fill);

    /**
     * Returns layout of single answer
     *
     * @return layout resource id
     */
    int getLayoutRes();

    /**
     * Returns true if all answers should be placed vertically, otherwise
     * should be placed horizontally
     *
     * @return place vertically
     */
    boolean placeVertically();
}
