/*
 * Shows the packages of one question category in a vertical list and keeps that list in step with
 * the current category. The category id comes from saved state or the creation arguments. It is
 * replaced whenever a local broadcast announces a new one. Each reload asks QueryUtils for both
 * the package list and a per-package count map, and hands the two to PackagesListAdapter together.
 * The fragment also registers itself with the hosting MainActivity as its refresh target while it
 * exists, and shows an unlock button only when AppUtils reports no user.
 */
package pl.evrinia.Evrinia.modules.education;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import pl.evrinia.Evrinia.MainActivity;
import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Package;
import pl.evrinia.Evrinia.misc.BottomMenuFragment;
import pl.evrinia.Evrinia.misc.CategoryIntentUtils;
import pl.evrinia.Evrinia.misc.DividerDecorator;
import pl.evrinia.Evrinia.misc.ItemClickListener;
import pl.evrinia.Evrinia.misc.RefreshInterface;
import pl.evrinia.Evrinia.subscription.PreSubscriptionActivity;
import pl.evrinia.Evrinia.utils.AppUtils;
import pl.evrinia.Evrinia.view.FontButton;

public class EducationFragment extends BottomMenuFragment implements ItemClickListener<Package>,
        RefreshInterface {

    @SuppressWarnings("unused")
    private static final String TAG = EducationFragment.class.getSimpleName();

    /**
     * Bundle key shared by the creation arguments and the saved instance state, so both sources
     * are read the same way in onCreate.
     */
    private static final String CATEGORY_ID = EducationFragment.class.getSimpleName() +
            ".CATEGORY_ID";

    private PackagesListAdapter mPackagesListAdapter;

    private RecyclerView mPackagesRecyclerView;
    private FontButton mUnlockButton;

    private BroadcastReceiver mReceiver;

    /**
     * Stays -1 when neither saved state nor arguments carry a category; that value is still passed
     * unchanged to the QueryUtils lookups.
     */
    protected long mCategoryId = -1;

    /**
     * Stores the category id in the arguments so the framework can recreate the fragment with the
     * same category.
     */
    public static EducationFragment newInstance(long categoryId) {
        EducationFragment fragment = new EducationFragment();
        Bundle arg = new Bundle(1);
        arg.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first because it holds the category last set by a broadcast,
        // which may differ from the one given at creation.
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getLong(CATEGORY_ID, -1);
        } else if (getArguments() != null) {
            mCategoryId = getArguments().getLong(CATEGORY_ID, -1);
        }
        // The cast assumes the host is MainActivity; the registration is undone in onDestroy so
        // the activity does not keep calling a destroyed fragment.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRefreshInterface(this);
        }
        mPackagesListAdapter = new PackagesListAdapter(getContext(), this);
        // Each ACTION broadcast carries the new category id; a missing extra yields -1 and is
        // applied like any other id.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onCategoryChanged(intent.getLongExtra(CategoryIntentUtils.CATEGORY_ID, -1));
            }
        };
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_education;
    }

    @Override
    protected void bindViews(View view) {
        mPackagesRecyclerView = view.findViewById(R.id.recyclerview_packages);
        mUnlockButton = view.findViewById(R.id.unlockButton);
    }

    @Override
    protected void setupViews(View view) {
        mPackagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPackagesRecyclerView.addItemDecoration(new DividerDecorator(ContextCompat.getDrawable
                (getContext(), R.drawable.recycler_spacing)));
        mPackagesRecyclerView.setAdapter(mPackagesListAdapter);
        mUnlockButton.setOnClickListener(v -> {
            startActivity(PreSubscriptionActivity.Companion.start(requireContext()));
        });
        // Unlocking is only offered when there is no user; onResume re-evaluates this so it
        // updates after returning from the subscription screen.
        mUnlockButton.setVisibility(AppUtils.hasUser() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so category changes are received only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new
                IntentFilter(CategoryIntentUtils.ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made elsewhere, such as questions downloaded
        // or solved in PackageActivity.
        List<Package> packages = QueryUtils.getPackageList(mCategoryId);
        Map<Long, Pair<Integer, Integer>> countsMap = QueryUtils.getPackagesCount(mCategoryId);
        mPackagesListAdapter.setData(packages, countsMap);
        // The isAdded guard skips the button update when the fragment is no longer attached.
        if (isAdded()) {
            mUnlockButton.setVisibility(AppUtils.hasUser() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring onStart, so no broadcast reaches the
        // fragment while it is stopped.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void refresh() {
        // Called through RefreshInterface by the hosting activity; the list and counts are queried
        // again for the current category.
        mPackagesListAdapter.notifyDataSetChanged();
        mPackagesListAdapter.setData(QueryUtils.getPackageList(mCategoryId), QueryUtils
                .getPackagesCount(mCategoryId));
    }

    /**
     * Replacing mCategoryId also changes what onSaveInstanceState stores, so the new category
     * survives recreation.
     */
    protected void onCategoryChanged(long categoryId) {
        mCategoryId = categoryId;
        mPackagesListAdapter.setData(QueryUtils.getPackageList(mCategoryId), QueryUtils
                .getPackagesCount(mCategoryId));
    }

    @Override
    public void onItemClicked(Package item) {
        PackageActivity.start(getContext(), item.getId());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the current category, not the original argument, so a category picked through a
        // broadcast is restored.
        outState.putLong(CATEGORY_ID, mCategoryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Clears the reference registered in onCreate.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setRefreshInterface(null);
        }
        super.onDestroy();
    }
}
