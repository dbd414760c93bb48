/*
 * Shows a paged list of stored oil-history records read from a local repository, with a right-hand
 * drawer for narrowing the list by sample type, test result and date range. The radio groups and
 * date pickers write straight into one shared OilHistoryFilter. Nothing is queried with it until
 * the confirm button calls applyFilter, and reload always fetches the unfiltered first page.
 * Pulling down from the top reloads, and pulling up from the bottom appends the next page using
 * whichever query produced the current list. Drawer callbacks block list drags while the drawer is
 * open and keep the filter toggle's checked state in step with the drawer.
 */
package com.solrera.oilcivil.ui.setting;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePopupWindow;
import com.github.florent37.viewanimator.ViewAnimator;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.DateFormatter;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.dao.OilHistoryRepository;
import com.solrera.oilcivil.dao.OilHistoryRepository.OilHistoryFilter;
import com.solrera.oilcivil.dao.entities.OilHistory;
import com.solrera.oilcivil.ui.setting.adapter.OilHistoryAdapter;
import com.solrera.oilcivil.widget.CustomDrawerLayout;
import com.solrera.oilcivil.widget.TimeWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the checked-change listener for the three section checkboxes and the filter
 * toggle, all handled in onCheckedChanged by view id.
 */
public class HistoryActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.activity_history)
    LinearLayout rootView;

    @BindView(R.id.tvBack)
    TextView tvBack;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.mRefreshLayout)
    SwipyRefreshLayout mRefreshLayout;

    /**
     * Created in onCreate before reload runs, since every page query, filtered or not, goes
     * through it.
     */
    private OilHistoryRepository historyDao;

    /**
     * Backing list handed to the adapter in setupViews. reload, loadMore and applyFilter change it
     * in place and then notify the adapter, so it must not be replaced by a new list after the
     * adapter is built.
     */
    private List<OilHistory> histories;
    private OilHistoryAdapter adapter;

    /**
     * One-based page index. reload and applyFilter reset it to 1, and loadMore increments it
     * before querying.
     */
    private int page = 1;
    /**
     * Row count for every page query. A bottom pull after page 1 asks for rows 11 to 20.
     */
    private int pageSize = 10;
    /**
     * Set by applyFilter and cleared by reload. loadMore reads it to decide whether appended pages
     * use the filtered or the plain query.
     */
    private boolean filtered;

    // filter 相关
    @BindView(R.id.drawer)
    CustomDrawerLayout mDrawerLayout;
    /**
     * Drawer content panel. Its top margin is pushed down in setupViews.
     */
    @BindView(R.id.rightLayout)
    LinearLayout rightLayout;

    @BindView(R.id.layoutSample)
    RelativeLayout layoutSample;
    @BindView(R.id.layoutResult)
    RelativeLayout layoutResult;
    @BindView(R.id.layoutTime)
    RelativeLayout layoutTime;

    @BindView(R.id.cbSample)
    CheckBox cbSample;
    @BindView(R.id.cbResult)
    CheckBox cbResult;
    @BindView(R.id.cbTime)
    CheckBox cbTime;
    /**
     * Acts as the drawer switch. Toggling it opens or closes the drawer, and the drawer callbacks
     * set it back, which runs onCheckedChanged again with the state the drawer has already
     * reached.
     */
    @BindView(R.id.btnFilter)
    CheckBox btnFilter;

    @BindView(R.id.rgSample)
    RadioGroup rgSample;
    @BindView(R.id.rgResult)
    RadioGroup rgResult;
    @BindView(R.id.rgTime)
    RadioGroup rgTime;

    @BindView(R.id.btnFilterSure)
    Button btnFilterSure;
    @BindView(R.id.btnStartTime)
    Button btnStartTime;
    @BindView(R.id.btnEndTime)
    Button btnEndTime;

    /**
     * Rows holding the start and end date labels. They are shown only while the range option is
     * selected in rgTime.
     */
    @BindView(R.id.time1)
    LinearLayout time1;
    @BindView(R.id.time2)
    LinearLayout time2;

    @BindView(R.id.tvStartTime)
    TextView tvStartTime;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;

    /**
     * Date pickers built in setupViews. Each selection updates its label and the matching filter
     * bound.
     */
    TimeWindow startTimeWindow;
    TimeWindow endTimeWindow;

    /**
     * Single filter object written by every drawer listener. Its values persist across applyFilter
     * calls, and reload leaves them untouched.
     */
    private OilHistoryFilter filter = new OilHistoryFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must follow setContentView so the annotated views exist before anything below touches
        // them.
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, rootView, R
                .color.news_tab_bg_color);
        historyDao = new OilHistoryRepository(this);
        // setupViews has to run before reload because it creates the list and adapter that reload
        // fills.
        setupViews();
        setupFilterListeners();
        reload();
    }

    /**
     * 设置操作过滤相关按钮点击监听
     */
    private void setupFilterListeners() {
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // A clickable drawer consumes its own touches instead of letting them fall through
                // to the list behind it.
                drawerView.setClickable(true);
                // Returning true only for ACTION_MOVE swallows drags, so the list cannot scroll.
                // Down and up events return false and still reach it.
                mListView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Disable list scrolling while the drawer is open
                        return event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
                // Keeps the toggle checked when the drawer is opened by a swipe rather than by the
                // toggle.
                btnFilter.setChecked(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Removing the touch listener restores normal scrolling.
                mListView.setOnTouchListener(null);
                btnFilter.setChecked(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        cbResult.setOnCheckedChangeListener(this);
        cbSample.setOnCheckedChangeListener(this);
        cbTime.setOnCheckedChangeListener(this);
        btnFilter.setOnCheckedChangeListener(this);

        rgSample.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clearing first makes a new choice replace the previous type code instead of
                // adding to it, so at most one code is set.
                filter.clearTypes();
                switch (checkedId) {
                    // The all option adds no code, leaving the filter's type list empty.
                    case R.id.rbAll:
                        cbSample.setText("全部");
                        break;
                    case R.id.rbShiyong:
                        filter.addTypes(new int[]{1});
                        cbSample.setText("食用油");
                        break;
                    case R.id.rbHuasheng:
                        filter.addTypes(new int[]{2});
                        cbSample.setText("花生油");
                        break;
                    case R.id.rbGanlan:
                        filter.addTypes(new int[]{3});
                        cbSample.setText("橄榄油");
                        break;
                    case R.id.rbZhima:
                        filter.addTypes(new int[]{4});
                        cbSample.setText("芝麻油");
                        break;
                }
            }
        });
        rgResult.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same replace-not-add rule as the sample group. The codes run opposite to the
                // button order: rbLiezhi gives 4 and rbYouzhi gives 1.
                filter.clearResults();
                switch (checkedId) {
                    case R.id.rbResultAll:
                        cbResult.setText("全部");
                        break;
                    case R.id.rbLiezhi:
                        filter.addResults(4);
                        cbResult.setText("劣质");
                        break;
                    case R.id.rbKeyi:
                        filter.addResults(3);
                        cbResult.setText("可疑");
                        break;
                    case R.id.rbHege:
                        filter.addResults(2);
                        cbResult.setText("合格");
                        break;
                    case R.id.rbYouzhi:
                        filter.addResults(1);
                        cbResult.setText("优质");
                        break;
                }
            }
        });
        rgTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbTimeAll:
                        filter.setBeginTime(0L);
                        filter.setEndTime(0L);
                        cbTime.setText(R.string.all);
                        time1.setVisibility(View.GONE);
                        time2.setVisibility(View.GONE);
                        break;
                    case R.id.rbTimeRange:
                        // Reads whatever the labels currently show, either today from setupViews
                        // or the last picked dates. This means choosing the range sets both bounds
                        // even if no picker is opened; with both labels at today, begin and end
                        // are equal.
                        filter.setBeginTime(parseDate(tvStartTime.getText().toString()));
                        filter.setEndTime(parseDate(tvEndTime.getText().toString()));
                        cbTime.setText(R.string.range);
                        time1.setVisibility(View.VISIBLE);
                        time2.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * 设置页面 view
     */
    private void setupViews() {
        // rbTimeRange passes these texts to parseDate, which expects yyyy-MM-dd, so whatever is
        // set here must match that pattern.
        tvStartTime.setText(DateFormatter.today());
        tvEndTime.setText(DateFormatter.today());

        startTimeWindow = new TimeWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        startTimeWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tvStartTime.setText(formatDate(date));
                // Stores the picked Date's millisecond value directly, while the label keeps only
                // its yyyy-MM-dd part. The bound is written even while the all-time option is
                // selected.
                filter.setBeginTime(date.getTime());
                startTimeWindow.dismiss();
            }
        });

        endTimeWindow = new TimeWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        endTimeWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                tvEndTime.setText(formatDate(date));
                filter.setEndTime(date.getTime());
                endTimeWindow.dismiss();
            }
        });

        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) rightLayout
                .getLayoutParams();
        // Pushes the drawer panel down by 48 dp plus the status bar height, so it starts that far
        // below the top of the screen.
        layoutParams.topMargin = StatusBarUtil.dpToPx(this, 48.0F)
                + StatusBarUtil.getStatusBarHeight();
        rightLayout.setLayoutParams(layoutParams);

        mRefreshLayout.setColorSchemeResources(R.color.brand_tab);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull goes back to the unfiltered first page and drops any applied filter.
                // Any other direction appends the next page.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    reload();
                } else {
                    loadMore();
                }
            }
        });

        // Both list and adapter are created here and reused for the life of the screen.
        histories = new ArrayList<>();
        adapter = new OilHistoryAdapter(this, histories);
        mListView.setAdapter(adapter);
    }

    /**
     * Returns to unfiltered page 1 but leaves the filter object and the drawer selections as they
     * were. An empty first page shows a toast, and the spinner is stopped before the adapter
     * refreshes.
     */
    private void reload() {
        filtered = false;
        page = 1;
        histories.clear();

        histories.addAll(historyDao.queryPage(page, pageSize));
        if (histories.size() == 0) {
            showToast(getString(R.string.no_histories), Toast.LENGTH_SHORT);
        }
        mRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Advances the page, then appends it using the query matching the current list. An empty page
     * stops the spinner and shows a toast without changing the list. For example, after reload the
     * first bottom pull requests page 2 of size 10.
     */
    private void loadMore() {
        page += 1;
        if (filtered) {
            if (historyDao.queryPageWithFilter(filter, page, pageSize).size() == 0) {
                mRefreshLayout.setRefreshing(false);
                showToast(getString(R.string.no_more), Toast.LENGTH_SHORT);
                return;
            }
            histories.addAll(historyDao.queryPageWithFilter(filter, page, pageSize));
        } else {
            if (historyDao.queryPage(page, pageSize).size() == 0) {
                mRefreshLayout.setRefreshing(false);
                showToast(getString(R.string.no_more), Toast.LENGTH_SHORT);
                return;
            }
            histories.addAll(historyDao.queryPage(page, pageSize));

        }
        mRefreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    @OnClick({R.id.tvBack, R.id.tvTitle, R.id.layoutSample, R.id.layoutResult,
            R.id.layoutTime, R.id.tvStartTime, R.id.tvEndTime, R.id.btnFilterSure})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
            case R.id.layoutSample:
                cbSample.setChecked(!cbSample.isChecked());
                break;
            case R.id.layoutResult:
                cbResult.setChecked(!cbResult.isChecked());
                break;
            case R.id.layoutTime:
                cbTime.setChecked(!cbTime.isChecked());
                break;
            case R.id.tvStartTime:
                startTimeWindow.showAtTime(btnStartTime, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.tvEndTime:
                endTimeWindow.showAtTime(btnEndTime, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.btnFilterSure:
                // Closes the drawer and runs the filtered query at once, without waiting for the
                // close animation.
                mDrawerLayout.closeDrawer(Gravity.END);
                applyFilter();
                break;
        }
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone. The output is
     * the yyyy-MM-dd text shown in the date labels.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Turns a yyyy-MM-dd string into epoch milliseconds at the start of that day in the default
     * time zone. On a ParseException the stack trace is printed and date stays null. The assert
     * fires only when assertions are enabled; otherwise getTime throws a NullPointerException.
     */
    public static long parseDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        assert date != null;
        return date.getTime();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The filter toggle drives the drawer. Each section checkbox shows its radio group with a
        // one-second fade-in when checked and hides it instantly when unchecked.
        switch (buttonView.getId()) {
            case R.id.btnFilter:
                if (isChecked) mDrawerLayout.openDrawer(Gravity.END);
                else mDrawerLayout.closeDrawer(Gravity.END);
                break;
            case R.id.cbSample:
                if (isChecked) {
                    rgSample.setVisibility(View.VISIBLE);
                    ViewAnimator.animate(rgSample).fadeIn().duration(1000).start();
                } else {
                    rgSample.setVisibility(View.GONE);
                }
                break;
            case R.id.cbResult:
                if (isChecked) {
                    rgResult.setVisibility(View.VISIBLE);
                    ViewAnimator.animate(rgResult).fadeIn().duration(1000).start();
                } else {
                    rgResult.setVisibility(View.GONE);
                }
                break;
            case R.id.cbTime:
                if (isChecked) {
                    rgTime.setVisibility(View.VISIBLE);
                    ViewAnimator.animate(rgTime).fadeIn().duration(1000).start();
                } else {
                    rgTime.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is open, back only closes it, and a second press leaves the screen.
        // tvBack routes through here as well.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) mDrawerLayout.closeDrawer(GravityCompat.END);
        else super.onBackPressed();
    }

    /**
     * 查询过滤
     */
    private void applyFilter() {
        // Setting filtered makes later bottom pulls page through the same filter. The list is
        // replaced starting from page 1.
        filtered = true;
        // The query below is a direct synchronous call, so the spinner is shown and hidden within
        // this one method.
        mRefreshLayout.setRefreshing(true);
        page = 1;
        histories.clear();

        List<OilHistory> results = historyDao.queryPageWithFilter(filter, page, pageSize);
        if (results.size() == 0) {
            // An empty result shows a dialog rather than a toast. The adapter is still notified,
            // so the list clears.
            showTipDialog("温馨提示", "未查询到相关数据");
        }
        histories.addAll(results);
        adapter.notifyDataSetChanged();
        mRefreshLayout.setRefreshing(false);
    }
}
