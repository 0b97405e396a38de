/*
 * Account screen that shows the user's email, subscription expiry and last sync time. It also
 * offers an update check, a data sync, clearing local tests, a notification switch and logout.
 * onCreate loads the switch state and last sync date from private preferences before the view is
 * built, so setupViews can show them. sync sends unsynced tests with their results in one request,
 * and on success it replaces the local tests and results with the server's lists and records the
 * sync time.
 */
package pl.evrinia.Evrinia.modules.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.evrinia.Evrinia.MainActivity;
import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Test;
import pl.evrinia.Evrinia.data.models.TestResult;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.misc.BottomMenuFragment;
import pl.evrinia.Evrinia.network.ApiConnection;
import pl.evrinia.Evrinia.network.ApiUpdate;
import pl.evrinia.Evrinia.network.BaseCallback;
import pl.evrinia.Evrinia.network.models.BaseResponse;
import pl.evrinia.Evrinia.network.models.SyncResponse;
import pl.evrinia.Evrinia.utils.AppUtils;
import pl.evrinia.Evrinia.utils.ProgressDialogManager;
import pl.evrinia.Evrinia.utils.ToastHelper;

import retrofit2.Call;

public class AccountFragment extends BottomMenuFragment {


    private static final String TAG = "AccountFragment";
    private ApiUpdate apiUpdate;
    /**
     * Holds the latest sync request only so that onDestroyView can cancel it; each sync overwrites
     * it.
     */
    protected Call<SyncResponse> mCall;
    private SharedPreferences preferences;
    /**
     * Mirrors the SWITCH preference, which defaults to true when nothing has been stored.
     */
    private boolean switchOn;
    /**
     * Text of the last successful sync time, or "---" when none has been saved.
     */
    String lastSync;

    /**
     * Name of the preference file, followed by the keys for the notification flag and the last
     * sync date string.
     */
    public static final String PREFERENCES = "AccountFragment.PREFERENCES";
    public static final String SWITCH = "AccountFragment.SWITCH";
    public static final String DATE = "AccountFragment.DATE";

