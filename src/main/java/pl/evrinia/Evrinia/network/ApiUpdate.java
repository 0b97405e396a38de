/*
 * Keeps the local question database in step with the server. checkUpdate reads the stored database
 * version and asks whether anything newer exists, then either fetches it straight away or asks the
 * user first. getUpdate fetches the change set, applies deletions and then insertions, and stores
 * the new version in private preferences. A progress dialog is shown by checkUpdate and dismissed
 * by whichever callback ends the flow, and toasts report the result. ApiConnection.init must have
 * run, since every request goes through ApiConnection.get().
 */
package pl.evrinia.Evrinia.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.List;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.Faq;
import pl.evrinia.Evrinia.data.models.PackageHasQuestion;
import pl.evrinia.Evrinia.data.models.Question;
import pl.evrinia.Evrinia.misc.RefreshInterface;
import pl.evrinia.Evrinia.network.models.CheckUpdateResponse;
import pl.evrinia.Evrinia.network.models.OnlyCheckUpdateResponse;
import pl.evrinia.Evrinia.utils.ProgressDialogManager;
import pl.evrinia.Evrinia.utils.ToastHelper;

import retrofit2.Call;

/**
 * ściąganie aktualizacji
 */
public class ApiUpdate {
    /**
     * Preference key for the last applied database version; a missing value reads as 0, which
     * getUpdate treats as an empty database.
     */
    private static final String DB_VERSION = "ApiUpdate.DB_VERSION";
    private static final String TAG = "ApiUpdate";
    private static final String PREFERENCES = "ApiUpdate.PREFERENCES";
    /**
     * Hold the most recently enqueued requests; each checkUpdate or getUpdate overwrites its
     * field.
     */
    protected Call<CheckUpdateResponse> mCallCheck;
    protected Call<OnlyCheckUpdateResponse> mCallOnlyCheck;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Optional listener told to reload after a successful update; null is allowed and skipped.
     */
    private RefreshInterface refreshInterface;

