/*
 * Detail screen for a single question package, opened with a package id and closed at once if no
 * package is found for it. It shows the package name, question count and category. On every resume
 * it recomputes downloaded, solved, unsolved, correct and incorrect counts, using category-wide
 * queries for a main package and per-package queries otherwise. Ten buttons open ExamActivity,
 * each choosing a mode (education or fused) and a question type from its view id. Users without an
 * account first get a demo dialog. Other controls launch the download and delete dialogs, the
 * subscription screen and login.
 */
package pl.evrinia.Evrinia.modules.education;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import pl.evrinia.Evrinia.BaseActivity;
import pl.evrinia.Evrinia.LoginActivity;
import pl.evrinia.Evrinia.MainActivity;
import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.Package;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionsDeleteDialog;
import pl.evrinia.Evrinia.modules.education.dialogs.QuestionsDownloadDialog;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.subscription.PreSubscriptionActivity;
import pl.evrinia.Evrinia.utils.AppUtils;
import pl.evrinia.Evrinia.view.FontButton;
import pl.evrinia.Evrinia.view.FontTextView;

public class PackageActivity extends BaseActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private final static String TAG = PackageActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every PackageActivity instance: once the demo dialog has
     * appeared, later taps in any package screen go straight to the exam for as long as the class
     * stays loaded.
     */
    private static boolean wasDemoDialogVisible = false;

    /**
     * Intent extra key for the package id; start writes it and onCreate reads it.
     */
    private final static String PACKAGE_ID = PackageActivity.class.getSimpleName() +
            ".PACKAGE_ID";

    private TextView mNameTextView;
    private TextView mDetailsTextView;
    private TextView mDownloadedTextView;
    private Button mDownloadButton;
    private Button mDeleteButton;
    private TextView mSolvedCountTextView;
    private TextView mUnsolvedCountTextView;
    private TextView mCorrectCountTextView;
    private TextView mIncorrectCountTextView;
    private FontButton mUnlockButton;

    private FontTextView mLoginTextView;

    private FontTextView mCategoryTextView;

    /**
     * -1 when the intent carries no id; QueryUtils.getPackage then decides whether a package
     * exists for it.
     */
    private long mPackageId = -1;
    private Package mPackage;

    public static void start(Context context, long packageId) {
        Intent intent = new Intent(context, PackageActivity.class);
        intent.putExtra(PACKAGE_ID, packageId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageId = getIntent().getLongExtra(PACKAGE_ID, -1);
        mPackage = QueryUtils.getPackage(mPackageId);
        // Finishing before setupViews matters: every later method dereferences mPackage.
        if (mPackage == null) {
            finish();
            return;
        }

        setupViews();
    }

    @Nullable
    @Override
    public Integer getInsetsTarget() {
        return R.id.packageContentView;
    }

    @Override
    public int layout() {
        return R.layout.activity_package;
    }

    @Override
    public void bindViews() {
        mNameTextView = findViewById(R.id.textview_title);
        mDetailsTextView = findViewById(R.id.textview_details);
        mDownloadedTextView = findViewById(R.id.textview_downloaded);
        mDownloadButton = findViewById(R.id.button_download);
        mDeleteButton = findViewById(R.id.button_delete);
        mSolvedCountTextView = findViewById(R.id.textview_count_solved);
        mUnsolvedCountTextView = findViewById(R.id.textview_count_unsolved);
        mCorrectCountTextView = findViewById(R.id.textview_count_correct);
        mIncorrectCountTextView = findViewById(R.id.textview_count_incorrect);
        mUnlockButton = findViewById(R.id.unlockButton);
        mLoginTextView = findViewById(R.id.loginButton);
        mCategoryTextView = findViewById(R.id.subtitleTextView);
    }

    /**
     * Uses the view fields assigned in bindViews, so those must be bound before this runs.
     */
    protected void setupViews() {
        mDownloadButton.setOnClickListener(view -> {
            downloadQuestions();
        });
        mDeleteButton.setOnClickListener(view -> {
            deleteQuestions();
        });
        mUnlockButton.setOnClickListener(view -> {
            unlockAccess();
        });
        mLoginTextView.setOnClickListener(view -> {
            // Sets the MainActivity flag and finishes this screen before starting login.
            MainActivity.shouldFinish = true;
            finish();
            LoginActivity.start(this);
        });
        // These ten buttons share onClick, which tells them apart by view id in getModeForView and
        // getTypeForView.
        findViewById(R.id.button_education_all).setOnClickListener(this);
        findViewById(R.id.button_exam_all).setOnClickListener(this);
        findViewById(R.id.button_education_solved).setOnClickListener(this);
        findViewById(R.id.button_exam_solved).setOnClickListener(this);
        findViewById(R.id.button_education_unsolved).setOnClickListener(this);
        findViewById(R.id.button_exam_unsolved).setOnClickListener(this);
        findViewById(R.id.button_education_correct).setOnClickListener(this);
        findViewById(R.id.button_exam_correct).setOnClickListener(this);
        findViewById(R.id.button_education_incorrect).setOnClickListener(this);
        findViewById(R.id.button_exam_incorrect).setOnClickListener(this);

        mNameTextView.setText(mPackage.getName());
        // Shows the package's total question count, which is separate from the downloaded count
        // shown in setupQuestionsCount.
        mDetailsTextView.setText(String.format(getString(R.string.package_item_details_format),
                mPackage.getQuestionsCount()));
        // Both unlock and login are offered only when there is no user; onResume checks this again
        // after returning from those screens.
        mUnlockButton.setVisibility(AppUtils.hasUser() ? View.GONE : View.VISIBLE);
        mLoginTextView.setVisibility(AppUtils.hasUser() ? View.GONE : View.VISIBLE);
        Category category = mPackage.getCategory();
        // The category subtitle is made visible only when the package has a category.
        if (category != null) {
            mCategoryTextView.setText(category.getName());
            mCategoryTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are refreshed on each resume so they reflect downloads, deletions and answers
        // made in the dialogs or ExamActivity.
        setupQuestionsCount();
        mUnlockButton.setVisibility(AppUtils.hasUser() ? View.GONE : View.VISIBLE);
        mLoginTextView.setVisibility(AppUtils.hasUser() ? View.GONE : View.VISIBLE);
    }

    /**
     * Unsolved and incorrect are derived rather than queried. For example, with 50 downloaded, 20
     * solved and 15 correct, the pairs passed to the format are solved 20/50, unsolved 30/50,
     * correct 15/50 and incorrect 5/50.
     */
    private void setupQuestionsCount() {
        int correct = getCorrectCount();
        int solved = getSolvedCount();
        int downloaded = getDownloadedCount();
        mDownloadedTextView.setText(String.format(getString(R.string.package_downloaded_format),
                downloaded));
        mSolvedCountTextView.setText(String.format(getString(R.string
                        .package_questions_count_format),
                solved, downloaded));
        mUnsolvedCountTextView.setText(String.format(getString
                        (R.string.package_questions_count_format), (downloaded - solved),
                downloaded));
        mCorrectCountTextView.setText(String.format(getString(R.string
                        .package_questions_count_format),
                correct, downloaded));
        mIncorrectCountTextView.setText(String.format(getString
                        (R.string.package_questions_count_format), (solved - correct),
                downloaded));
    }

    /**
     * A main package is counted across its whole category by category id; any other package is
     * counted by its own id.
     */
    protected int getDownloadedCount() {
        return mPackage.isMain() ? QueryUtils
                .getMainDownloadQuestionCount(mPackage.getCategoryId(), true, false) :
                QueryUtils.getDownloadQuestionCount(mPackageId, true, false);
    }

    /**
     * Uses the same split as getDownloadedCount: category-wide for a main package, per package
     * otherwise.
     */
    protected int getSolvedCount() {
        return mPackage.isMain() ? QueryUtils.getMainSolvedQuestionCount(mPackage.getCategoryId
                (), false) :
                QueryUtils.getSolvedQuestionCount(mPackageId, false);
    }

    /**
     * Gives the correct count used for the correct row and subtracted from solved for the
     * incorrect row.
     */
    protected int getCorrectCount() {
        return mPackage.isMain() ? QueryUtils.getMainQuestionCount(mPackage.getCategoryId(),
                true, false) :
                QueryUtils.getQuestionCount(mPackageId, true, false);
    }

    protected void downloadQuestions() {
        // Without a user, the dialog gets a null category, the fixed package id 1 and isMain
        // false, whatever package is shown; with a user it gets this package's values.
        QuestionsDownloadDialog.startActivity(this, (AppUtils.hasUser()) ? mPackage.getCategoryId
                () : null, (AppUtils.hasUser()) ? mPackageId : 1, AppUtils.hasUser() ? mPackage
                .isMain() : false);
    }

    protected void deleteQuestions() {
        // Unlike downloadQuestions, this always passes the shown package's own category, id and
        // main flag.
        QuestionsDeleteDialog.startActivity(this, mPackage.getCategoryId(), mPackageId, mPackage
                .isMain());
    }

    @Override
    public void onClick(View view) {

        // The demo dialog appears only the first time a user without an account taps an exam
        // button; the tap that shows it does not open the exam.
        if (!AppUtils.hasUser() && !wasDemoDialogVisible) {
            showDemoDialog(this, view);
            wasDemoDialogVisible = true;
        } else {
            openExam(view);
        }
    }

    private void openExam(View view) {
        ExamActivity.start(this, mPackage, getModeForView(view), getTypeForView(view));
    }

    /**
     * Returns without showing anything when there is no context.
     */
    private void showDemoDialog(Context context, View view) {

        if (context == null) {
            return;
        }

        // The neutral button opens the exam for the tapped view, and the positive button goes to
        // the subscription screen.
        new AlertDialog.Builder(context, R.style.DemoAlertsDialogTheme)
                .setTitle("")
                .setMessage(context.getString(R.string.demo_package_info))
                .setNeutralButton(context.getText(R.string.do_demo), (dialog, e) ->
                        openExam(view))
                .setPositiveButton(context.getText(R.string.unlock_access), (dialog, e) ->
                        unlockAccess())
                .show();
    }

    private void unlockAccess() {
        startActivity(PreSubscriptionActivity.Companion.start(this));
    }

    /**
     * The five exam buttons map to FUSED; the education buttons and any other id map to EDUCATION.
     */
    protected int getModeForView(View view) {
        switch (view.getId()) {
            case R.id.button_exam_all:
            case R.id.button_exam_solved:
            case R.id.button_exam_unsolved:
            case R.id.button_exam_correct:
            case R.id.button_exam_incorrect:
                return ExamActivity.Mode.FUSED;

            case R.id.button_education_incorrect:
            case R.id.button_education_all:
            case R.id.button_education_correct:
            case R.id.button_education_unsolved:
            case R.id.button_education_solved:
            default:
                return ExamActivity.Mode.EDUCATION;
        }
    }

    /**
     * Each education button and its exam twin map to the same type; for example,
     * button_exam_correct and button_education_correct both give CORRECT.
     */
    protected int getTypeForView(View view) {
        // Any id not listed here maps to all questions.
        switch (view.getId()) {
            case R.id.button_exam_solved:
            case R.id.button_education_solved:
                return ExamActivity.Type.SOLVED;
            case R.id.button_exam_unsolved:
            case R.id.button_education_unsolved:
                return ExamActivity.Type.UNSOLVED;
            case R.id.button_exam_correct:
            case R.id.button_education_correct:
                return ExamActivity.Type.CORRECT;
            case R.id.button_exam_incorrect:
            case R.id.button_education_incorrect:
                return ExamActivity.Type.INCORRECT;
            case R.id.button_exam_all:
            case R.id.button_education_all:
            default:
                return ExamActivity.Type.ALL;
        }
    }
}
