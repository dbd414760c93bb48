/*
 * Shows the user's saved news items as a paged list, 10 per request, with pull-to-refresh from
 * both ends. The first load runs once before the first draw; a pull from the top calls refresh,
 * which resets to page 1 and empties the list, and a pull from the bottom calls nextPage.
 * fetchList appends each page to the items list, which the adapter holds by reference, so
 * notifyDataSetChanged shows every change. An EventBus event tagged "refresh" reloads the list;
 * the activity registers in onCreate and unregisters in onDestroy.
 */
package com.solrera.oilcivil.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.solrera.oilcivil.App;
import com.solrera.oilcivil.R;
import com.solrera.oilcivil.base.BaseActivity;
import com.solrera.oilcivil.format.SharedPrefs;
import com.solrera.oilcivil.format.StatusBarUtil;
import com.solrera.oilcivil.http.ApiClient;
import com.solrera.oilcivil.model.news.CollectionListBean;
import com.solrera.oilcivil.ui.main.news.NewDetailActivity;
import com.solrera.oilcivil.widget.RefreshLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CollectionActivity extends BaseActivity {
    public static final String TAG = CollectionActivity.class.getSimpleName();

    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefresh;
    @BindView(R.id.lv)
    ListView mListView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvBack)
    TextView tvBack;

    private CollectionAdapter adapter;
    /**
     * 1-based page number sent with each request; refresh resets it and onFailure may roll it
     * back.
     */
    private int page = 1;
    /**
     * The adapter holds this same instance, so it must be changed in place and never reassigned.
     */
    private List<CollectionListBean.ObjBean.ListBean> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        StatusBarUtil.setStatusBarColor(this, rootView, R.color.news_tab_bg_color);

        adapter = new CollectionAdapter(this, items);
        mListView.setAdapter(adapter);
        mRefresh.setColorSchemeResources(R.color.brand_tab);


        // Loads the first page once the layout is ready; the listener removes itself so later
        // draws do not fetch again, and returning true lets the draw proceed.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mRefresh.setRefreshing(true);
                refresh();
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        mRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // BOTTOM appends the next page; any other direction reloads from page 1.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    nextPage();
                } else {
                    refresh();
                }
            }
        });
    }

    private void nextPage() {
        // The page number goes up before the request. A failed request moves it back; an empty
        // response does not.
        page++;
        fetchList();
    }

    /**
     * Clearing and notifying before the request removes stale rows at once, so the response is
     * appended to an empty list.
     */
    private void refresh() {
        page = 1;
        items.clear();
        adapter.notifyDataSetChanged();
        fetchList();
    }

    @OnClick({R.id.tvBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                onBackPressed();
                break;
        }
    }

    private void fetchList() {
        mRefresh.setRefreshing(true);
        // Sends the saved token, or an empty string if none is stored, with a page size of 10.
        ApiClient.getInstance().getCollectionList((String) SharedPrefs.get(this, "server_token", ""), 10, page).enqueue(new Callback<CollectionListBean>() {
            @Override
            public void onResponse(Call<CollectionListBean> call, Response<CollectionListBean> response) {
                mRefresh.setRefreshing(false);
                CollectionListBean result = response.body();
                if (result != null) {
                    Log.e("zixun", App.gson.toJson(result));
                    // A non-1 code only shows the server's message; page is not rolled back in
                    // that case.
                    if (result.getCode() == 1) {
                        boolean firstPageEmpty = page == 1 && result.getObj().getList().size() == 0;    //请求第一页就没数据，就当没收藏过资讯
                        if (firstPageEmpty) {
                            showToast("没有收藏资讯哦", Toast.LENGTH_SHORT);
                        } else {
                            items.addAll(result.getObj().getList());
                        }
                        // Runs even when the first page is empty, so the list shows the empty
                        // state left by refresh.
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMsg(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectionListBean> call, Throwable t) {
                mRefresh.setRefreshing(false);
                // Example: a failed request for page 3 sets page back to 2, so the next bottom
                // pull asks for page 3 again; a failure on page 1 leaves it at 1.
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    @Subscriber(tag = "refresh")
    private void onNewsUpdate(String event) {
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops refresh events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Renders each saved item's publish data and opens the detail screen when a row is tapped.
     */
    private class CollectionAdapter extends BaseAdapter {
        Context context;
        List<CollectionListBean.ObjBean.ListBean> items;

        CollectionAdapter(Context context, List<CollectionListBean.ObjBean.ListBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Inflated rows keep their ViewHolder in the view tag, so recycled rows skip the
            // findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_news_list_item, viewGroup, false);
                holder = new ViewHolder();
                holder.coverView = (ImageView) view.findViewById(R.id.ivContent);
                holder.titleView = (TextView) view.findViewById(R.id.tvTitle);
                holder.summaryView = (TextView) view.findViewById(R.id.tvContent);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.layout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Rows with a null publish are shown empty and open nothing.
            final CollectionListBean.ObjBean.ListBean.PublishBean publish = items.get(position).getPublish();
            if (publish != null) {
                Picasso.with(context).load(publish.getImgUrl()).placeholder(R.drawable.lv_item_loading).into(holder.coverView);
                holder.titleView.setText(publish.getTitle());
                holder.summaryView.setText(publish.getSummary());
                // The listener is set again on every bind because a recycled row still carries the
                // previous row's listener.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, NewDetailActivity.class);
                        // The item's content is Base64 text; its decoded bytes, read as UTF-8, are
                        // passed as the "url" extra along with the id and title.
                        byte[] urlBytes = Base64.decode(publish.getContent(), Base64.DEFAULT);
                        try {
                            intent.putExtra("url", new String(urlBytes, "utf-8"));
                            intent.putExtra("id", publish.getId());
                            intent.putExtra("title", publish.getTitle());
                            context.startActivity(intent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // The String cast picks Picasso's String overload; loading null shows the
                // placeholder, so a recycled row does not keep the previous cover.
                Picasso.with(context).load((String) null).placeholder(R.drawable.lv_item_loading).into(holder.coverView);
                holder.titleView.setText(null);
                holder.summaryView.setText(null);
                holder.itemLayout.setOnClickListener(null);
            }

            return view;
        }

        /**
         * Caches the four child views of one row so that getView can rebind them.
         */
        private class ViewHolder {
            ImageView coverView;
            TextView titleView;
            TextView summaryView;
            RelativeLayout itemLayout;
        }
    }
}