    public ApiUpdate(Context context, RefreshInterface refreshInterface) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.refreshInterface = refreshInterface;
    }

    public void setRefreshInterface(RefreshInterface refreshInterface) {
        this.refreshInterface = refreshInterface;
    }

    /**
     * With autoDownload true, the progress dialog stays up into getUpdate, and both "no update"
     * and failure are toasted. With false, the check is silent unless an update exists, in which
     * case the dialog is dismissed and the user is asked. For example, a stored version of 0
     * requests db/check-update/last/0/new.
     */
    public void checkUpdate(final boolean autoDownload) {
        ProgressDialogManager.get().show(context);

        final int dbVersion = preferences.getInt(DB_VERSION, 0);
        mCallOnlyCheck = ApiConnection.get().getCheckUpdateCall(dbVersion);
        mCallOnlyCheck.enqueue(new BaseCallback<OnlyCheckUpdateResponse>() {
            @Override
            protected void onSuccess(OnlyCheckUpdateResponse result) {
                if (result.updateAvailable()) {
                    if (autoDownload) {
                        getUpdate(dbVersion);
                    }
                    else {
                        ProgressDialogManager.get().dismiss();
                        showDialog(dbVersion);
                    }
                } else {
                    ProgressDialogManager.get().dismiss();
                    if(autoDownload)
                        ToastHelper.showCenter(context, context.getString(R.string.update_empty));
                }
            }

            @Override
            protected void onFailure(String message, boolean canceled) {
                ProgressDialogManager.get().dismiss();
                if(autoDownload)
                    ToastHelper.showCenter(context, context.getString(R.string.update_fail));
            }
        });
    }

    /**
     * version is the locally stored one the server diffs against, while the new version comes from
     * the response. So an update from 0 whose response reports 12 leaves 12 stored for the next
     * check.
     */
    public void getUpdate(int version) {
        mCallCheck = ApiConnection.get().getUpdateCall(version);
        mCallCheck.enqueue(new BaseCallback<CheckUpdateResponse>() {
            @Override
            protected void onSuccess(CheckUpdateResponse result) {
                // A false status is the server's error, handled as a failure.
                if (!result.getStatus()) {
                    // Routed through onFailure so the dialog is dismissed and the failure toast
                    // shown; the server's message itself is not displayed.
                    onFailure(result.getMessage(), false);
                    return;
                }
                int updateVersion = result.getUpdateVersion();
                // A stored version of 0 means no update was ever applied, so the whole database is
                // cleared and the response loaded as a fresh copy.
                if (preferences.getInt(DB_VERSION, 0) == 0)
                    QueryUtils.clearDB();
                // Deletions run before saves, so an id that is both deleted and resent in one
                // response ends up saved.
                deletePartOfUpdate(result);
                updatesDB(result);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(DB_VERSION, updateVersion);
                // commit writes synchronously, so the new version is on disk before the refresh
                // below; it is only written after both phases have finished.
                editor.commit();
                ProgressDialogManager.get().dismiss();
                ToastHelper.showCenter(context, context.getString(R.string.update_ok));
                if (refreshInterface != null)
                    refreshInterface.refresh();
            }

            @Override
            protected void onFailure(String message, boolean canceled) {
                ProgressDialogManager.get().dismiss();
                ToastHelper.showCenter(context, context.getString(R.string.update_fail));
            }
        });
    }

    /**
     * Each list is written only when non-empty, in the order answers, questions, faq, package
     * links, packages, categories.
     */
    public void updatesDB(CheckUpdateResponse result) {
        if (!result.getUpdateAnswer().isEmpty())
            QueryUtils.saveAnswers(result.getUpdateAnswer());
        if (!result.getUpdateQuestion().isEmpty())
            QueryUtils.saveQuestions(result.getUpdateQuestion());
        if (!result.getUpdateFaq().isEmpty())
            QueryUtils.saveFaq(result.getUpdateFaq());
        if (!result.getUpdatePackageHasQuestion().isEmpty())
            QueryUtils.savePackageHasQuestions(result.getUpdatePackageHasQuestion());
        if (!result.getUpdatePackage().isEmpty())
            QueryUtils.savePackages(result.getUpdatePackage());
        if (!result.getUpdateCategory().isEmpty())
            QueryUtils.saveCategories(result.getUpdateCategory());
    }

    public void deletePartOfUpdate(CheckUpdateResponse result) {
        if (!result.getDeleteCategory().isEmpty())
            deleteCategories(result.getDeleteCategory());
        if (!result.getDeletePackageHasQuestion().isEmpty())
            deletePackagesHasQuestion(result.getDeletePackageHasQuestion());
        if (!result.getDeletePackage().isEmpty())
            deletePackages(result.getDeletePackage());
        if (!result.getDeleteQuestion().isEmpty())
            deleteQuestions(result.getDeleteQuestion());
        if (!result.getDeleteFaq().isEmpty())
            deleteFaq(result.getDeleteFaq());
    }

    /**
     * Ids are looked up one by one, and an id with no local row is skipped. The other delete
     * methods follow the same pattern.
     */
    public void deleteCategories(List<Integer> categories) {
        for (int categoryId : categories) {
            Category category = QueryUtils.getCategory(categoryId);
            if (category != null)
                QueryUtils.deleteCategory(category);
        }
    }

    public void deletePackages(List<Integer> packages) {
        for (int packageId : packages) {
            pl.evrinia.Evrinia.data.models.Package pack = QueryUtils.getPackage(packageId);
            if (pack != null)
                QueryUtils.deletePackage(pack);
        }
    }

    public void deletePackagesHasQuestion(List<Integer> packagesQuestions) {
        for (int packageHaveQuestionsId : packagesQuestions) {
            PackageHasQuestion packageHasQuestion = QueryUtils.getPackageHasQuestion(packageHaveQuestionsId);
            if (packageHasQuestion != null)
                QueryUtils.deletePackageHasQuestion(packageHasQuestion);
        }
    }

    public void deleteQuestions(List<Integer> questions) {
        for (int questionId : questions) {
            Question question = QueryUtils.getQuestion(questionId);
            if (question != null)
                QueryUtils.deleteQuestion(question);
        }
    }

    public void deleteFaq(List<Integer> faqs) {
        for (int faqId : faqs) {
            Faq faq = QueryUtils.getFaq(faqId);
            if (faq != null)
                QueryUtils.deleteFaq(faq);
        }
    }

    /**
     * dbVersion is the value read when the check started. Pressing OK starts getUpdate with it,
     * and the cancel button leaves the database untouched.
     */
    public void showDialog(final int dbVersion) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.update_avaible));
        alertDialog.setMessage(context.getString(R.string.update_want));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getUpdate(dbVersion);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

}