    private SwitchCompat switchNotify;
    private Button clearButton, updateButton, syncButton, mLogoutButton;
    private TextView mSynchronizedDateTextView, mSubscriptionExpireTextView;
    private TextView email;


    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        switchOn = preferences.getBoolean(SWITCH, true);
        lastSync = preferences.getString(DATE, "---");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_account;
    }

    @Override
    protected void bindViews(View view) {
        clearButton = view.findViewById(R.id.button_clear);
        updateButton = view.findViewById(R.id.button_updates);
        switchNotify = view.findViewById(R.id.switchcompat_notifications);
        mSynchronizedDateTextView = view.findViewById(R.id.textview_synchronize);
        mSubscriptionExpireTextView = view.findViewById(R.id.textview_subscription);
        syncButton = view.findViewById(R.id.button_synchronize);
        mLogoutButton = view.findViewById(R.id.button_logout);
        email = view.findViewById(R.id.email);
        apiUpdate = new ApiUpdate(getContext(), null);
    }

    @Override
    protected void setupViews(View view) {
        switchNotify.setChecked(switchOn);
        // QueryUtils.getUser must return a user here, because its email and expiry are read
        // straight away.
        User user = QueryUtils.getUser();
        mSynchronizedDateTextView.setText(lastSync);
        email.setText(user.getEmail());
        // The expiry is shown as a date only, formatted year-month-day.
        mSubscriptionExpireTextView.setText(user.getSubscriptionExpirationDate(getContext(), new SimpleDateFormat("yyyy-MM-dd")));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiUpdate.checkUpdate(true);
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sync();
            }
        });

        switchNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped instead of read from the switch, which keeps the two equal
                // only because setupViews set the switch from this same flag; commit writes
                // synchronously, so the value is stored before the click returns.
                switchOn = !switchOn;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(SWITCH, switchOn);
                editor.commit();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        mLogoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout happens first, and the login screen opens only if the fragment still has
                // an activity, which must be a MainActivity for the cast.
                AppUtils.logoutUser();
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.launchLoginActivity();
                }
            }
        });
    }

    /**
     * Asks the server to clear data and shows a toast on success; a failure produces no message.
     */
    private void clear() {
        ApiConnection.get().getClear().enqueue(new BaseCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse response) {
                ToastHelper.showCenter(getContext(), getString(R.string.clear_ok));
            }

            @Override
            protected void onFailure(String message, boolean canceled) {

            }
        });
    }

    protected void sync() {
        // Every outcome in the callback below dismisses this dialog, including a server status of
        // false and a cancel.
        ProgressDialogManager.get().show(getContext());
        List<Test> testList = QueryUtils.getNotSyncTestList();
        for (Test test : testList) {
            // Tests without a stored total get one computed as correct plus bad points before
            // sending, for example 7 correct and 3 bad give 10.
            if (test.getPointsTotal() == null) {
                test.setPointsTotal(test.getCorrectPoints() + test.getPointsBad());
            }
        }
        // Results are gathered per test from the same unsynced list, so only results of tests that
        // are being sent go with them.
        List<TestResult> testResultsList = getNotSyncTestResultList(testList);

        // SyncResponse also serves as the request body, carrying the tests and the results.
        SyncResponse syncRequest = new SyncResponse();
        syncRequest.setTestLists(testList);
        syncRequest.setTestResultLists(testResultsList);

        mCall = ApiConnection.get().getSyncCall(syncRequest);

        mCall.enqueue(new BaseCallback<SyncResponse>() {
            @Override
            protected void onSuccess(SyncResponse response) {


                // A reply that arrives but reports a false status leaves local data and the last
                // sync date unchanged.
                if (!response.getStatus()) {
                    ToastHelper.showCenter(getContext(), getString(R.string.sync_fail));
                    ProgressDialogManager.get().dismiss();
                    return;
                }
                // The sync time comes from the device clock in the local time zone, formatted
                // year-month-day hour:minute:second. It is shown and also saved under DATE, so the
                // next onCreate restores it.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                mSynchronizedDateTextView.setText(formattedDate);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(DATE, formattedDate);
                editor.commit();
                // Local tests and results are deleted before the server's lists are saved, so
                // those lists replace local data instead of adding to it.
                QueryUtils.deleteTestList();
                QueryUtils.deleteTestResults();
                List<Test> testList = response.getTestLists();
                List<TestResult> testResultList = response.getTestResultLists();
                // Logs how many tests and results came back, under the tag TESTSYNC.
                Log.i("TESTSYNC", testList.size() + " " + testResultList.size());
                QueryUtils.saveTestList(testList);
                QueryUtils.saveTestResultList(testResultList);
                ProgressDialogManager.get().dismiss();
                ToastHelper.showCenter(getContext(), getString(R.string.sync_success));
            }

            @Override
            protected void onFailure(String message, boolean canceled) {
                // A network or parse failure leaves local data and the last sync date unchanged.
                // A cancel comes from onDestroyView, when there is no screen left to tell.
                ProgressDialogManager.get().dismiss();
                if (canceled) return;
                ToastHelper.showCenter(getContext(), getString(R.string.sync_fail));
            }
        });

    }

    @Override
    public void onDestroyView() {
        // A reply that arrives after the screen is gone has no views or context to show it in.
        if (mCall != null) mCall.cancel();
        super.onDestroyView();
    }

    /**
     * Collects the stored results of each given test by its id; an empty test list gives an empty
     * result.
     */
    public List<TestResult> getNotSyncTestResultList(List<Test> testList) {
        List<TestResult> result = new ArrayList<>();
        for (Test test : testList) {
            result.addAll(QueryUtils.getTestResult(test.getId()));
        }
        return result;
    }

    /**
     * Asks for confirmation before wiping local tests and results. Only OK deletes, and it touches
     * neither the server nor the saved sync date.
     */
    public void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setTitle(getString(R.string.clear));
        alertDialog.setMessage(getString(R.string.clear_all));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        QueryUtils.deleteTestResults();
                        QueryUtils.deleteTestList();
                    }
                });
        // Cancel has an empty handler, so the dialog just closes.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }
}
