/*
 * Runs the main screen: a category spinner at the top and a bottom navigation bar that swaps
 * fragments into the content area or opens the exam screen. The category id comes from saved state
 * or preferences and goes into the spinner and into each fragment created. When the user changes
 * it, it is written to preferences, to the stored user and to a local broadcast. The shown tab
 * index lives in selectedBottomNavigate and is reapplied each time the menu is re-inflated on a
 * login state check. Three tabs need a user; without one, choosing them sends the user to login.
 * On every start a logged-in user is checked online, falling back to a local check.
 */
package pl.evrinia.Evrinia;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Arrays;
import java.util.List;

import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Category;
import pl.evrinia.Evrinia.data.models.User;
import pl.evrinia.Evrinia.misc.BottomMenuFragment;
import pl.evrinia.Evrinia.misc.CategoryIntentUtils;
import pl.evrinia.Evrinia.misc.RefreshInterface;
import pl.evrinia.Evrinia.modules.account.AccountFragment;
import pl.evrinia.Evrinia.modules.education.EducationFragment;
import pl.evrinia.Evrinia.modules.exam.ExamActivity;
import pl.evrinia.Evrinia.modules.help.HelpFragment;
import pl.evrinia.Evrinia.modules.stats.StatsFragment;
import pl.evrinia.Evrinia.network.ApiConnection;
import pl.evrinia.Evrinia.network.ApiUpdate;
import pl.evrinia.Evrinia.network.BaseCallback;
import pl.evrinia.Evrinia.network.models.CheckResponse;
import pl.evrinia.Evrinia.utils.AppUtils;
import pl.evrinia.Evrinia.view.FontTextView;

