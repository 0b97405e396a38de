/*
 * Activity shown as a dialog that deletes the stored files and rows of every question in one
 * package, or of a category's main list when the main flag is set. The layout and the work both
 * start in onAttachedToWindow, where setupViews loads the questions, sets the overall bar to their
 * count and runs a FileDeleteTask over them. Each batch that task publishes advances the bar and
 * the percentage text, and the task's result picks the closing toast. Back or the abort button
 * cancels the task and closes the dialog at once.
 */
package pl.evrinia.Evrinia.modules.education.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.utils.ToastHelper;

public class QuestionsDeleteDialog extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "QuestionsDeleteDialog";
    private static final String CATEGORY_ID = TAG + ".CATEGORY_ID";
    private static final String PACKAGE_ID = TAG + ".PACKAGE_ID";
    private static final String MAIN = TAG + ".MAIN";

    protected Long mCategoryId;
    protected Long mPackageId;
    protected boolean mIsMain;
    protected String mOverallFormat;
    private TextView mTitleTextView;
    private TextView mProgressTextView;
    private ProgressBar mOverallProgressBar;
    private TextView mFileProgressTextView;
    private ProgressBar mFileProgressBar;
    private Button mAbortButton;
    private ConcurrentLinkedQueue<Question> mQuestionsQueue = new ConcurrentLinkedQueue<>();
    private FileDeleteTask mDeleteTask;

    public static void startActivity(Context context, Long categoryId, Long packageId, boolean isMain) {
        Intent intent = new Intent(context, QuestionsDeleteDialog.class);
        intent.putExtra(CATEGORY_ID, categoryId);
        intent.putExtra(PACKAGE_ID, packageId);
        intent.putExtra(MAIN, isMain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ids default to -1 when the extra is missing; which of the two is used depends on the
        // main flag read next.
        mCategoryId = getIntent().getLongExtra(CATEGORY_ID, -1L);
        mPackageId = getIntent().getLongExtra(PACKAGE_ID, -1L);
        mIsMain = getIntent().getBooleanExtra(MAIN, false);
        mOverallFormat = getString(R.string.dialog_download_overall_format);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setContentView(R.layout.dialog_questions);
        bindViews();
        setupViews();
    }

    private void bindViews() {
        mTitleTextView = findViewById(R.id.textview_title);
        mProgressTextView = findViewById(R.id.textview_progress);
        mOverallProgressBar = findViewById(R.id.progressbar_progress);
        mFileProgressTextView = findViewById(R.id.textview_file_progress);
        mFileProgressBar = findViewById(R.id.progressbar_file_progress);
        mAbortButton = findViewById(R.id.button_abort);
    }

    private void setupViews() {
        mTitleTextView.setText(R.string.dialog_delete_title);
        // The per-file bar is hidden because deletion reports progress only in whole questions.
        mFileProgressTextView.setVisibility(View.GONE);
        mFileProgressBar.setVisibility(View.GONE);
        mAbortButton.setOnClickListener(this);
        List<Question> questionList = mIsMain ?
                QueryUtils.getMainQuestionList(mCategoryId) :
                QueryUtils.getQuestionList(mPackageId);
        mQuestionsQueue.addAll(questionList);
        mProgressTextView.setText(String.format(mOverallFormat, 0, "%"));
        // The bar's max is the question count, so progress counts deleted questions and the
        // percentage is derived from it.
        mOverallProgressBar.setMax(mQuestionsQueue.size());

        // With nothing to delete the dialog closes as a success and no task is created, so
        // mDeleteTask stays null.
        if (mQuestionsQueue.isEmpty()) {
            dismiss(R.string.dialog_delete_success);
            return;
        }

        mDeleteTask = new FileDeleteTask(this) {
            @Override
            protected void onProgressUpdate(Question... questions) {
                super.onProgressUpdate(questions);
                // super removes the batch's rows first, and then the bar moves by the batch size.
                // Example: 250 questions give batches of 3, so the first update sets progress to 3
                // and shows (int)(300 / 250.0) = 1%.
                int progress = mOverallProgressBar.getProgress() + questions.length;
                int percentages = (int) ((progress * 100.0F) / mOverallProgressBar.getMax());
                mProgressTextView.setText(String.format(mOverallFormat, percentages, "%"));
                mOverallProgressBar.setProgress(progress);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                dismiss(success ? R.string.dialog_delete_success : R.string.dialog_delete_canceled);
            }
        };
        mDeleteTask.execute(mQuestionsQueue.toArray(new Question[mQuestionsQueue.size()]));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mDeleteTask != null) {
            // cancel(true) also interrupts the background thread; the task removes the rows of
            // files it has already deleted when it next checks isCancelled.
            mDeleteTask.cancel(true);
        }
        // The dialog closes here without waiting for the task, so the toast says cancelled even if
        // the task had nearly finished.
        dismiss(R.string.dialog_delete_canceled);
    }

    public void dismiss(int resId) {
        ToastHelper.showCenter(this, resId);
        finish();
    }

    public void dismiss(String message) {
        ToastHelper.showCenter(this, message);
        finish();
    }
}
