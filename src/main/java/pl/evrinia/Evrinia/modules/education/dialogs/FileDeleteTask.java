package pl.evrinia.Evrinia.modules.education.dialogs;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Question;

/**
 * Deletes the file of each given question in the background, then hands the questions to
 * onProgressUpdate in batches so their rows are removed on the main thread after their files.
 * Returns false if cancelled part way, after removing the rows of the batch not yet handed on.
 */
public class FileDeleteTask extends AsyncTask<Question, Question, Boolean> {

    private Context mContext;

    public FileDeleteTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Question... questions) {
        // Batch size that yields at most about 100 progress updates. For example, 250 questions
        // give ceil(2.5) = 3 per batch. With no questions the loop never runs and the task returns
        // true.
        int interval = (int) Math.ceil(questions.length / 100.0f);
        List<Question> questionList = new ArrayList<>();
        for (Question question : questions) {
            if (isCancelled()) {
                // publishProgress delivers nothing once cancelled, so the rows of the files already
                // deleted are removed here.
                if (!questionList.isEmpty()) {
                    QueryUtils.deleteQuestions(questionList.toArray(new Question[questionList.size()]));
                }
                return false;
            }
            File file = question.getFile(mContext);
            if (file != null && file.exists()) {
                file.delete();
            }
            questionList.add(question);
            if (questionList.size() == interval) {
                publishProgress(questionList.toArray(new Question[questionList.size()]));
                questionList.clear();
            }
        }
        // Flush the last, smaller batch. With 250 questions and batches of 3, the final 1 question
        // is sent here.
        if (!questionList.isEmpty()) {
            publishProgress(questionList.toArray(new Question[questionList.size()]));
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(Question... questions) {
        QueryUtils.deleteQuestions(questions);
    }
}
