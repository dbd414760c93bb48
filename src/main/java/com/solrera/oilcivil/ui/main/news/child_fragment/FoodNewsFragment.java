/*
 * Shows a paged list of news items under an auto-scrolling banner header. Items come from a web
 * API, with a local database as the fallback when there is no network. onCreateView binds the
 * views, builds the banner and the list adapter, shows the first cached page and requests the
 * banner, then starts a full refresh on the first pre-draw. A pull from the top reloads page 1 and
 * replaces the list; a pull from the bottom moves to the next page and appends it. The fields
 * page, clearOnLoad and items are shared between these calls and the asynchronous callbacks. Each
 * successful network page is saved to the database, and the first total count is posted on the
 * event bus.
 */
package com.solrera.oilcivil.ui.main.news.child_fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.format.NetworkUtils;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.dao.NewsHistoryRepository;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.news.NewBean;
import com.solrera.oilcivil.ui.main.news.NewDetailActivity;
import com.solrera.oilcivil.ui.main.news.banner.BannerPagerAdapter;
import com.solrera.oilcivil.widget.RefreshLayout;
import com.solrera.oilcivil.widget.indicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 显示食品资讯列表及顶部banner的Fragment
 */
public class FoodNewsFragment extends Fragment implements ViewPager.OnPageChangeListener {

    /**
     * Event bus tag for the news total, which is posted once per fragment instance after the first
     * successful list response.
     */
    public static final String NEWS_UPDATE_TAG = "news_update";
    @BindView(R.id.lv)
    ListView mListView;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefresh;
    @BindView(R.id.rootView)
    FrameLayout rootView;

    /**
     * Bundle key that newInstance writes and onCreate reads; without arguments the type stays
     * TYPE_BANNER.
     */
    private static final String ARG_FRAGMENT_TYPE = "fragment_type";
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_EXTRA = 2;
    private TextView tipText;//显示banner当前页面对应条目的标题
    //数据源相关
    private List<NewBean.ObjBean.ListBean> bannerItems;//banner对应的条目集合
    /**
     * The same list instance is handed to BannerPagerAdapter and refilled in place; it runs
     * parallel by index to bannerItems.
     */
    private List<View> bannerViews;//banner对应的view集合
    /**
     * Backing list of listAdapter, shared by reference, so changing it and calling
     * notifyDataSetChanged updates the ListView.
     */
    private List<NewBean.ObjBean.ListBean> items = new ArrayList<>();
    private NewsHistoryRepository newsDao;
    //适配器
    private BannerPagerAdapter bannerAdapter;//banner的适配器
    private NewsListAdapter listAdapter;//加载食品资讯用的适配器
    private int fragmentType = TYPE_BANNER;//资讯类型，由创建时传入的参数决定

    //当前页码和每页条目数
    private int page = 1;
    /**
     * One page holds 5 items, for both the network requests and the database queries.
     */
    private int pageSize = 5;
    /**
     * True for a refresh, which replaces the list; false for load-more, which appends, and in that
     * mode a failed request moves page back.
     */
    private boolean clearOnLoad = true;//是否在加载列表的时候就清除原有的列表内容
    private boolean needsTotalPost = true;//是否还需要发送资讯总数

    public static FoodNewsFragment newInstance(int fragmentType) {
        FoodNewsFragment fragment = new FoodNewsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FRAGMENT_TYPE, fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt(ARG_FRAGMENT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_food_news, container, false);
        ButterKnife.bind(this, rootView);
        // Must run before loadFromDatabase, because it creates listAdapter, which loadFromDatabase
        // notifies.
        initBannerHeader(inflater);

        // Delays the first network refresh until the view is about to draw, so the spinner can
        // show. The listener removes itself so it runs only once, and returns true so the frame
        // still draws.
        this.rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRefresh.setRefreshing(true);
                refreshData();
                FoodNewsFragment.this.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        // Cached items appear at once while the network refresh is pending; together with the
        // pre-draw refresh, the banner is requested twice at startup.
        loadFromDatabase();
        loadBanner();
        return rootView;
    }

