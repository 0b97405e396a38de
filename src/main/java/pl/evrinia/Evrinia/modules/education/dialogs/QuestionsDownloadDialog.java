/*
 * Activity shown as a dialog that downloads the media files of the questions in one package, or of
 * a category's main list when the main flag is set. requestQuestions first asks the server for
 * question data, passing the ids already downloaded, and stores the questions, answers and package
 * links it returns. It then queues the questions still lacking a download, and requestNextFile
 * fetches them one at a time. Each response body is written by a FileWriteTask, and
 * onFileDownloaded marks the question complete, advances the overall bar and asks for the next
 * file. mCurrentCall points at the latest request, so back can cancel the stage in progress.
 */
package pl.evrinia.Evrinia.modules.education.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.ResponseBody;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.PackageHasQuestion;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.network.ApiConnection;
import pl.evrinia.Evrinia.network.BaseCallback;
import pl.evrinia.Evrinia.network.models.QuestionsResponse;
import pl.evrinia.Evrinia.utils.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionsDownloadDialog extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "QuestionsDownloadDialog";
    /**
     * Threshold, in megabytes of free space, below which a failed file write is reported as a disk
     * space problem.
     */
    private static final long WARNING_FREE_SPACE = 20;
    private static final String CATEGORY_ID = TAG + ".CATEGORY_ID";
    private static final String PACKAGE_ID = TAG + ".PACKAGE_ID";
    private static final String MAIN = TAG + ".MAIN";

    protected Long mCategoryId;
    protected Long mPackageId;
    protected boolean mIsMain;
    protected String mApiLinkFormat;
    protected String mOverallFormat;
    protected String mFileFormat;
    /**
     * Number of files queued at the start, kept fixed for the per-file label while the queue
     * shrinks.
     */
    protected int mCount;
    private TextView mTitleTextView;
    private TextView mProgressTextView;
    private ProgressBar mOverallProgressBar;
    private TextView mFileProgressTextView;
    private ProgressBar mFileProgressBar;
    private Button mAbortButton;
    /**
     * Questions whose files still need fetching; requestNextFile polls one of them per step on the
     * main thread.
     */
    private Queue<Question> mQuestionsQueue = new LinkedBlockingQueue<>();
    private Call mCurrentCall;

    public static void startActivity(Context context, Long categoryId, Long packageId, boolean isMain) {
        Intent intent = new Intent(context, QuestionsDownloadDialog.class);
        intent.putExtra(CATEGORY_ID, categoryId);
        intent.putExtra(PACKAGE_ID, packageId);
        intent.putExtra(MAIN, isMain);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryId = getIntent().getLongExtra(CATEGORY_ID, -1L);
        mPackageId = getIntent().getLongExtra(PACKAGE_ID, -1L);
        mIsMain = getIntent().getBooleanExtra(MAIN, false);
        mApiLinkFormat = getString(R.string.file_link_format);
        mOverallFormat = getString(R.string.dialog_download_overall_format);
        mFileFormat = getString(R.string.dialog_download_file_format);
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
        mTitleTextView.setText(R.string.dialog_download_title);
        // Both bars stay hidden until the question list arrives and the overall count is known.
        mProgressTextView.setVisibility(View.GONE);
        mOverallProgressBar.setVisibility(View.GONE);
        mFileProgressTextView.setVisibility(View.GONE);
        mFileProgressBar.setVisibility(View.GONE);
        mAbortButton.setOnClickListener(this);
        requestQuestions();
    }

    private void requestQuestions() {
        mCurrentCall = ApiConnection.get().getQuestionsCall(mPackageId, getExcludedIds());
        mCurrentCall.enqueue(new BaseCallback<QuestionsResponse>() {
            @Override
            protected void onSuccess(QuestionsResponse response) {
                if (response.getStatus()) {
                    // Questions, package links and answers are stored before the download list is
                    // read, so newly received questions can appear in that list.
                    QueryUtils.saveQuestions(response.getQuestions());
                    QueryUtils.savePackageHasQuestions(response.getPackageHasQuestions());
                    QueryUtils.saveAnswers(response.getAnswers());
                    List<PackageHasQuestion> demoQuestions = response.getDemoQuestions();
                    if (demoQuestions != null) {
                        QueryUtils.savePackageHasQuestions(demoQuestions);
                    }
                    List<Question> questionList = mIsMain ?
                            QueryUtils.getMainDownloadQuestionList(mCategoryId, false, false) :
                            QueryUtils.getDownloadQuestionList(mPackageId, false, false);
                    // The queue takes the questions the store lists as not yet downloaded; if
                    // there are none, requestNextFile closes the dialog as a success at once.
                    mQuestionsQueue.addAll(questionList);
                    mCount = mQuestionsQueue.size();
                    mProgressTextView.setText(String.format(mOverallFormat, 0, "%"));
                    mOverallProgressBar.setMax(mQuestionsQueue.size());
                    mProgressTextView.setVisibility(View.VISIBLE);
                    mOverallProgressBar.setVisibility(View.VISIBLE);
                    requestNextFile();
                } else {
                    boolean hasMessage = !TextUtils.isEmpty(response.getMessage());
                    // A reply with status false closes the dialog with the server's message, or
                    // with the generic failure text when that message is empty.
                    dismiss(hasMessage ? response.getMessage() : getString(R.string.dialog_download_failure));
                }
            }

            @Override
            protected void onFailure(String message, boolean isCanceled) {
                dismiss(isCanceled ? R.string.dialog_download_canceled : R.string.dialog_download_failure);
            }
        });
    }

    protected void requestNextFile() {
        // Back during a file's write cancels a call that has already answered, so it stops here.
        if (mCurrentCall.isCanceled()) {
            dismiss(R.string.dialog_download_canceled);
            return;
        }
        Question question = mQuestionsQueue.poll();
        // poll returns null on an empty queue, which marks the end of the download.
        final boolean hasNext = question != null;

        mFileProgressTextView.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        mFileProgressBar.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        int overall = mOverallProgressBar.getProgress();
        // The label gets the number of the file about to start and the total, so with two of five
        // done it receives 3 and 5.
        mFileProgressTextView.setText(String.format(mFileFormat, overall + 1, mCount));

        if (!hasNext) {
            dismiss(R.string.dialog_download_success);
            return;
        }

        // A file already on disk skips the network and goes straight to onFileDownloaded, which in
        // turn calls back into requestNextFile.
        if (question.getFile(this).exists()) {
            onFileDownloaded(question);
            return;
        }

        // The file link is built from the media url with the format string loaded in onCreate, and
        // the new call replaces the finished one in mCurrentCall.
        mCurrentCall = ApiConnection.get().getFileDownloadCall(String.format(mApiLinkFormat, question.getMediaUrl()));
        mCurrentCall.enqueue(getFileCallback(question));
    }

    protected Callback<ResponseBody> getFileCallback(final Question question) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Every HTTP response arrives here. Retrofit gives a null body for unsuccessful
                // ones, which FileWriteTask turns into a false result and so into a failure toast.
                new FileWriteTask(question.getFile(QuestionsDownloadDialog.this)) {
                    @Override
                    protected void onProgressUpdate(Long... values) {
                        // values carries the bytes written and then the content length, in the
                        // order FileWriteTask publishes them.
                        mFileProgressBar.setProgress(values[0].intValue());
                        mFileProgressBar.setMax(values[1].intValue());
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        if (success) {
                            onFileDownloaded(question);
                        } else {
                            // Free space is divided by 1048576 to get megabytes. Example: with 15
                            // MB free, 15 is not above 20, so the disk space message is shown
                            // instead of the generic failure.
                            long mbAvailable = getFilesDir().getFreeSpace() / 1048576;
                            dismiss(mbAvailable > WARNING_FREE_SPACE ?
                                    R.string.dialog_download_failure :
                                    R.string.dialog_download_failure_disk_space
                            );
                        }
                    }
                }.execute(response.body());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // A call cancelled by back ends here and closes with the cancelled text; network
                // errors close with the failure text.
                dismiss(call.isCanceled() ? R.string.dialog_download_canceled : R.string.dialog_download_failure);
                Log.i("TEST_FILE", throwable.getLocalizedMessage() + " - " + throwable);
            }
        };
    }

    protected void onFileDownloaded(Question question) {
        question.setComplete(1);
        QueryUtils.saveQuestion(question);
        int progress = mOverallProgressBar.getProgress() + 1;
        // Example: with 8 files, the third completion sets progress to 3 and shows (int)(300 /
        // 8.0) = 37%. The max is never zero here, because an empty queue ends in requestNextFile
        // first.
        int percentages = (int) ((progress * 100.0F) / mOverallProgressBar.getMax());
        mOverallProgressBar.setProgress(progress);
        mProgressTextView.setText(String.format(mOverallFormat, percentages, "%"));
        requestNextFile();
    }

    private String getExcludedIds() {
        List<Question> downloadedQuestions = mIsMain ?
                QueryUtils.getMainDownloadQuestionList(mCategoryId, true, false) :
                QueryUtils.getDownloadQuestionList(mPackageId, true, false);
        List<String> downloadedIds = new ArrayList<>();
        for (Question question : downloadedQuestions) {
            downloadedIds.add(question.getId().toString());
        }
        // The ids are sent as one comma-separated string, for example 3,7,12; an empty list yields
        // an empty string.
        return TextUtils.join(",", downloadedIds);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Same as the report dialog: the screen closes through the callbacks of the cancelled
        // call, or in requestNextFile when the call had already answered.
        if (mCurrentCall != null) {
            mCurrentCall.cancel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both overloads toast and then finish, so the message stays on screen after the dialog
     * closes.
     */
    public void dismiss(int resId) {
        ToastHelper.showCenter(this, resId);
        finish();
    }

    public void dismiss(String message) {
        ToastHelper.showCenter(this, message);
        finish();
    }
}