public class MainActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Bundle key under which onSaveInstanceState stores the shown tab index.
     */
    public static final String SELECTED_BOTTOM_NAVIGATE = "SELECTED_BOTTOM_NAAVIGATE";
    /**
     * Serves both as the Bundle key and as the SharedPreferences key for the category id.
     */
    private static final String SELECTED_CATEGORY_ID = "SELECTED_CATEGORY_ID";
    /**
     * Static flag checked in onResume: the next resumed MainActivity clears it and finishes;
     * onCreate resets it so a fresh instance does not close at once.
     */
    public static boolean shouldFinish = false;
    /**
     * Tabs that need a logged-in user; onLoginStateChanged greys their icons and
     * onNavigationItemSelected opens login instead of them.
     */
    private static final List<Integer> LOCKED_MENU_IDS = Arrays.asList(R.id.navigation_exam, R.id.navigation_stats, R.id.navigation_account);
    private Spinner mCategoriesSpinner;
    private BottomNavigationView mNavigationView;
    private FontTextView mLoginTextView;
    private ConstraintLayout mLabelsLayout;
    private long mSelectedCategoryId;
    /**
     * Menu index of the shown tab; onNavigationItemSelected only sets 0, 2, 3 or 4, never 1,
     * because the exam item opens an activity instead of a tab.
     */
    private int selectedBottomNavigate = 0;
    private RefreshInterface refreshInterface;
    private ApiUpdate apiUpdate;
    private SharedPreferences preferences;
    private boolean switchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(AccountFragment.PREFERENCES, MODE_PRIVATE);
        // Read once per creation, defaulting to true; when false no update check runs at launch.
        switchOn = preferences.getBoolean(AccountFragment.SWITCH, true);
        shouldFinish = false;
        // Saved instance state wins; the stored preference is only read on a fresh start.
        if (savedInstanceState != null) {
            selectedBottomNavigate = savedInstanceState.getInt(SELECTED_BOTTOM_NAVIGATE);
            mSelectedCategoryId = savedInstanceState.getLong(SELECTED_CATEGORY_ID);
        } else {
            // With nothing stored a fixed fallback id is used; setupViews leaves the spinner alone
            // if no category matches it.
            mSelectedCategoryId = preferences.getLong(SELECTED_CATEGORY_ID, 69L);
        }
        AppRater.app_launched(this);
        setupViews();
        // Built after setupViews, taking whatever refresh interface has been registered by now;
        // setRefreshInterface keeps it current afterwards.
        apiUpdate = new ApiUpdate(this, refreshInterface);
        if (switchOn) apiUpdate.checkUpdate(false);
    }


    @Override
    public Integer getInsetsTarget() {
        return R.id.navigation;
    }

    /**
     * If apiUpdate does not exist yet it is created here, and onCreate later replaces it with one
     * built from the same field.
     */
    public void setRefreshInterface(RefreshInterface refreshInterface) {
        this.refreshInterface = refreshInterface;
        if (apiUpdate != null) apiUpdate.setRefreshInterface(refreshInterface);
        else apiUpdate = new ApiUpdate(this, refreshInterface);
    }

    @Override
    public int layout() {
        return R.layout.activity_main;
    }

    @Override
    public void bindViews() {
        mCategoriesSpinner = findViewById(R.id.spinner_category);
        mNavigationView = findViewById(R.id.navigation);
        mLoginTextView = findViewById(R.id.loginButton);
        mLabelsLayout = findViewById(R.id.labelsLayout);
        mCategoriesSpinner.setOnItemSelectedListener(this);
        mNavigationView.setOnNavigationItemSelectedListener(this);
    }

    protected void setupViews() {
        List<Category> list = QueryUtils.getCategoryList();
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(this, list);
        mCategoriesSpinner.setAdapter(categoriesAdapter);
        // indexOf gives -1 when the id has no category; the spinner then keeps its first item, and
        // when it reports that item onItemSelected sees a different id and saves and broadcasts
        // it.
        int position = list.indexOf(QueryUtils.getCategory(mSelectedCategoryId));
        if (position != -1) {
            mCategoriesSpinner.setSelection(position);
        }

        // Must run before the tab is checked, because it clears and re-inflates the menu and would
        // drop an earlier check.
        onLoginStateChanged(AppUtils.hasUser());
        MenuItem selectedItem = mNavigationView.getMenu().getItem(selectedBottomNavigate);
        // After a rotation attachMenuFragment finds the restored fragment by tag and does not
        // replace it.
        onNavigationItemSelected(selectedItem.setChecked(true));

        mLoginTextView.setOnClickListener(v -> {
            LoginActivity.start(this);
            finish();
        });

        // Tapping the label area opens the spinner dropdown.
        mLabelsLayout.setOnClickListener(v -> mCategoriesSpinner.performClick());

        // Pads the navigation bar by the system navigation bar height so its items stay above it;
        // the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(mNavigationView, (view, originalInsets) -> {
            int paddingBottom = originalInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
            return originalInsets;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other activities.
        verifyUserOnline();
    }

    protected void verifyUserOnline() {
        if (!AppUtils.hasUser()) return;
        ApiConnection.get().check(new BaseCallback<CheckResponse>() {
            @Override
            protected void onSuccess(CheckResponse data) {
                if (!data.verifyUser()) {
                    launchLoginActivity();
                }
            }

            @Override
            protected void onFailure(String message, boolean canceled) {
                // Any failure of the online check, including a cancel, falls back to the locally
                // stored verified flag.
                verifyUserLocal();
            }
        });
    }

    protected void verifyUserLocal() {
        User user = QueryUtils.getUser();
        if (user == null) return;

        if (!user.isVerified()) {
            AppUtils.logoutUser();
            launchLoginActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldFinish) {
            shouldFinish = false;
            finish();
        }

        boolean hasUser = AppUtils.hasUser();
        // Re-applied on every resume so a login or logout made on another screen shows in the
        // menu.
        onLoginStateChanged(hasUser);
    }

    @Override
    public void onBackPressed() {
        if (selectedBottomNavigate != 0) {
            // Back from any other tab returns to the first one; only on the first tab does back
            // leave the activity.
            onNavigationItemSelected(mNavigationView.getMenu().getItem(0).setChecked(true));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The menu is re-inflated every time, so icons tinted while logged out do not stay grey after
     * login. The re-inflated menu highlights the tab that is shown, not its first item.
     */
    protected void onLoginStateChanged(boolean isLogin) {
        mLoginTextView.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        mNavigationView.getMenu().clear();
        mNavigationView.inflateMenu(R.menu.navigation_bottom);
        mNavigationView.getMenu().getItem(selectedBottomNavigate).setChecked(true);
        if (isLogin) return;

        int disabledColor = ContextCompat.getColor(this, R.color.menu_disabled);

        for (int i = 0; i < mNavigationView.getMenu().size(); i++) {
            MenuItem menuItem = mNavigationView.getMenu().getItem(i);
            if (LOCKED_MENU_IDS.contains(menuItem.getItemId())) {
                // mutate gives this item its own drawable state, so the grey tint does not spread
                // to other users of the same icon; the items stay clickable and
                // onNavigationItemSelected handles them.
                Drawable icon = menuItem.getIcon().mutate();
                icon.setColorFilter(disabledColor, PorterDuff.Mode.SRC_IN);
                menuItem.setIcon(icon);
            }
        }
    }

    public void launchLoginActivity() {
        // The user is logged out before login opens, and finish removes this screen from the back
        // stack.
        AppUtils.logoutUser();
        LoginActivity.shouldCloseOnResume = false;
        LoginActivity.start(this);
        finish();
    }

    protected void attachMenuFragment(BottomMenuFragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        // If a fragment with the same tag is already shown, nothing is replaced and the new
        // fragment is discarded, keeping the old one's state and skipping the fade.
        Fragment current = fm.findFragmentByTag(newFragment.getFragmentTag());
        if (current != null) {
            return;
        }
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content, newFragment, newFragment.getFragmentTag())
                .commit();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Example: when the spinner reports the category that was already selected, previous and
        // new ids match and the method returns without saving or broadcasting.
        long previousCategoryId = mSelectedCategoryId;
        Category category = (Category) adapterView.getSelectedItem();
        mSelectedCategoryId = category.getId();
        boolean hasChanged = previousCategoryId != mSelectedCategoryId;

        if (!hasChanged) return;
        preferences.edit().putLong(SELECTED_CATEGORY_ID, mSelectedCategoryId).apply();

        // The stored user, if any, also records the chosen category.
        User user = QueryUtils.getUser();
        if (user != null) {
            user.setCategory(category);
            user.update();
        }

        // Fragments already shown learn the new id through this broadcast; fragments created later
        // get it through newInstance.
        LocalBroadcastManager
                .getInstance(this)
                .sendBroadcast(CategoryIntentUtils.getIntent(mSelectedCategoryId));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false keeps the locked item from being highlighted while login opens.
        if (!AppUtils.hasUser() && LOCKED_MENU_IDS.contains(item.getItemId())) {
            launchLoginActivity();
            return false;
        }

        switch (item.getItemId()) {
            case R.id.navigation_education:
                attachMenuFragment(EducationFragment.newInstance(mSelectedCategoryId));
                selectedBottomNavigate = 0;
                return true;
            case R.id.navigation_exam:
                // Exam is a separate activity; returning false keeps the highlight and
                // selectedBottomNavigate on the current tab.
                ExamActivity.start(this, mSelectedCategoryId);
                return false;
            case R.id.navigation_stats:
                attachMenuFragment(StatsFragment.newInstance(mSelectedCategoryId));
                selectedBottomNavigate = 2;
                return true;
            case R.id.navigation_account:
                attachMenuFragment(AccountFragment.newInstance());
                selectedBottomNavigate = 3;
                return true;
            case R.id.navigation_help:
                attachMenuFragment(HelpFragment.newInstance());
                selectedBottomNavigate = 4;
                return true;
        }
        // Ids not in the menu switch are ignored and not highlighted.
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_BOTTOM_NAVIGATE, selectedBottomNavigate);
        outState.putLong(SELECTED_CATEGORY_ID, mSelectedCategoryId);
        super.onSaveInstanceState(outState);
    }
}