    private void loadFromDatabase() {
        //从本地数据库中加载离线数据
        newsDao = new NewsHistoryRepository(getContext());
        // page is still 1 here, so this is the first cached page for this fragment type.
        List<NewBean.ObjBean.ListBean> listBeen = newsDao.queryBeansByTypePage(fragmentType, page, pageSize);
        items.addAll(listBeen);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化listView的banner头
     */
    private void initBannerHeader(LayoutInflater inflater) {
        //banner的初始化
        View bannerLayout = inflater.inflate(R.layout.fragment_news_header, null);
        tipText = (TextView) bannerLayout.findViewById(R.id.tv_pager_tip);
        AutoScrollViewPager viewPager = (AutoScrollViewPager) bannerLayout.findViewById(R.id.viewPager);
        viewPager.setScrollDurationFactor(2);//scroller滑动时间的调节
        // The banner advances every 4000 ms.
        viewPager.setInterval(4000L);
        bannerItems = new ArrayList<>();
        bannerViews = new ArrayList<>();
        // The adapter and this fragment share bannerViews, so loadBanner only needs to refill it
        // and notify.
        bannerAdapter = new BannerPagerAdapter(bannerViews);
        viewPager.setAdapter(bannerAdapter);
        viewPager.addOnPageChangeListener(this);
        CirclePageIndicator indicator = (CirclePageIndicator) bannerLayout.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        viewPager.startAutoScroll();

        listAdapter = new NewsListAdapter(getActivity(), items);
        mListView.setAdapter(listAdapter);
        mListView.addHeaderView(bannerLayout);
        mRefresh.setColorSchemeResources(R.color.brand_tab);
        mRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // BOTTOM is a pull-up at the end of the list and loads the next page; any other
                // direction refreshes from page 1.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    loadMore();
                } else {
                    refreshData();
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes bannerItems, which loadBanner keeps aligned with the pages, and sets
        // the caption to that item's title.
        if (bannerItems.get(position) != null) {
            tipText.setText(bannerItems.get(position).getTitle());
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    //刷新列表,根据是否有网络加载网络或离线数据

    /**
     * 刷新数据，若有网则加载网络数据，无网则加载离线
     */
    private void refreshData() {
        // A refresh always restarts at page 1 and replaces the list instead of appending.
        page = 1;
        clearOnLoad = true;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadNetworkList();
        } else {
            loadOffline();
        }
        // The banner is reloaded on every refresh, with page now reset to 1.
        loadBanner();
    }

    /**
     * 从本地数据库获取离线数据
     */
    private void loadOffline() {
        List<NewBean.ObjBean.ListBean> listBeen = newsDao.queryBeansByTypePage(fragmentType, page, pageSize);
        if (listBeen.size() >= 0) {
            // In refresh mode the list is replaced; in load-more mode the page is appended after
            // the existing items.
            if (clearOnLoad) {
                items.clear();
            }
            items.addAll(listBeen);
            listAdapter.notifyDataSetChanged();
        }
        // There is no callback on the offline path, so the spinner is stopped here directly.
        mRefresh.setRefreshing(false);
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        // Append mode. For example, with page 1 shown, a pull-up requests page 2; if that request
        // fails, page returns to 1, so the next pull-up asks for page 2 again.
        clearOnLoad = false;
        // The page is raised before the request and lowered again if a load-more fails.
        page++;
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadNetworkList();
        } else {
            loadOffline();
        }
    }


    /**
     * 网络获取要显示的食品资讯
     */
    private void loadNetworkList() {
        // Both callbacks turn the spinner off again.
        mRefresh.setRefreshing(true);
        // The token is read from shared preferences, with an empty default.
        String token = (String) SharedPrefs.get(getContext(), "server_token", "");
        // Same call as loadBanner, except the final argument: 0 here, 1 there.
        ApiClient.getInstance().getNewsList(token, page, pageSize, fragmentType, 0).enqueue(new Callback<NewBean>() {
            @Override
            public void onResponse(Call<NewBean> call, Response<NewBean> response) {
                mRefresh.setRefreshing(false);
                NewBean newBean = response.body();
                //打印log
                Log.e("new", App.gson.toJson(newBean));
                if (newBean != null) {
                    // Only code 1 counts as success; any other code shows the server's message
                    // instead.
                    if (newBean.getCode() == 1) {
                        if (clearOnLoad) {
                            items.clear();
                        }
                        items.addAll(newBean.getObj().getList());
                        listAdapter.notifyDataSetChanged();
                        // Stored so that loadOffline and loadFromDatabase can show this page later
                        // without a network.
                        newsDao.saveBeans(newBean.getObj().getList());

                        // The flag is cleared after the first post, so later refreshes and pages
                        // do not post the total again.
                        if (needsTotalPost) {
                            EventBus.getDefault().post(newBean.getObj().getTotal(), NEWS_UPDATE_TAG);
                            needsTotalPost = false;
                        }
                    } else {
                        Toast.makeText(getActivity(), newBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                // Undoes the page++ from loadMore when the body is null or the code is not 1. For
                // example, page 3 falls back to 2. Refresh mode is left alone, since page is
                // already 1.
                if ((newBean == null || newBean.getCode() != 1) && !clearOnLoad) {
                    page--;
                }
            }

            @Override
            public void onFailure(Call<NewBean> call, Throwable t) {
                mRefresh.setRefreshing(false);
                // Same rollback as in onResponse, for transport failures in load-more mode.
                if (!clearOnLoad) {
                    page--;
                }
                Toast.makeText(getContext(), getString(R.string.net_quest_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 网络请求获取banner数据
     */
    private void loadBanner() {
        String token = (String) SharedPrefs.get(getContext(), "server_token", "");
        // Uses the current page and pageSize, which are 1 and 5 when called from a refresh.
        ApiClient.getInstance().getNewsList(token, page, pageSize, fragmentType, 1).enqueue(new Callback<NewBean>() {
            @Override
            public void onResponse(Call<NewBean> call, Response<NewBean> response) {
                NewBean body = response.body();
                Log.e("new2", App.gson.toJson(body));
                if (body != null && body.getCode() == 1) {
                    // An empty banner list keeps the previous banner pages on screen.
                    if (body.getObj().getList().size() != 0) {
                        // Both lists are cleared and rebuilt together so that pager position i
                        // always matches bannerItems i.
                        bannerViews.clear();
                        bannerItems.clear();
                        bannerItems.addAll(body.getObj().getList());
                        // Set directly because onPageSelected may not fire for the page already
                        // showing at position 0.
                        tipText.setText(bannerItems.get(0).getTitle());
                        for (final NewBean.ObjBean.ListBean item : bannerItems) {
                            ImageView imageView = new ImageView(getActivity());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Picasso loads the image asynchronously and shows the placeholder
                            // until it arrives.
                            Picasso.with(getActivity()).load(item.getImgUrl()).placeholder(R.drawable.vp_loading).into(imageView);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), NewDetailActivity.class);
                                    byte[] input = null;
                                    // 内容转换成字节后按utf-8还原为详情页的url参数
                                    input = Base64.decode(item.getContent(), Base64.DEFAULT);

                                    try {
                                        intent.putExtra("id", item.getId());
                                        intent.putExtra("img", item.getImgUrl());
                                        intent.putExtra("title", item.getTitle());
                                        intent.putExtra("summary", item.getSummary());
                                        intent.putExtra("url", new String(input,"utf-8"));
                                        startActivity(intent);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }


                                }
                            });
                            bannerViews.add(imageView);
                        }
                        // Because the adapter returns POSITION_NONE, this recreates every banner
                        // page from the new views.
                        bannerAdapter.notifyDataSetChanged();

                    }
                }
            }

            // On failure the existing banner is kept and no message is shown.
            @Override
            public void onFailure(Call<NewBean> call, Throwable t) {
            }
        });
    }

    /**
     * Renders news rows from the fragment's items list, which it holds by reference; recycled rows
     * reuse their cached child views through a ViewHolder.
     */
    public class NewsListAdapter extends BaseAdapter {

        Context context;
        List<NewBean.ObjBean.ListBean> data;

        public NewsListAdapter(Context context, List<NewBean.ObjBean.ListBean> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views looked up once, only when no recycled view
            // is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_news_list_item, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.ivContent);
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.summaryView = (TextView) convertView.findViewById(R.id.tvContent);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NewBean.ObjBean.ListBean item = (NewBean.ObjBean.ListBean) getItem(position);
            Log.e("obj", App.gson.toJson(item));
            // A null item leaves the row's views unchanged.
            if (item != null) {
                Picasso.with(context).load(item.getImgUrl()).
                        placeholder(R.drawable.lv_item_loading).into(holder.imageView);
                holder.titleView.setText(item.getTitle());
                holder.summaryView.setText(item.getSummary());
                // The listener is reset on every bind so that it captures this row's item rather
                // than one from a recycled row.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NewDetailActivity.class);
                        // 内容转换成字节后按utf-8还原为详情页的url参数
                        byte[] input = Base64.decode(item.getContent(), Base64.DEFAULT);
                        try {
                            // Sends the same extras as a banner click: the decoded url plus id,
                            // image, title and summary.
                            intent.putExtra("url", new String(input,"utf-8"));
                            intent.putExtra("id", item.getId());
                            intent.putExtra("img", item.getImgUrl());
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("summary", item.getSummary());
                            context.startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView summaryView;
            RelativeLayout itemLayout;
        }
    }

}
