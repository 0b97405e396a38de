/*
 * Shows progress statistics for one category. It displays the count of main questions from
 * QueryUtils and the average points across the category's stats tests, with a progress bar. It
 * also shows one row per package with correct/total answers, the daily average and an estimated
 * finish date. The category id comes from the saved state or the arguments. A local broadcast
 * receiver, registered between onStart and onStop, switches to a new category and redraws
 * everything through showStats. Because showStats can run again on the same views, it clears the
 * package rows before rebuilding them.
 */
package pl.evrinia.Evrinia.modules.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pl.evrinia.Evrinia.R;
import pl.evrinia.Evrinia.data.QueryUtils;
import pl.evrinia.Evrinia.data.models.Test;
import pl.evrinia.Evrinia.misc.BottomMenuFragment;
import pl.evrinia.Evrinia.misc.CategoryIntentUtils;

public class StatsFragment extends BottomMenuFragment {

    private static final String TAG = "StatsFragment";
    /**
     * Key used both in the arguments and in the saved-instance Bundle.
     */
    private static final String CATEGORY_ID = TAG + ".CATEGORY_ID";

    private TextView allSolvedGood;
    private TextView averagePoints;
    private TextView mDailyAverageTextView;
    private TextView mFinishEtaTextView;
    private ProgressBar progressBar;
    private ProgressBar mPackagesProgress;
    private View mPackagesCard;
    private LinearLayout mPackagesLayout;
    private LayoutInflater mInflater;
    private BroadcastReceiver mReceiver;

    /**
     * -1 when neither source gives an id. onSaveInstanceState writes the current value, including
     * one set by a broadcast, so onCreate restores it.
     */
    protected long mCategoryId = -1;


    public StatsFragment() {
    }

    public static StatsFragment newInstance(long categoryId) {
        StatsFragment fragment = new StatsFragment();
        Bundle args = new Bundle(1);
        args.putLong(CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, because a broadcast may have changed the
        // category after the fragment was created.
        if (savedInstanceState != null) {
            mCategoryId = savedInstanceState.getLong(CATEGORY_ID, -1);
        } else if (getArguments() != null) {
            mCategoryId = getArguments().getLong(CATEGORY_ID, -1);
        }

        mInflater = LayoutInflater.from(getContext());

        // Built once here, and onStart and onStop register and unregister this same object. A
        // broadcast without the extra yields -1.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long categoryId = intent.getLongExtra(CategoryIntentUtils.CATEGORY_ID, -1);
                onCategoryChanged(categoryId);
            }
        };
    }

    @Override
    protected void bindViews(View view) {
        allSolvedGood = view.findViewById(R.id.all_solved);
        mDailyAverageTextView = view.findViewById(R.id.textview_daily_average);
        mFinishEtaTextView = view.findViewById(R.id.textview_finish_eta);
        averagePoints = view.findViewById(R.id.average_points);
        progressBar = view.findViewById(R.id.progressbar_progress);
        mPackagesCard = view.findViewById(R.id.packages_card);
        mPackagesLayout = view.findViewById(R.id.packages_layout);
        mPackagesProgress = view.findViewById(R.id.progressbar_packages);
    }

    @Override
    protected void setupViews(View view) {
        showStats();
    }

    public void showStats(){
        allSolvedGood.setText("" + QueryUtils.getMainQuestionCount(mCategoryId, true, false));

        List<Test> testList = QueryUtils.getStatsTestList(mCategoryId);
        int points = 0;
        int average = 0;
        for(Test t: testList)
            points += t.getCorrectPoints();
        // Integer average, and an empty list leaves 0 instead of dividing by zero. For example,
        // points of 60, 70 and 71 sum to 201 and average 67.
        if(testList.size() > 0)
            average = points/testList.size();
        averagePoints.setText("" + average);
        progressBar.setProgress(average);
        // With a maximum of 74, an average of 37 fills the bar halfway.
        progressBar.setMax(74);

        // Add package score items.
        mPackagesLayout.removeAllViews();
        Map<Long, Pair<Integer, Integer>> packagesCount = QueryUtils.getPackagesCount(mCategoryId);
        int correctAnswers = 0;
        int totalAnswers = 0;
        // Walks the category's packages and looks up each one's (correct, total) pair by id. A
        // package with no entry is skipped and adds nothing to the totals.
        for (pl.evrinia.Evrinia.data.models.Package p : QueryUtils.getPackageList(mCategoryId, false)) {
            Pair<Integer, Integer> count = packagesCount.get(p.getId());
            if (count == null)
                continue;

            // The totals include packages whose row addPackageScore leaves out because they have 0
            // correct.
            correctAnswers += count.first;
            totalAnswers += count.second;
            addPackageScore(p, count.first, count.second);

        }

        int dailyAverage = QueryUtils.getDailyAverage(mCategoryId);
        mDailyAverageTextView.setText(String.valueOf(dailyAverage));
        // Questions left is total minus correct. For example, 200 total and 150 correct leaves 50.
        mFinishEtaTextView.setText(getFinishDate(dailyAverage, totalAnswers - correctAnswers));

        mPackagesProgress.setVisibility(View.GONE);
        // The card is shown only when at least one package row was added.
        mPackagesCard.setVisibility(mPackagesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void addPackageScore(pl.evrinia.Evrinia.data.models.Package p, int correctAnswers, int totalAnswers) {
        // A package with no correct answers or a zero total gets no row.
        if (correctAnswers == 0 || totalAnswers == 0)
            return;

        View view = mInflater.inflate(R.layout.item_stats_category_points, mPackagesLayout, false);
        TextView categoryNameTextView = view.findViewById(R.id.categoty_name);
        TextView pointsTextView = view.findViewById(R.id.points);

        categoryNameTextView.setText(p.getName());
        pointsTextView.setText(correctAnswers + "/" + totalAnswers);

        // Every row after the first gets a top margin of stats_divider. The cast to LinearLayout
        // params works because inflating with mPackagesLayout as the root builds params of that
        // type.
        if (mPackagesLayout.getChildCount() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = (int) getResources().getDimension(R.dimen.stats_divider);
        }

        mPackagesLayout.addView(view);
    }


    /**
     * Days left is rounded up: 50 questions at 15 per day gives ceil(3.33) = 4 days. That is added
     * to today's date and formatted as year-month-day. A daily average of 0 shows dashes instead
     * of dividing by zero.
     */
    private String getFinishDate(int dailyAverage, int questionsLeft) {
        if (dailyAverage == 0)
            return "---";

        int daysLeft = (int) Math.ceil(((float)(questionsLeft)) / dailyAverage);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new Date().getTime());
        calendar.add(Calendar.DATE, daysLeft);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver only listens while the fragment is started, so broadcasts sent while it is
        // stopped do not reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter(CategoryIntentUtils.ACTION));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * Stores the new id and rebuilds every figure and package row for it.
     */
    protected void onCategoryChanged(long categoryId) {
        mCategoryId = categoryId;
        showStats();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(CATEGORY_ID, mCategoryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_stats;
    }

}
